/*
 * X509TrustManager whose check methods return normally for any chain and auth type, so every
 * certificate is accepted wherever it is installed; the factory argument is ignored.
 */
package com.pelsabex.android.sdk.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
	TrustAllManager(TlsSocketFactory factory) {
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] x509Certificates,
			String s) {
		// Client always gets trusted
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] x509Certificates,
			String s) {
		// Server always gets trusted
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
