package com.vallevio.android.eshangwang.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 执行系统命令.
 */
public class SysCmd {

	/**
	 * 执行命令并返回其输出的各行; 命令无法执行时返回空列表.
	 */
	public static List<String> exec4Android(String cmd) {
		List<String> lines = new ArrayList<String>();
		try {
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
			process.waitFor();
		} catch (Exception e) {
			Log.w("exec " + cmd + " failed: " + e);
		}
		return lines;
	}
}
