/*
 * Apache HttpClient socket factory that builds TLS sockets from its own SSLContext, initialised
 * with null key managers, trust managers and random source so the platform defaults apply. The
 * KeyStore is passed only to the parent constructor; the sockets created here do not use it.
 */
package com.pelsabex.android.sdk.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * TLS socket factory that relies on the platform's default trust managers
 */
public final class TlsSocketFactory extends SSLSocketFactory {
	private SSLContext sslContext;

	public TlsSocketFactory(KeyStore keyStore) throws KeyManagementException,
			KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException {
		super(keyStore);
		// throws NoSuchAlgorithmException
		sslContext = SSLContext.getInstance("TLS");
		// throws KeyManagementException
		sslContext.init(null, null, null);
	}

	@Override
	public final Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		Socket sslSocket = sslContext.getSocketFactory().createSocket(socket,
				host, port, autoClose);
		// The parent's hostname verifier throws on a mismatch, so the socket is returned only if
		// the host matches; the cast holds because the context's factory produces SSLSockets.
		getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
		return sslSocket;
	}
}
