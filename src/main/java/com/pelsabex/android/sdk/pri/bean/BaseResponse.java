/*
 * Common envelope of server replies: the JSON constructor reads code, codeDesc and timestamp, each
 * one required. Subclasses call it first and then check getCode() to decide whether to parse their
 * own data object.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse {

    private int code; // 返回代码

    private String codeDesc; // 返回描述

    private long timestamp; // 服务器请求时间戳

    public BaseResponse(){

    }

    /**
     * Throws JSONException if any of the three keys is missing or cannot be converted.
     */
    public BaseResponse(JSONObject jsonObject) throws JSONException {

        this.code = jsonObject.getInt("code");
        this.codeDesc = jsonObject.getString("codeDesc");
        this.timestamp = jsonObject.getLong("timestamp");

    }

    public int getCode() {
        return code;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
