/*
 * Stand-in for the ad SDK's AdManager, which cannot be had here: it takes the calls the app makes
 * and loads no ads.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static final AdManager INSTANCE = new AdManager();

	public static AdManager getInstance(Context context) {
		return INSTANCE;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}

	public void setUserDataCollect(boolean collect) {
	}
}
