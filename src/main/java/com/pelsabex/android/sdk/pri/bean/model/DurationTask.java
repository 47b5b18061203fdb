package com.pelsabex.android.sdk.pri.bean.model;

public final class DurationTask extends SessionTask {
    public int duration;
}
