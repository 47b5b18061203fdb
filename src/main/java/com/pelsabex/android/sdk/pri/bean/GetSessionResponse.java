/*
 * Parses a get-session reply. data is never left null: it starts as an empty object and is
 * replaced by a parsed one only when code is 0.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionResponse extends BaseResponse {

    public GetSessionResponseData data;

    public GetSessionResponse() {
        data = new GetSessionResponseData(this);
    }

    public GetSessionResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // Set before the code check, so a failed reply still exposes empty data fields rather than
        // null.
        data = new GetSessionResponseData(this);
        if (this.getCode() == 0) {
            data = new GetSessionResponseData(this, jsonObject.getJSONObject("data"));
        }
    }

}
