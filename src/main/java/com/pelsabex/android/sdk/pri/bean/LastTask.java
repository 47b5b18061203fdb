/*
 * Mutable record of a task; type starts as RequestAction.NULL.
 */
package com.pelsabex.android.sdk.pri.bean;

import com.pelsabex.android.sdk.config.RequestAction;

public class LastTask {

    public RequestAction type = RequestAction.NULL;

    public String ssid;

    public int renewSec;
}
