package com.pelvorix;

public interface DownloadCallback {

	void onBytesRead(int count);

	void onSegmentProgress(int segment, int downloaded, DownloadInfo info);
}
