package me.mark.work;

import android.util.Log;

import java.net.URL;

/** Plain GET requests. The body comes back as UTF-8 text, or "" when the request fails. */
public class Http {

	public String Get(String url) {
		return Gets(url);
	}

	public static String Gets(String url) {
		try {
			return DFILE.readText(new URL(url).openConnection().getInputStream());
		} catch (Exception e) {
			Log.v("Browse", e.toString());
			return "";
		}
	}
}
