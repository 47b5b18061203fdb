/*
 * Logs a user in and, on success, hands the user id to two imported SDKs, fills the CurrentUser
 * record, saves it, and posts message 40; any other code posts 42. The platform must be set
 * through setPlatform before the reply arrives, because onResponse copies it into the saved user.
 */
package com.vallevio.android.eshangwang.protocol;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.PelsaBex;
import com.pelvorix.DevInit;
import com.vallevio.android.eshangwang.entity.CurrentUser;
import com.vallevio.android.eshangwang.pojo.LoginResponse;
import com.vallevio.android.eshangwang.service.BizService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends BaseProtocol{
	/**
	 * Stays null unless setPlatform is called, and a null platform is then saved with the user.
	 */
	private String mPlatform;
	public LoginProtocol(Handler handler, HashMap<String, Object> data,
			Context context, BizService bizService) {
		super(handler, data, context, bizService);
	}

	@Override
	public void onResponse(JSONObject object) {
		try {
			LoginResponse loginResponse = new LoginResponse(object);
			switch(loginResponse.getCode()){
			case 0:
				PelsaBex.setCurrentUserId(mContext, loginResponse.data.getUserId());
				DevInit.setCurrentUserID(mContext, loginResponse.data.getUserId());
				
				CurrentUser user = CurrentUser.getCurrentUser(mContext);
				user.setUserId(loginResponse.data.getUserId());
				user.setToken(loginResponse.data.getRememberToken());
				user.setPlatform(mPlatform);
				// The login time is the server timestamp from the reply, not the device clock.
				user.setLoginedAt(loginResponse.getTimestamp());
				// expires is given in seconds
				user.setExpiredAt(loginResponse.data.getExpires()*1000+loginResponse.getTimestamp());
				
				// The user is saved before message 40 is posted, so the handler can read the new
				// token at once.
				user.saveUser();
				sendMessage(40);
				break;
			default:
				// For nonzero codes the SDKs and CurrentUser are left untouched.
				sendMessage(42);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNetworkError() {
	}

	@Override
	public Map<String, String> getCookieParams() {
		// Returns null: no token cookie is sent while logging in.
		return null;
	}

	@Override
	public String getUrl() {
		return "https://api.service.example/user/login";
	}

	public String getPlatform() {
		return mPlatform;
	}

	public void setPlatform(String platform) {
		this.mPlatform = platform;
	}
}
