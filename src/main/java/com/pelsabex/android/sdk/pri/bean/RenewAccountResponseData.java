/*
 * Holds the ssid, session id and durations returned by a renewal. The one-argument constructor
 * leaves them null or zero; the parsing constructor requires all four keys and throws
 * JSONException if any is missing.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewAccountResponseData {

    public String ssid;// 认证ssid

    public String sessionId;// 认证ID

    public int duration;// 续期的时间

    public int remainDuration;// 剩余的时间

    final RenewAccountResponse response;

    public RenewAccountResponseData(RenewAccountResponse response) {
        this.response = response;
    }

    public RenewAccountResponseData(RenewAccountResponse response, JSONObject jsonObject) throws JSONException {
        this.response = response;
        this.ssid = jsonObject.getString("ssid");
        this.sessionId = jsonObject.getString("sessionId");
        this.duration = jsonObject.getInt("duration");
        this.remainDuration = jsonObject.getInt("remainDuration");
    }

}
