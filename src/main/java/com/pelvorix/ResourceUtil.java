/*
 * Provides image helpers: scaleBitmap scales a bitmap by width and height ratios, and
 * getNativeFilePath keeps a local copy of a remote file in a native folder under external storage,
 * calling download only when that copy is missing.
 */
package com.pelvorix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceUtil {
	protected static Bitmap scaleBitmap(Bitmap origin, float ratioWidth, float ratioHeight) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(ratioWidth, ratioHeight);
		return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
	}

	public static String getNativeFilePath(Context context, String url) {
		if (url == null) {
			return "";
		}
		String fileName;
		if (url == null || url.length() == 0) {
			fileName = "";
		} else {
			// The name is the text after the last slash, so ".../img/a.png" gives "a.png", and a
			// URL without a slash keeps the whole string.
			fileName = url.substring(url.lastIndexOf("/") + 1);
		}
		String filePath = "";
		String path = StorageUtil.getExternalStorageDir();
		
		// Without usable external storage the method returns "" and downloads nothing.
		if (path == null || path.trim().equals("")) {
			return filePath;
		}
		File dir = new File((new StringBuilder(String.valueOf(path))).append("/native").toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File((new StringBuilder(String.valueOf(path))).append("/native").toString(), fileName);
		// An existing file with that name is reused without checking its content, and a returned
		// "" means the download failed.
		if (file.exists()) {
			filePath = file.getAbsolutePath();
		} else if (download(url, file)) {
			filePath = file.getAbsolutePath();
		}
		return filePath;

	}

	public static boolean download(String url, File file) {
		boolean result = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Only status 200 creates and writes the file; any other status returns false and
			// leaves no file.
			if (conn.getResponseCode() == 200) {
				is = conn.getInputStream();
				fos = new FileOutputStream(file);
				byte buffer[] = new byte[4096];
				do {
					int len = is.read(buffer);
					if (len <= 0)
						break;
					fos.write(buffer, 0, len);
					fos.flush();
				} while (true);
				is.close();
				fos.close();
				result = true;
			}
		} catch (Exception e) {
			// a broken download leaves no partial file behind
			try {
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			} catch (Exception ignored) {
			}
			file.delete();
		}

		return result;
	}
}
