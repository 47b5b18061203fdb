package com.pelvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] data = new byte[10000];
	private HttpServer server;

	// Serves data, answering a "Range: bytes=a-b" request with 206 and that slice.
	private URL serve() throws Exception {
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 7);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/f", exchange -> {
			Matcher m = Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
			int from = 0, to = data.length - 1;
			if (m.matches()) {
				from = Integer.parseInt(m.group(1));
				to = Math.min(Integer.parseInt(m.group(2)), to);
			}
			exchange.sendResponseHeaders(m.matches() ? 206 : 200, to - from + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data, from, to - from + 1);
			}
		});
		server.start();
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/f");
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void resumesSegmentAtItsOffsetAndWritesItInPlace() throws Exception {
		URL url = serve();
		File file = tmp.newFile("dl.bin");
		final int[] read = new int[1];
		final int[] last = new int[2];
		DownloadCallback callback = new DownloadCallback() {
			public void onBytesRead(int count) {
				read[0] += count;
			}

			public void onSegmentProgress(int segment, int downloaded, DownloadInfo info) {
				last[0] = segment;
				last[1] = downloaded;
			}
		};
		// segment 2 of 4000-byte segments, 500 bytes of it already on disk
		DownloadThread thread = new DownloadThread(callback, url, file, 4000, 500, 2);
		thread.start();
		thread.join(20000);

		assertTrue(thread.isFinished());
		assertEquals(4000, thread.getOffset());
		assertEquals(3500, read[0]);
		assertEquals(2, last[0]);
		assertEquals(4000, last[1]);
		byte[] got = new byte[3500];
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			assertEquals(8000, f.length());
			f.seek(4500);
			f.readFully(got);
		}
		assertArrayEquals(Arrays.copyOfRange(data, 4500, 8000), got);
	}
}
