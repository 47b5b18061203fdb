/*
 * Holds the openudid and client id returned by init. Both are null when the object is built with
 * the one-argument constructor, and the setters can fill or override them later.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResponseData {

    private String openudid;

    private String clientId; // 客户端注册id

    final InitResponse response;

    public InitResponseData(InitResponse response) {
        this.response = response;
    }

    /**
     * Both keys are required; getString throws JSONException if either one is missing.
     */
    public InitResponseData(InitResponse response, JSONObject object) throws JSONException {
        this.response = response;
        openudid = object.getString("openudid");
        clientId = object.getString("clientId");
    }

    public String getClientId() {
        return clientId;
    }

    public String getOpenudid() {
        return openudid;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setOpenudid(String openudid) {
        this.openudid = openudid;
    }

}
