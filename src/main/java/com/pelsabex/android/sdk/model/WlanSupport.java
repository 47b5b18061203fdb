/*
 * Holds one SSID and location pair with an integer id; toString labels it WlanLocationEntity.
 */
package com.pelsabex.android.sdk.model;

public final class WlanSupport {
	public int entryId;
	public String ssid;
	public String location;

	public WlanSupport() {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WlanLocationEntity [id=");
		sb.append(entryId);
		sb.append(", ssid=");
		sb.append(ssid);
		sb.append(", location=");
		sb.append(location);
		sb.append(']');
		return sb.toString();
	}
}
