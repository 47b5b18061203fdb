/*
 * Downloads one fixed-size segment of a file over HTTP with a Range request and writes it into the
 * matching region of a shared local file. Segments are numbered from 1, and offset counts the
 * bytes of this segment already written, so a new thread can resume a segment. Each chunk is
 * reported to the DownloadCallback. isFinished turns true only when the stream ends normally; an
 * exception sets offset to -1, and a status of 400 or above sets it to 1.
 */
package com.pelvorix;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	private URL url;
	private File file;
	private int blockSize, offset;
	private boolean finished;
	private DownloadCallback listener;
	private int segmentIndex;
	HttpURLConnection connection;

	public DownloadThread(DownloadCallback listener, URL url, File file, int blockSize, int offset, int segmentIndex) {
		this.segmentIndex = -1;
		finished = false;
		this.url = url;
		this.file = file;
		this.blockSize = blockSize;
		this.listener = listener;
		this.segmentIndex = segmentIndex;
		this.offset = offset;
	}

	public boolean isFinished() {
		return finished;
	}

	public long getOffset() {
		return offset;
	}

	public void run() {
		RandomAccessFile threadfile = null;
		// Nothing is fetched once offset has reached blockSize, that is, when the segment is
		// already complete.
		if (offset < blockSize)
			try {
				int startPosition;
				int endPosition;
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept-Encoding", "identity");
				HttpURLConnection.setFollowRedirects(true);
				// segments are numbered from 1; resume inside the segment at the current offset
				startPosition = blockSize * (segmentIndex - 1) + offset;
				// Example: blockSize 1000, segment 2 and offset 300 request bytes=1300-1999, an
				// inclusive range ending at the segment's last byte.
				endPosition = blockSize * segmentIndex - 1;
				connection.setRequestProperty("Range", (new StringBuilder("bytes=")).append(startPosition).append("-").append(endPosition).toString());
				if (connection.getResponseCode() < 400) {
					InputStream input;
					byte buf[];
					DownloadInfo downloadInfo;
					int len;
					input = connection.getInputStream();
					buf = new byte[4096];
					// Seeking to the segment's own start lets several threads fill one file
					// without overlap.
					threadfile = new RandomAccessFile(file, "rwd");
					threadfile.seek(startPosition);
					downloadInfo = new DownloadInfo();
					do {
						if ((len = input.read(buf, 0, 4096)) == -1) {
							threadfile.close();
							input.close();
							finished = true;
							return;
						}
						threadfile.write(buf, 0, len);
						offset += len;
						downloadInfo.downloaded = offset;
						downloadInfo.segment = segmentIndex;
						listener.onBytesRead(len);
						listener.onSegmentProgress(segmentIndex, offset, downloadInfo);
					} while (true);
				}
				offset = 1;
			} catch (Exception e) {
				offset = -1;
				try {
					if (threadfile != null)
						threadfile.close();
				} catch (Exception ignored) {
				}
				if (connection != null)
					connection.disconnect();
			}
	}
}
