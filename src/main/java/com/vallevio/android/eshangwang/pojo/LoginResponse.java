/*
 * Parses a login reply into the base fields and, on code 0, a user id, a remember token and an
 * expiry read from the nested "data" object.
 */
package com.vallevio.android.eshangwang.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse{
	public Data data = new Data();
	public class Data{
		private String userId;
		private String rememberToken;
		/**
		 * Stored exactly as received; LoginProtocol treats it as seconds.
		 */
		private long expires;
		
		public Data(){
			
		}
		
		public Data(JSONObject jsonObject) throws JSONException{
			setUserId(jsonObject.getString("userId"));
			setRememberToken(jsonObject.getString("rememberToken"));
			setExpires(jsonObject.getLong("expires"));
		}
		
		public String getRememberToken() {
			return rememberToken;
		}

		public long getExpires() {
			return expires;
		}
		
		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setRememberToken(String rememberToken) {
			this.rememberToken = rememberToken;
		}

		public void setExpires(long expires) {
			this.expires = expires;
		}
	}
	public LoginResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		// Only code 0 reads "data"; a missing or incomplete "data" then throws JSONException. On
		// other codes the ids stay null and expires stays 0.
		if(getCode() == 0)
			data = new Data(jsonObject.getJSONObject("data"));
	}
}
