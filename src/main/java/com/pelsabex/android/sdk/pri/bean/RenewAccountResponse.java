/*
 * Parses a renewal reply. Both constructors give a non-null data, empty by default and replaced by
 * fields from the data object only when code is 0.
 */
package com.pelsabex.android.sdk.pri.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RenewAccountResponse extends BaseResponse {

    public RenewAccountResponseData data;

    public RenewAccountResponse() {
        data = new RenewAccountResponseData(this);
    }

    public RenewAccountResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        data = new RenewAccountResponseData(this);
        if (this.getCode() == 0) {
            data = new RenewAccountResponseData(this, jsonObject.getJSONObject("data"));
        }
    }

}
