/*
 * Session task variant that adds an SSID and a logout URL to the task id.
 */
package com.pelsabex.android.sdk.pri.bean.task;

public final class LogoutTask extends SessionTask {
    public String ssid;
    public String logoutUrl;
}
