/*
 * Parses an install reply into the base fields plus a client id, which is read from "data" only
 * when the code is 0.
 */
package com.vallevio.android.eshangwang.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallResponse extends BaseResponse{
	public Data data = new Data();
	
	public class Data{
		private String clientId;
		
		public Data(){
			
		}
		
		public Data(JSONObject jsonObject) throws JSONException{
			setClientId(jsonObject.getString("clientId"));
		}

		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}
	}
	
	public InstallResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		// On a nonzero code, "data" is skipped and getClientId returns null from the empty Data.
		if(getCode() == 0)
			data = new Data(jsonObject.getJSONObject("data"));
	}
}
