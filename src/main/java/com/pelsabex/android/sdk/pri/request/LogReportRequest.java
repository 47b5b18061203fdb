/*
 * Posts the RootDetector token to the endpoint held in SdkApiClient.startAccountUrl and sends
 * 1510030 to the handler on code 0. Non-zero codes are ignored without a message, and JSON errors
 * are only printed. Failed sends are re-enqueued while the retry count is 3 or less.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.TaskQueue;
import com.pelsabex.android.sdk.pri.bean.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogReportRequest extends RequestTask {
    public LogReportRequest(Handler handler, HashMap params, Context context, SdkApiClient apiEndpoints) {
        super(handler, params, context, apiEndpoints);
    }

    @Override
    public final String getUrl() {
        return SdkApiClient.startAccountUrl;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            final BaseResponse baseResponse = new BaseResponse(response);
            // No failure code exists on this path, so a handler only ever learns about success.
            if (baseResponse.getCode() == 0) {
                sendResultCode(1510030);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void retry() {
        // Re-enqueues the same object, so its retry count keeps growing across attempts.
        if (getRetryCount() <= 3) {
            TaskQueue.enqueue(this);
        }
    }

    @Override
    public final Map buildParams() {
        Map map = new HashMap();
        map.put("token", RootDetector.getInstance(context).rememberToken);
        return map;
    }
}
