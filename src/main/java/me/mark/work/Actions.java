package me.mark.work;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * The slide-in menu: slip() moves the panel in from -width to 0 while the scrim behind it darkens
 * to alpha 100; a tap on the scrim beside the panel slides it back out.
 */
public class Actions {
	private final Activity activity;
	private final int width;
	private final View panel, scrim;
	private final Handler handler = new Handler();

	public Actions(Activity activity, int width, View panel, View scrim) {
		this.activity = activity;
		this.width = width;
		this.panel = panel;
		this.scrim = scrim;
		// The scrim covers the screen beside the panel; taps on the panel itself stay there.
		scrim.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		scrim.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		panel.setClickable(true);
	}

	public void slip() {
		move(0, Tool.dip2px(activity, 16));
	}

	private void slipout() {
		scrim.setOnClickListener(null);
		scrim.setClickable(false);
		move((int) panel.getX() + width, -Tool.dip2px(activity, 16));
	}

	/** Shows the panel revealed by shown px, then the next step 20 ms later, until an end. */
	private void move(final int shown, final int step) {
		if (shown >= width || shown <= 0 && step < 0) {
			set(step > 0 ? width : 0);
			if (step > 0) {
				scrim.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						slipout();
					}
				});
			} else {
				panel.setVisibility(View.INVISIBLE);
			}
			return;
		}
		set(Math.max(shown, 0));
		handler.postDelayed(new Runnable() {
			public void run() {
				move(shown + step, step);
			}
		}, 20);
	}

	private void set(int shown) {
		panel.setX(shown - width);
		scrim.setBackgroundColor(Color.argb(shown * 100 / width, 0, 0, 0));
	}
}
