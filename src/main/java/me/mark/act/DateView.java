/*
 * Every coordinate is a dp value turned into pixels with Tool.dip2px, on a fixed area about 250 dp
 * wide whose baseline is at y = 150 dp. Each mode scales its shapes by TIME against its own frame
 * budget: 50 frames for the ring, 30 for the columns and two frames per line point. The mode's
 * full shape is drawn once that budget has passed. The ring and column modes read the
 * one-dimensional dates, and the line mode reads the two rows of dated.
 */
package me.mark.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import me.mark.work.Tool;

/**
 * Animated chart. which picks 0 ring, 1 two line series, 2 columns. Each onDraw calls Time(),
 * which waits TLENGTH ms, then bumps TIME and posts another redraw, so TIME rises by one per frame
 * and drives every animation.
 */
public class DateView extends View {
	private int which = 0;//0 圆环  1 线段  2 柱状图
	private int[] dates;
	private int[][]  dated;
	private Context cont;
	/**
	 * TLENGTH is the delay in ms before the next frame. The line mode changes it to 1000 and the
	 * column mode to 50.
	 */
	private int TIME = 0,TLENGTH = 50;

	/**
	 * For the ring (wh 0), date is {part, whole}. For columns (wh 2), it holds one value per bar.
	 */
	DateView(Context context, int wh, int[] date) {
		super(context);
		cont = context;
		which = wh;
		dates = date;
	}

	/**
	 * For lines (wh 1), date[0] and date[1] are two series, drawn in white and then in grey.
	 */
	DateView(Context context, int wh, int[][] date) {
		super(context);
		cont = context;
		which = wh;
		dated = date;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setColor(0xFFFFFFFF);
		Time();
		switch (which) {
		case 0:
			addCircle(canvas, dates);
			break;
		case 1:
			// Slows the line chart to one frame per second. A new segment appears every two
			// frames.
			TLENGTH  = 1000;
			int[] py = dated[0];
			addLine(canvas, paint, py);
			paint.setColor(Color.rgb(170, 170, 170));
			py = dated[1];
			addLine(canvas, paint, py);
			break;
		case 2:
			TLENGTH  = 50;
			addColumn(canvas, dates);
			break;
		}

	}

