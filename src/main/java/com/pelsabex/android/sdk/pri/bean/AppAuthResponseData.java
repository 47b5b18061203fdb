/*
 * Reads the remember token and lifetime from the data object of an app-auth reply, and keeps a
 * link back to that reply.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuthResponseData {
    public String rememberToken;
    /**
     * Lifetime in seconds, so a JSON value of 2 gives 7200.
     */
    public long expires;
    final AppAuthResponse response;

    public AppAuthResponseData(AppAuthResponse response, JSONObject josnObject) throws JSONException {
        this.response = response;
        rememberToken = josnObject.getString("rememberToken");
        // 小时换算成秒
        expires = josnObject.getInt("expires") * 3600;
    }

}
