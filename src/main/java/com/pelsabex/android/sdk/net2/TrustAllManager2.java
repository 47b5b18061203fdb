package com.pelsabex.android.sdk.net2;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllManager2 implements X509TrustManager {

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) {
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) {
	}
}
