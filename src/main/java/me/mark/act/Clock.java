/*
 * Full-screen alert that shows the time and text passed as the "time" and "text" intent extras.
 * The phone vibrates in a loop until the confirm label is tapped, which stops the vibration and
 * closes the screen.
 */
package me.mark.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class Clock extends Activity {

	private TextView Timer,Text,Sure;
	Vibrator vibrator;
	private String times,txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock);
		one();two();
		startVibration();
	}
	
	private void one() {
		Timer = (TextView) findViewById(R.id.textView2);
		Text= (TextView) findViewById(R.id.textView3);
		Sure= (TextView) findViewById(R.id.textView1);
		Intent intent = this.getIntent();
		times = intent.getStringExtra("time");
		txt = intent.getStringExtra("text");
		Timer .setText(times);
		Text.setText(txt);
	}
	private void two() {
		Sure.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
				// vibrator is set in onCreate before any tap can arrive. Cancelling is required
				// because the repeating pattern never ends by itself.
				vibrator.cancel();
				Clock.this.finish();
			}});
	}
	

    private void startVibration(){
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Pairs of pause and vibrate lengths in ms. A repeat index of 2 loops from the third
            // entry, so 50 ms off and 1000 ms on continue until cancel().
            long pattern[] = {50, 1000, 50, 1000};
            vibrator.vibrate(pattern, 2);
   }
	
}
