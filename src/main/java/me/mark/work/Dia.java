package me.mark.work;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog with the given theme that shows the given layout. */
public class Dia extends Dialog {
	private View customView;

	public Dia(Context context, int theme, int layout) {
		super(context, theme);
		customView = View.inflate(context, layout, null);
		setContentView(customView);
	}

	public View getCustomView() {
		return customView;
	}
}
