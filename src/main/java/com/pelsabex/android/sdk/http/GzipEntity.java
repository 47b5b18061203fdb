/*
 * Wraps an HTTP entity so that reading its content inflates a gzip stream, letting EntityUtils
 * read a compressed response as plain text.
 */
package com.pelsabex.android.sdk.http;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipEntity extends HttpEntityWrapper {

	private HttpEntity entity;

	public GzipEntity(final HttpEntity wrapped) {
		super(wrapped);

		this.entity = wrapped;
	}

	@Override
	public final InputStream getContent() {
		// turn into a gzip stream
		InputStream content = null;
		try {
			// Each call opens a new inflating stream; a malformed gzip header throws IOException,
			// rethrown unchecked.
			content = new GZIPInputStream(entity.getContent());
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
		return content;
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
