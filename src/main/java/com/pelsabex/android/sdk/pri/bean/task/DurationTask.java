/*
 * Session task variant that adds an integer duration to the inherited task id.
 */
package com.pelsabex.android.sdk.pri.bean.task;

public final class DurationTask extends SessionTask {
    public int duration;
}
