package me.mark.work;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Plain GET requests. The body comes back as UTF-8 text, or "" when the request fails. */
public class Http {

	public String Get(String url) {
		return Gets(url);
	}

	public static String Gets(String url) {
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.v("Browse", e.toString());
			return "";
		}
	}
}
