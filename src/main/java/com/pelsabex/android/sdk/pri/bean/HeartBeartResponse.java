package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeartResponse extends BaseResponse {

    public HeartBeartResponseData data;

    public HeartBeartResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (this.getCode() == 0) {
            if (!jsonObject.isNull("data")) {
                data = new HeartBeartResponseData(this, jsonObject.getJSONObject("data"));
            }
        }

    }

}
