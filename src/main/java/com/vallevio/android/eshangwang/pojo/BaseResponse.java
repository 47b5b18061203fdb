/*
 * Holds the code, description and timestamp fields that every server reply carries, and is the
 * base that the typed reply classes extend.
 */
package com.vallevio.android.eshangwang.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {
	private int code;
	private String codeDesc;
	private long timestamp;
	
	public BaseResponse(){

	}
	
	/**
	 * Each getter throws JSONException when its key is absent or cannot be converted, so a reply
	 * missing any one of the three fields fails construction as a whole.
	 */
	public BaseResponse(JSONObject jsonObject) throws JSONException{
		setCode(jsonObject.getInt("code"));
		setCodeDesc(jsonObject.getString("codeDesc"));
		setTimestamp(jsonObject.getLong("timestamp"));
	};

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCodeDesc() {
		return codeDesc;
	}

	public void setCodeDesc(String codeDesc) {
		this.codeDesc = codeDesc;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


}
