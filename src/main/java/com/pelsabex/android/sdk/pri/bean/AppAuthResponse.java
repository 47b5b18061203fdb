/*
 * Parses an app-auth reply: the base fields are read first, and data is parsed only when code is
 * 0, so on any other code it stays null.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthResponse extends BaseResponse {

    public AppAuthResponseData data;

    public AppAuthResponse() {
    }

    public AppAuthResponse(JSONObject josnObject) throws JSONException {
        super(josnObject);
        if (this.getCode() == 0) {
            data = new AppAuthResponseData(this, josnObject.getJSONObject("data"));
        }
    }

}
