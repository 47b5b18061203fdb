/*
 * Parses a request-account reply and, like the other replies, keeps data non-null. It adds two
 * checks: whether the reply is older than the configured account expiry, and whether a given
 * province is in its list.
 */
package com.pelsabex.android.sdk.pri.bean;

import android.os.SystemClock;

import com.pelsabex.android.sdk.config.TimeoutConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAccountResponse extends BaseResponse {

    /**
     * Taken from elapsedRealtime when the object is built, so age is measured from local
     * construction time, not from the server timestamp.
     */
    private long createTime = SystemClock.elapsedRealtime();

    public RequestAccountResponseData data;

    public RequestAccountResponse() {
        this.data = new RequestAccountResponseData(this);
    }

    public RequestAccountResponse(JSONObject resonseValue) throws JSONException {
        super(resonseValue);

        this.data = new RequestAccountResponseData(this);

        if (this.getCode() == 0) {
            JSONObject jsonObject = resonseValue.getJSONObject("data");
            this.data = new RequestAccountResponseData(this, jsonObject);
        }
    }

    /**
     * With accountExpirySec at 300, the reply counts as expired once more than 300,000 ms have
     * passed; the 1000L keeps the multiplication in long arithmetic.
     */
    public boolean isExpired() {
        long ageMs = (SystemClock.elapsedRealtime() - createTime);

        return ageMs > TimeoutConfig.accountExpirySec * 1000L;
    }

    /**
     * Exact match via equals. provinces is filled only when code was 0, so this is meant to be
     * called on a successful reply.
     */
    public boolean isProvinceMatched(String province) {
        boolean isProvinceMatched = false;

        for (int i = 0; i < data.provinces.size(); i++) {
            if (province.equals(data.provinces.get(i))) {
                isProvinceMatched = true;
                break;
            }
        }

        return isProvinceMatched;
    }

}
