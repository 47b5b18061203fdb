package com.pelvorix;

import android.os.Environment;

final class StorageUtil {

	// The external storage's path, or "" while it is not mounted.
	static String getExternalStorageDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
