/*
 * Fetches the current session using the token held by RootDetector. On code 0 it records an Online
 * entry in SessionStore and sends message 1510050, with the ssid, duration and remaining duration,
 * to the handler. Code 1702 and unparsable JSON send 1510051. Any other code sends nothing.
 * Failures are never retried.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.pelsabex.android.sdk.pri.SdkApiClient;
import com.pelsabex.android.sdk.pri.bean.GetSessionResponse;
import com.pelsabex.android.sdk.pri.bean.Online;
import com.pelsabex.android.sdk.pri.bean.SessionStore;
import com.pelsabex.android.sdk.net.RootDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GetSessionRequest extends RequestTask {
    public GetSessionRequest(Handler handler, HashMap params, Context context, SdkApiClient apiEndpoints) {
        super(handler, params, context, apiEndpoints);
    }

    @Override
    public final String getUrl() {
        return SdkApiClient.getSessionUrl;
    }

    @Override
    public final Map buildParams() {
        Map map = new HashMap();
        // The token is whatever RootDetector holds now and may be null if authentication has not
        // succeeded yet.
        map.put("token", RootDetector.getInstance(context).rememberToken);
        return map;
    }

    @Override
    public final void onResponse(JSONObject response) {
        try {
            final GetSessionResponse getSessionResponse = new GetSessionResponse(response);
            if (getSessionResponse.getCode() == 0) {
                final Online online = new Online();
                final String sessionId = getSessionResponse.data.sessionId;
                final String ssid = getSessionResponse.data.ssid;
                final long accountId = getSessionResponse.data.accountId;
                final String logoutUrl = getSessionResponse.data.logoutUrl;
                final int duration = getSessionResponse.data.duration;
                final int remainDuration = getSessionResponse.data.remainDuration;
                online.setSsid(ssid);
                online.setLogoutUrl(logoutUrl);
                online.sessionId = sessionId;
                online.duration = duration;
                // Back-dates the session start on the monotonic clock by the time already used.
                // For example, duration 3600 and remainDuration 3000 give 600 s used, so the start
                // is now minus 600000 ms. The product is computed in int before widening, so a
                // difference above 2147483 seconds wraps.
                long startTimeMillis = SystemClock.elapsedRealtime() - (duration - remainDuration) * 1000;
                // Uses elapsedRealtime, so later wall-clock changes do not shift the computed
                // remaining time.
                online.clientElapsedRealtime = startTimeMillis;
                online.setAccountId(accountId);
                final SessionStore sessionStore = SessionStore.get(context);
                sessionStore.addOnline(online);
                final Message msg = new Message();
                msg.what = 1510050;
                final Bundle bundle = new Bundle();
                bundle.putString("ssid", ssid);
                bundle.putInt("duration", duration);
                bundle.putInt("remainDuration", remainDuration);
                msg.setData(bundle);
                sendMessage(msg);
            } else if (1702 == getSessionResponse.getCode()) {
                sendResultCode(1510051);
            }
        } catch (JSONException e) {
            sendResultCode(1510051);
        }
    }

    @Override
    public final void retry() {

    }
}
