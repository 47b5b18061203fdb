/*
 * Five connection phases in declared order; reordering them changes each constant's ordinal().
 */
package com.pelsabex.android.sdk.config;

public enum ConnectionState {
    INITIAL,
    CONNECTING,
    CHECKING,
    AUTHENTICATING,
    AUTHENTICATED;
}
