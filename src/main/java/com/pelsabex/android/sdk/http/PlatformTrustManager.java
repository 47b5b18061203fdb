/*
 * Wraps the platform's default X509 trust manager and passes every client check, server check and
 * accepted-issuer query straight to it. The result accepts exactly the chains the system default
 * would accept. The delegate is built once in the constructor and never replaced.
 */
package com.pelsabex.android.sdk.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Checks each chain with the platform's default trust manager.
final class PlatformTrustManager implements X509TrustManager {

	private final X509TrustManager platform;

	PlatformTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the platform's default trust store of system CA
		// certificates.
		factory.init((KeyStore) null);
		// Uses the first manager and casts it to X509TrustManager; any other type there would
		// throw ClassCastException.
		platform = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}
}
