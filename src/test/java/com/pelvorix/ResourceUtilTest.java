package com.pelvorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilTest {
	private final byte[] image = "not really a png".getBytes();
	private final AtomicInteger hits = new AtomicInteger();
	private HttpServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/img/", exchange -> {
			hits.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/img/a.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(image);
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void nativeFileIsDownloadedOnceIntoExternalStorage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String path = ResourceUtil.getNativeFilePath(context, base + "a.png");

		File expected = new File(Environment.getExternalStorageDirectory(), "native/a.png");
		assertEquals(expected.getAbsolutePath(), path);
		assertArrayEquals(image, Files.readAllBytes(expected.toPath()));
		// a second call finds the file and does not download again
		assertEquals(path, ResourceUtil.getNativeFilePath(context, base + "a.png"));
		assertEquals(1, hits.get());
	}

	@Test
	public void missingFileGivesEmptyPathAndNoFile() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("", ResourceUtil.getNativeFilePath(context, base + "gone.png"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "native/gone.png").exists());
		assertEquals(1, hits.get());
	}

	@Test
	public void brokenDownloadLeavesNoPartialFile() throws Exception {
		try (ServerSocket cutting = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// the connection is reset halfway through the body
			new Thread(() -> {
				try (Socket socket = cutting.accept()) {
					socket.getInputStream().read(new byte[4096]);
					socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n" + new String(image)).getBytes());
					socket.getOutputStream().flush();
					Thread.sleep(200);
					socket.setSoLinger(true, 0);
				} catch (Exception ignored) {
				}
			}).start();
			Context context = RuntimeEnvironment.getApplication();
			String url = "http://127.0.0.1:" + cutting.getLocalPort() + "/img/cut.png";
			assertEquals("", ResourceUtil.getNativeFilePath(context, url));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "native/cut.png").exists());
		}
	}
}
