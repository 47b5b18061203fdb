package com.vallevio.android.eshangwang.util;

import android.content.Context;

import java.io.File;

/**
 * 应用文件目录.
 */
public class StorageUtils {

	/**
	 * 应用文件目录(优先外部存储)下名为name的目录, 不存在时创建.
	 */
	public static File getFilesDirectory(Context ctx, String name) {
		File base = ctx.getExternalFilesDir(null);
		if (base == null) {
			base = ctx.getFilesDir();
		}
		File dir = new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
