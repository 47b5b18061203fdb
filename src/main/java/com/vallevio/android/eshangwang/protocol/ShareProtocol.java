/*
 * Posts the user's share to the server and turns the reply into handler messages.
 * BizService.postProtocol calls onResponse for reply code 0 and for any code outside 1 to 6.
 * onResponse then sends 20 for code 0 and 21 for any other code. Each request carries the current
 * user's token as a cookie.
 */
package com.vallevio.android.eshangwang.protocol;

import android.content.Context;
import android.os.Handler;

import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.pojo.BaseResponse;
import com.vallevio.android.eshangwang.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享协议
 */
public class ShareProtocol extends BaseProtocol {

	public ShareProtocol(Handler handler, HashMap<String, Object> params,
			Context ctx, BizService bizService) {
		super(handler, params, ctx, bizService);
	}

	@Override
	public String getUrl() {
		return "https://api.example/user/share";
	}

	@Override
	public void onResponse(JSONObject object) {
		try {
			BaseResponse shareResponse = new BaseResponse(object);
			switch (shareResponse.getCode()) {
			case 0:// 成功
				sendMessage(20);
				break;
			default:// 失败
				sendMessage(21);
				break;
			}
		} catch (JSONException e) {
			// A reply that BaseResponse cannot parse sends no message, so the handler hears
			// nothing for this share.
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkError() {

	}

	@Override
	public Map<String, String> getCookieParams() {
		Map<String, String> cookieParams = new HashMap<String, String>();
		// The current user is looked up on every request, so a token that changes after login is
		// used by the next share.
		cookieParams.put("token", CurrentUser.getCurrentUser(mContext).getToken());
		return cookieParams;
	}

}
