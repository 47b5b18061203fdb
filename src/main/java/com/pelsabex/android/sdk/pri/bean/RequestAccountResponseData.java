/*
 * Holds the credentials and session details handed out by an account request. The one-argument
 * constructor leaves every field null or zero, provinces included. The parsing constructor
 * requires all seven keys and throws JSONException on any missing or mistyped value.
 */
package com.pelsabex.android.sdk.pri.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestAccountResponseData {

    public String sessionId; // 认证ID

    public String wlanUsername;

    public String wlanPassword;

    public String ssid; // 认证ssid

    public long accountId; // 对应的公网账号

    public int duration;// 时间,单位为秒

    public List provinces; // 本账号可以上网的省

    final RequestAccountResponse response;

    public RequestAccountResponseData(RequestAccountResponse response) {
        this.response = response;
    }

    public RequestAccountResponseData(RequestAccountResponse response, JSONObject responseData)
            throws JSONException {

        this.response = response;

        sessionId = responseData.getString("sessionId");
        wlanUsername = responseData.getString("wlanUsername");
        wlanPassword = responseData.getString("wlanPassword");
        ssid = responseData.getString("ssid");
        accountId = responseData.getLong("accountId");
        duration = responseData.getInt("duration");
        provinces = new ArrayList();

        // Copies the array in order. An empty array yields an empty list, and then
        // isProvinceMatched never matches.
        JSONArray tmpJSONArray = responseData.getJSONArray("provinces");
        for (int i = 0; i < tmpJSONArray.length(); i++) {
            provinces.add(tmpJSONArray.getString(i));
        }
    }

}
