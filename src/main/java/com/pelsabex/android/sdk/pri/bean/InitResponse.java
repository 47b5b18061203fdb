/*
 * Parses an init reply: data starts as an empty InitResponseData and is replaced by a parsed one
 * only when code is 0.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResponse extends BaseResponse {

    public InitResponseData data;

    public InitResponse(JSONObject jsonObject) throws JSONException {

        super(jsonObject);

        data = new InitResponseData(this);

        if (this.getCode() == 0) {
            data = new InitResponseData(this, jsonObject.getJSONObject("data"));
        }
    }

}
