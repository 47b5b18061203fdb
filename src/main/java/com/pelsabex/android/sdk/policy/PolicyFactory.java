/*
 * Creates policies by name, comparing against the SdkConfig policy names, and caches each created
 * instance so repeated lookups return the same object.
 */
package com.pelsabex.android.sdk.policy;

import com.pelsabex.android.sdk.config.SdkConfig;

import java.util.HashMap;

public final class PolicyFactory {

	/**
	 * Static cache shared by all callers for the life of the class, keyed by policy name.
	 */
	private static HashMap policies = new HashMap();

	public static Policy getPolicy(String name) {
		Policy w = (Policy) policies.get(name);
		if (w == null) {
			w = null;
			if (SdkConfig.policyNetwork.equals(name)) {
				w = new ConnectivityPolicy();
			} else if (SdkConfig.policyDonkey.equals(name)) {
				w = new WlanPolicy();
			} else if (SdkConfig.policyLocation.equals(name)) {
				w = new LocationPolicy();
			} else if (SdkConfig.policyScreen.equals(name)) {
				w = new ScreenPolicy();
			} else if (SdkConfig.policyScan.equals(name)) {
				w = new ScanPolicy();
			}
			// An unknown name returns null and is not cached, so each lookup with it runs the
			// comparisons again.
			if (w != null) {
				policies.put(name, w);
			}
		}
		return w;
	}

}
