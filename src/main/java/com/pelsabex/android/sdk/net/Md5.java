package com.pelsabex.android.sdk.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, 小写十六进制
 */
public final class Md5 {

	public static String encode(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest(str.getBytes(Charset.forName("UTF-8")))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
