/*
 * Holds a login attempt's protocol, code and message; code starts at CODE_SUCCESS (100), and the
 * error constants are negative.
 */
package com.pelsabex.android.sdk.portal.cmcc;

import com.pelsabex.android.sdk.auth.AuthProtocol;

public final class LoginState {
	public AuthProtocol protocol;

	public int code = 100;
	public static int CODE_SUCCESS = 100;

	public static int CODE_ERROR_101 = -101;
	public static int CODE_ERROR_102 = -102;
	public static int CODE_ERROR_104 = -104;
	public static int CODE_ERROR_108 = -108;

	public String message;
}
