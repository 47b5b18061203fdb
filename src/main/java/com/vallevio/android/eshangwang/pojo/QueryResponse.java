/*
 * Parses a duration-query reply into the base fields plus remaining and total durations, which are
 * taken from "data" only when the code is 0.
 */
package com.vallevio.android.eshangwang.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryResponse extends BaseResponse{
	public Data data = new Data();
	
	public class Data{
		private long remainDuration;
		private long totalDuration;
		
		public Data(){
		}
		
		public Data(JSONObject jsonObject) throws JSONException{
			setRemainDuration(jsonObject.getLong("remainDuration"));
			setTotalDuration(jsonObject.getLong("totalDuration"));
		}
		
		public long getRemainDuration() {
			return remainDuration;
		}

		public void setRemainDuration(long remainDuration) {
			this.remainDuration = remainDuration;
		}

		public long getTotalDuration() {
			return totalDuration;
		}

		public void setTotalDuration(long totalDuration) {
			this.totalDuration = totalDuration;
		}
	}
	
	public QueryResponse(JSONObject jsonObject) throws JSONException{
		super(jsonObject);
		// Both durations must be present when the code is 0, otherwise construction throws; on
		// other codes both stay 0.
		if(getCode() == 0)
			data = new Data(jsonObject.getJSONObject("data"));
	}
}
