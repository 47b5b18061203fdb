/*
 * Asks the server for an auth token and reports the outcome to the handler as a result code. On
 * code 0 the token is put on the shared RootDetector for later requests. It is also persisted,
 * together with its expiry and the local success time, but only when the expiry is positive. A
 * non-zero code or unparsable JSON sends the failure code.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.config.PrefKeys;
import com.pelsabex.android.sdk.net.RootDetector;
import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.TaskQueue;
import com.pelsabex.android.sdk.pri.bean.AppAuthResponse;
import portal.prefs.PrefStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务端申请token
 */
public final class AppAuthRequest extends RequestTask {
    public AppAuthRequest(Handler handler, HashMap params, Context context, SdkApiClient apiEndpoints) {
        super(handler, params, context, apiEndpoints);
    }

    @Override
    public final String getUrl() {
        return SdkApiClient.appAuthUrl;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            AppAuthResponse appAuthResponse = new AppAuthResponse(response);
            if (appAuthResponse.getCode() == 0) {
                String rememberToken = appAuthResponse.data.rememberToken;
                long expires = appAuthResponse.data.expires;
                final RootDetector detector = RootDetector.getInstance(context);
                // Set before any persistence, so the in-memory token is updated even when the
                // expiry is zero or negative.
                detector.rememberToken = rememberToken;
                // An expiry of 0 or less keeps the token in memory only, and nothing is written to
                // preferences.
                if (expires > 0) {
                    final PrefStore prefStore = new PrefStore(context);
                    prefStore.putString(PrefKeys.appAuthKey, rememberToken);
                    prefStore.putLong(PrefKeys.appAuthExpireSecKey, expires);
                    // The success time is stored in wall-clock milliseconds next to the expiry
                    // value, which is stored as received.
                    prefStore.putLong(PrefKeys.appAuthSuccessTimestampKey, System.currentTimeMillis());
                }
                // Sent on every code-0 response, whether or not the token was persisted.
                sendResultCode(1510102);
            } else {
                sendResultCode(1510103);
            }
        } catch (JSONException e) {
            sendResultCode(1510103);
            e.printStackTrace();
        }
    }

    @Override
    public final void retry() {
        // Re-enqueues this same task object, so its retry count carries over; retries keep going
        // while the count is 3 or less.
        if (getRetryCount() <= 3) {
            TaskQueue.enqueue(this);
        }
    }

    @Override
    public final Map buildParams() {
        // No token parameter is added, unlike the session requests, since this request is the one
        // that obtains the token.
        return null;
    }
}
