/*
 * Holds one Wi-Fi network's description in public mutable fields with simple defaults. toString
 * joins every field, including passphrase, into one debugging line.
 */
package com.vallevio.android.eshangwang.entity;

public class WifiEntity {
	
	public long id;
	public String SSID;
	public boolean hidden = false;
	public String description = "";
	
	public String capabilities;
	public String wlanType = "";
	public int networkId = -1;
	
	public String passphrase = "";
	public boolean enabled = false;
	
	public int level;
	public boolean loginNeeded = false;
	public boolean supported = false;
	
	
	public String toString() {
		return "WiFiEntity [id=" + id + ", SSID=" + SSID + ", hidden=" + hidden
				+ ", description=" + description + ", capabilities="
				+ capabilities + ", wlanType=" + wlanType + ", networkId="
				+ networkId + ", passphrase=" + ", passphrase" + passphrase + ", enabled="
				+ enabled + ", level=" + level + ", loginNeeded=" + loginNeeded
				+ ", supported" + supported+ "]";
	}
	
}
