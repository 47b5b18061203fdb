/*
 * Base class for the SDK's API calls. It holds the handler, the parameter map, the context, the
 * API client and a retry counter. Each subclass supplies the endpoint URL, its extra parameters,
 * its response handling and its own retry policy. Results reach callers only as handler Messages,
 * and with a null handler every result is dropped without error.
 */
package com.pelsabex.android.sdk.pri.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelsabex.android.sdk.pri.SdkApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * request task
 */
public abstract class RequestTask {
    /**
     * Starts at 0 and changes only through incrementRetryCount; the retry methods of subclasses
     * compare against it to decide whether to re-enqueue.
     */
    private int retryCount = 0;
    /**
     * Protected so subclasses can use it to reach RootDetector, SessionStore and preferences.
     */
    protected Context context = null;
    protected SdkApiClient apiEndpoints = null;
    private Handler handler = null;
    private HashMap params = null;

    public RequestTask(Handler handler, HashMap params, Context context, SdkApiClient apiEndpoints) {
        this.handler = handler;
        this.params = params;
        this.context = context;
        this.apiEndpoints = apiEndpoints;
    }

    protected final void sendResultCode(int resultCode) {
        if (handler != null) {
            // The result code becomes the message's what field, with no data attached.
            handler.sendEmptyMessage(resultCode);
        }
    }

    protected final void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public abstract String getUrl();

    /**
     * By default a response is ignored; subclasses override this to parse the JSON and report
     * codes.
     */
    public void onResponse(JSONObject response) {

    }

    /**
     * 重试，需子类重写
     */
    public abstract void retry();

    /**
     * 构建参数
     */
    public abstract Map buildParams();

    public final SdkApiClient getApiEndpoints() {
        return apiEndpoints;
    }


    public final int getRetryCount() {
        return retryCount;
    }

    /**
     * Not final, so a subclass may override it; subclasses delegate to this method to keep the
     * count in this private field.
     */
    public void incrementRetryCount() {
        retryCount += 1;
    }

    public final HashMap getParams() {
        return params;
    }

    public final Handler getHandler() {
        return handler;
    }
}
