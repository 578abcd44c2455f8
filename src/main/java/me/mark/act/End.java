/*
 * Shows the done layout and closes itself, either right away through the finish() in onCreate or
 * when its back text is tapped.
 */
package me.mark.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class End extends Activity {

	private TextView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		finish();
		setContentView(R.layout.done);
		one();
		two();
	}

	private void one() {
		back = (TextView) findViewById(R.id.textView1);
	}

	private void two() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