	private void addCircle(Canvas canvas, int[] py) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setColor(0xFFFFFFFF);
		// The baseline grows out both ways from x = 145 dp by 105 dp × TIME/50. At TIME 25 it
		// spans 92 to 197 dp, and after frame 50 it is fixed at 25 to 250 dp.
		if(TIME <= 50){
			canvas.drawLine(Tool.dip2px(cont, 145),Tool.dip2px(cont, 150),Tool.dip2px(cont, 145)+Tool.dip2px(cont, 105)*TIME/50, Tool.dip2px(cont, 150), paint);
			canvas.drawLine(Tool.dip2px(cont, 145),Tool.dip2px(cont, 150),Tool.dip2px(cont, 145)-Tool.dip2px(cont, 105)*TIME/50, Tool.dip2px(cont, 150), paint);
		}else{
			canvas.drawLine(Tool.dip2px(cont, 25),Tool.dip2px(cont, 150),Tool.dip2px(cont, 250), Tool.dip2px(cont, 150), paint);
		}
		// Turns the ratio into degrees: {3, 12} becomes a 90° sweep. py[1] must be nonzero.
		int[] py1 = {py[0]*360/py[1],py[1]};
		addCR(canvas, paint, py1);
	}

	private void addColumn(Canvas canvas, int[] py) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setColor(0xFFFFFFFF);
		addCM(canvas, paint, py);
		paint.setColor(Color.rgb(102, 102, 102));
		canvas.drawLine(Tool.dip2px(cont, 25),Tool.dip2px(cont, 150),Tool.dip2px(cont, 250), Tool.dip2px(cont, 150), paint);
	}

	private void addLine(Canvas canvas, Paint paint, int[] py) {
		canvas.drawLine(Tool.dip2px(cont, 25),Tool.dip2px(cont, 150),Tool.dip2px(cont, 250), Tool.dip2px(cont, 150), paint);
		canvas.drawLine(Tool.dip2px(cont, 25),Tool.dip2px(cont, 50),Tool.dip2px(cont, 25), Tool.dip2px(cont, 150), paint);
		addPoint(canvas, paint, py);
	}

	private void addPoint(Canvas canvas, Paint paint, int[] py) {
		// Starts at 1 because each step joins point a−1 to point a. Point a shows once TIME/2
		// reaches a, so at TIME 6 points up to 3 are drawn.
		for (int a = 1; a < py.length; a++) {
			if (a <= TIME/2) {
				canvas.drawLine(toScreenX(a - 1), toScreenY(py[a - 1]), toScreenX(a), toScreenY(py[a]), paint);
				canvas.drawCircle(toScreenX(a), toScreenY(py[a]), 6, paint);
			}

		}
	}

	@SuppressWarnings("unused")
	private void Ptop(Canvas canvas, Paint paint, int px1, int py1, int px2,
			int py2) {
		canvas.drawLine(px1, py1, TIME + px1, py1 - TIME, paint);
	}

	/**
	 * Only the last decimal digit sets the height: 23 gives 3, which is 140 − 30 = 110 dp. A
	 * negative value gives a negative digit, which plots below the baseline.
	 */
	private int toScreenY(int sm) {
		int i = sm % 10;
		int ht = Tool.dip2px(cont, 140) - Tool.dip2px(cont, 10) * i;
		return ht;
	}

	/**
	 * Index 0 sits at 40 dp and each index adds 30 dp, so index 7 reaches 250 dp.
	 */
	private int toScreenX(int sm) {
		int ht = Tool.dip2px(cont, 40) + Tool.dip2px(cont, 30) * sm;
		return ht;
	}

	/**
	 * Bars are 55 dp wide and 100 dp apart, starting at x = 65 dp. The first bar is white and
	 * every later bar is grey.
	 */
	private void addCM(Canvas canvas, Paint paint, int[] py) {
		for (int a = 0; a < py.length; a++) {
			if (a == 1) {
				paint.setColor(Color.rgb(102, 102, 102));
			}
			// The bar top rises from the baseline over 30 frames. For value 5 the final top is 90
			// dp, and at TIME 15 it is 150 − 60 × 15/30 = 120 dp.
			if (TIME <= 30) {
				canvas.drawRect(Tool.dip2px(cont, 65) + Tool.dip2px(cont, 100) * a,
						Tool.dip2px(cont, 150)
								- (Tool.dip2px(cont, 150) - toScreenY(py[a]))*TIME / 30, Tool.dip2px(cont, 120)
								+ Tool.dip2px(cont, 100) * a, Tool.dip2px(cont, 150), paint);
			} else {
				canvas.drawRect(Tool.dip2px(cont, 65) + Tool.dip2px(cont, 100) * a,
						toScreenY(py[a]), Tool.dip2px(cont, 120)
								+ Tool.dip2px(cont, 100) * a, Tool.dip2px(cont, 150), paint);
			}
		}
	}

	/**
	 * A grey disc of radius 50 dp centred at (145, 90) dp. oval is its bounding square, so the
	 * white wedge covers part of the same disc.
	 */
	private void addCR(Canvas canvas, Paint paint, int[] py) {
		paint.setColor(Color.rgb(102, 102, 102));
		canvas.drawCircle(Tool.dip2px(cont, 145), Tool.dip2px(cont, 90), Tool.dip2px(cont, 50), paint);
		RectF oval = new RectF(Tool.dip2px(cont, 95), Tool.dip2px(cont, 40), Tool.dip2px(cont, 195), Tool.dip2px(cont, 140));  
		paint.setColor(Color.rgb(255, 255, 255));
		// The wedge starts at 240° and sweeps py[0] × TIME/50 degrees until frame 50, then the
		// full py[0].
		if(TIME <= 50)
			canvas.drawArc(oval, 240, py[0]*TIME/50, true, paint);
		else
			canvas.drawArc(oval, 240, py[0], true, paint);
	}
	/**
	 * Each call starts one short thread. Because onDraw calls this every frame, redraws keep
	 * chaining and TIME keeps rising while the view is drawn. postInvalidate is used because the
	 * redraw is requested from a background thread.
	 */
	private void Time() {
		new Thread() {
			public void run() {
				try {
					sleep(TLENGTH);
					TIME++;
					DateView.this.postInvalidate();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
}
