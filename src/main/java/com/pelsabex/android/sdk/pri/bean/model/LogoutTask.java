package com.pelsabex.android.sdk.pri.bean.model;

public final class LogoutTask extends SessionTask {
    public String ssid;
    public String logoutUrl;
}
