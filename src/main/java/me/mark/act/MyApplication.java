/*
 * Holds app-wide state behind getters and setters: window layout params, a bitmap, an activity and
 * a width. onCreate sets up the params for a non-focusable, full-width window 400 pixels tall,
 * anchored at the bottom left.
 */
package me.mark.act;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

public class MyApplication extends Application {
	private WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
	private Bitmap bitmap;
	Activity activity;
	private int Width;
	@Override
	public void onCreate() {
		initWindowParams();
		super.onCreate();
	}

	public void initWindowParams() {
		// TYPE_SYSTEM_ERROR is a system-level window type drawn above ordinary app windows.
		mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		mWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mWindowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		mWindowParams.x = 0;
		mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		mWindowParams.height = 400;
		mWindowParams.format = PixelFormat.RGBA_8888;
	}

	public WindowManager.LayoutParams getWindowParams() {
		return mWindowParams;
	}

	public void setWindowParams(WindowManager.LayoutParams params) {
		// Replaces the stored params object; later getWindowParams calls return this one.
		mWindowParams = params;
	}
    public void setBmp(Bitmap bmp){
    	bitmap = bmp;
    }
    public Bitmap getBmp(){
    	return bitmap;
    }
    public void setAt(Activity at){
    	activity = at;
    }
    public Activity getAc(){
    	return activity;
    }
    
    public void setWidth(int width){
    	Width=width;
    }
    public int getWidth(){
    	return Width;
    }
}
