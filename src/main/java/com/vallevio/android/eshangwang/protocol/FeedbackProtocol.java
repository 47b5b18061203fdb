/*
 * Sends user feedback with the stored token as a cookie and reports, by message code, whether the
 * server accepted it.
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

public class FeedbackProtocol extends BaseProtocol{
	
	public FeedbackProtocol(Handler handler,
			HashMap<String, Object> data, Context context,
			BizService bizService) {
		super(handler, data, context, bizService);
	}

	@Override
	public Map<String, String> getCookieParams() {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("token", CurrentUser.getCurrentUser(mContext).getToken());
		
		return params;
	}

	@Override
	public void onNetworkError() {
		
	}
	
	@Override
	public void onResponse(JSONObject object) {
		
		try {
			BaseResponse feedbackResponse = new BaseResponse(object);
			// Only code 0 counts as accepted (message 30); any other code gives message 31.
			switch (feedbackResponse.getCode()) {
			case 0:
				sendMessage(30);
				break;
			default:
				sendMessage(31);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getUrl() {
		return "https://api.service.example/user/feedback";
	}
}
