package com.pelsabex.android.sdk.pri.bean.model;

public abstract class SessionTask {
    public String taskId;
}
