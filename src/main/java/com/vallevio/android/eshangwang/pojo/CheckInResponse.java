/*
 * Parses a check-in reply: the base fields, and the free-seconds count from the nested "data"
 * object only on success.
 */
package com.vallevio.android.eshangwang.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInResponse extends BaseResponse{
	public Data data = new Data();
	
	/**
	 * An inner class, so each Data is tied to its enclosing response.
	 */
	public class Data{
		private int freeSeconds;
		
		public Data(){
			
		}
		
		public Data(JSONObject jsonObject) throws JSONException{
			setFreeSeconds(jsonObject.getInt("freeSeconds"));
		}

		public int getFreeSeconds() {
			return freeSeconds;
		}

		public void setFreeSeconds(int freeSeconds) {
			this.freeSeconds = freeSeconds;
		}
	}

	public CheckInResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		// For any code other than 0, "data" is not read and freeSeconds stays 0 in the empty Data.
		if(getCode() == 0)
			data = new Data(jsonObject.getJSONObject("data"));
	}
}
