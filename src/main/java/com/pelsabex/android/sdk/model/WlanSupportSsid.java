/*
 * Describes one supported SSID with row id, description, auth type and WLAN type, plus private
 * enabled and extraInfo values; toString labels it WlanSupportEntity and prints every field.
 */
package com.pelsabex.android.sdk.model;

public final class WlanSupportSsid {
	public long rowId;
	public String ssid;
	public String description = "";
	// TODO document authType value definition
	public int authType;
	/**
	 * wlanType is a String here, while the seed table stores wlan_type as an integer id.
	 */
	public String wlanType = "";
	private boolean enabled = false;
	private String extraInfo = "";

	public WlanSupportSsid() {
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("WlanSupportEntity [id=");
		sb.append(rowId);
		sb.append(", ssid=");
		sb.append(ssid);
		sb.append(", description=");
		sb.append(description);
		sb.append(", authType=");
		sb.append(authType);
		sb.append(", wlanType=");
		sb.append(wlanType);
		sb.append(", enabled=");
		sb.append(enabled);
		sb.append(", extraInfo=");
		sb.append(extraInfo);
		sb.append(']');
		return sb.toString();
	}
}
