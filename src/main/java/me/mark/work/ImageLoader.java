package me.mark.work;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/** Downloads images for the feed. */
public class ImageLoader {

	/** The decoded image at url, or null when it cannot be had. */
	public Bitmap loadImageFromUrlAsBitmap(String url) {
		try {
			InputStream in = new URL(url).openConnection().getInputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			Log.v("Browse", e.toString());
			return null;
		}
	}
}
