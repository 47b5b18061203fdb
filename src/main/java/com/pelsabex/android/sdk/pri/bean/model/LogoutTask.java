package com.pelsabex.android.sdk.pri.bean.model;

public final class LogoutTask extends SessionTask {
    public String detail;
    public String label;
}
