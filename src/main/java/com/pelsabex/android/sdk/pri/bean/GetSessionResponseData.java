/*
 * Holds the session fields of a get-session reply. The one-argument constructor leaves them at
 * their defaults, with null strings and zero numbers. The parsing constructor requires all six
 * keys and throws JSONException if any is missing or has the wrong type.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSessionResponseData {

    public String sessionId; // 会话id

    public String ssid; // 认证ssid

    public long accountId; // 对应的公网账号

    public String logoutUrl; // 公网登出页面

    public int duration;

    public int remainDuration;

    final GetSessionResponse response;

    public GetSessionResponseData(GetSessionResponse response) {
        this.response = response;
    }

    public GetSessionResponseData(GetSessionResponse response, JSONObject jsonObject) throws JSONException {
        this.response = response;
        this.sessionId = jsonObject.getString("sessionId");
        this.ssid = jsonObject.getString("ssid");
        this.accountId = jsonObject.getLong("accountId");
        this.logoutUrl = jsonObject.getString("logoutUrl");
        this.duration = jsonObject.getInt("duration");
        this.remainDuration = jsonObject.getInt("remainDuration");
    }

}
