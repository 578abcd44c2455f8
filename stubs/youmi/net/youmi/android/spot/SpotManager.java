/*
 * Stand-in for the ad SDK's SpotManager, which cannot be had here: it loads and shows no ads. The
 * splash call opens the activity it is given, as the SDK does once its splash is over.
 */
package net.youmi.android.spot;

import android.content.Context;
import android.content.Intent;

public class SpotManager {
	private static final SpotManager INSTANCE = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return INSTANCE;
	}

	public void loadSplashSpotAds() {
	}

	public void loadSpotAds() {
	}

	public void showSplashSpotAds(Context context, Class<?> next) {
		context.startActivity(new Intent(context, next));
	}
}
