/*
 * Declares five request action constants; the enum itself attaches no behavior.
 */
package com.pelsabex.android.sdk.config;

public enum RequestAction {
    NULL,
    GET_ACCOUNT,
    RENNEW,
    START_CONNECT,
    STOP_CONNECT;
}
