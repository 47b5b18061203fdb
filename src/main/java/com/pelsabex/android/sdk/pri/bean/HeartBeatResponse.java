package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatResponse extends BaseResponse {

    public HeartBeatResponseData data;

    public HeartBeatResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == 0) {
            if (!jsonObject.isNull("data")) {
                data = new HeartBeatResponseData(this, jsonObject.getJSONObject("data"));
            }
        }

    }

}
