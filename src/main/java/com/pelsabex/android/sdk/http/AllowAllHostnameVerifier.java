/*
 * Hostname verifier whose verify method returns true for every hostname and session without
 * inspecting either argument.
 */
package com.pelsabex.android.sdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(final String serverHostname, final SSLSession session) {
		return true;
	}

}
