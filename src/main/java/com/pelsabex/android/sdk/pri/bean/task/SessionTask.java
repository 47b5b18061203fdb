/*
 * Abstract base that gives every session task subclass a public string task id.
 */
package com.pelsabex.android.sdk.pri.bean.task;

public abstract class SessionTask {
    public String taskId;
}
