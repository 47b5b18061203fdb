/*
 * Carries a client request's header fields and a data map, and renders them in two forms. toJson
 * builds the JSON sent on the wire, with the header fields at top level and the non-null map
 * entries under "data". toString instead concatenates the header values with the map's values
 * sorted by key, using no separators. Both read the map set by setRequest, so that map must be set
 * before either is called.
 */
package com.pelsabex.android.sdk.pri.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端向服务器端发送信息的结构顶层封装
 *
 */
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 3771487011069902810L;

    // 协议版本
    private String pv;

    // 应用标识ID
    private String appId;

    // 请求所属的平台
    private String platform;

    // 请求时间截
    private long timestamp;

    // 版本号
    private int versionCode;

    // 签名结果
    private String signature;

    // 客户端上传数据
    private Map data;

    /**
     * Joins the non-null values of data in ascending key order, with no separators: {b=2, a=1}
     * gives "12". Keys must be Strings or the comparator throws ClassCastException, and an empty
     * map gives "".
     */
    private String mapToSortedString() {
        List entryList = new ArrayList();
        entryList.addAll(data.entrySet());
        Collections.sort(entryList, new BaseRequestKeyComparator(this));

        String strValue = "";
        for (Object obj : entryList) {
            Entry entry = (Entry) obj;
            Object oneValue = entry.getValue();
            if (oneValue == null) {
                continue;
            }
            strValue = strValue + oneValue.toString();
        }

        return strValue;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPv() {
        return pv;
    }

    public Map getRequest() {
        return data;
    }

    public String getSignature() {
        return signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setRequest(Map request) {
        this.data = request;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Returns null if a JSONException escapes the outer block. A failing put for a single data
     * entry is only logged, so that entry is dropped and the rest are still sent; entries with
     * null values are left out of "data".
     */
    public String toJson() {
        JSONObject obj;
        String result = null;

        try {
            obj = new JSONObject();
            obj.put("pv", pv);
            obj.put("appId", appId);
            obj.put("platform", platform);
            obj.put("timestamp", timestamp);
            obj.put("versionCode", versionCode);
            obj.put("signature", signature);

            JSONObject dataJSONObject = new JSONObject();
            // The raw map is viewed as String keys, and each key is cast to String below, so a
            // non-String key throws ClassCastException at that point.
            Set<Entry<String, String>> set = data.entrySet();
            Iterator<Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Entry entry = it.next();
                String strKey = (String) entry.getKey();
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                try {
                    dataJSONObject.put(strKey, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            obj.put("data", dataJSONObject);

            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String toString() {
        // Header fields first, then the sorted data values, all with no separators. For example,
        // pv "1", appId "a", platform "p", timestamp 5, versionCode 2 and data {k=v} give
        // "1ap52v". A null header field is written as "null", and signature is never part of the
        // string.
        return pv + appId + platform + timestamp + versionCode + mapToSortedString();
    }

}
