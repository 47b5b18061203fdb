/*
 * Four login states; ordinal() follows declaration, where LOGINED precedes LOGINNING.
 */
package com.pelsabex.android.sdk.config;

public enum LoginState {
    NONE,
    LOGINED,
    LOGINNING,
    FAILED;
}
