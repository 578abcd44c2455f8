/*
 * Draws a scrolling seascape in a custom Android View: a ground strip, a wave strip that slides
 * left, and a row of bottle or ship icons that drift with it. one() decodes and scales the bitmaps
 * once. onDraw paints the ground and wave, then Bott places each item at Width - bottleX[i] +
 * bottleOffsetX. The first onDraw starts a background loop that, while isST is true, shifts waveX
 * and bottleOffsetX and posts message 1 so the handler redraws. Items past the left edge are
 * removed by getback, and a touch release shows a toast for the item under the finger.
 */
package me.mark.act;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import me.mark.work.Tool;

public class Sea extends View {
	private Context con;
	private Paint paint;
	private Canvas canvas;

	private int Width;

	private Bitmap Earth;
	private Bitmap Wave;

	private int waveWidth;
	private int waveX = 0;
	private int animStarted = 0;
	
	
	/**
	 * Parallel arrays: bottleX holds each item's offset, Style indexes Trans (0 bottle, 1 ship)
	 * and text holds its message. Only the first BTSUM entries are live.
	 */
	private  int[] bottleX ;
	private  int[] Style ;
	private String[] text;
	private  Bitmap[] Trans ;
	private  int BTSUM = 0;

	/**
	 * Gates the animation loop in wave(); start() and end() flip it.
	 */
	public boolean isST = false;
	private View.OnClickListener bottleClickListener;
	private View.OnClickListener ShipC;
	
	private Bitmap Bottle;
	private Bitmap Ship;
	private Bitmap Star;
	/**
	 * Shared scroll offset, lowered by 3 each tick; new items record its current value so they
	 * appear at the right edge.
	 */
	private int bottleOffsetX;
	
	/**
	 * Receives message 1 from the wave thread and invalidates on the looper of the thread that
	 * built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Sea.this.invalidate();
				break;
			}
			default:
				break;
			}
		}
	};

	public Sea(Context context) {
		super(context);
		this.con = context;
		bottleX = new int[11];
		Style = new int[11];
		Trans = new Bitmap[2];
		
		one();

		initBottles();
	}
	
	
	/**
	 * A positive width sets the span; otherwise one() falls back to the display width.
	 */
	public Sea(Context context,int width) {
		super(context);
		this.con = context;
		if(width>0)
		Width=width;
		one();

		initBottles();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint painta = new Paint();

		 // Ground sits at 90dp and the wave at 55dp, while Bott draws items at 45dp.
		 canvas.drawBitmap(Earth, 0,Tool.dip2px(con, 90), painta);
		 
		 canvas.drawBitmap(Wave, waveX, Tool.dip2px(con, 55), painta);
		 
		 this.canvas=canvas;
		 this.paint=painta;
		 

		Bott();

		super.onDraw(canvas);
		// The flag makes the wave thread start only once, on the first draw.
		if (animStarted == 0) {
			animStarted = 1;

			wave();
		}

	}
	
	private void draw(){

		canvas.drawColor(Color.rgb(8, 199, 241));
		
		 canvas.drawBitmap(Earth, 0,Tool.dip2px(con, 90), paint);
	}

	private void one() {
		
		bottleX = new int[11];
		Style = new int[11];
		Trans = new Bitmap[2];
		
		text=new String[11];

		bottleClickListener = new View.OnClickListener() {   
            @Override  
            public void onClick(View v) {   
                  Toast.makeText(con, "我是瓶子", Toast.LENGTH_SHORT).show();  
            }   
       }; 
       
       ShipC= new View.OnClickListener() {   
           @Override  
           public void onClick(View v) {   
                 Toast.makeText(con, "我是小船", Toast.LENGTH_SHORT).show();  
           }   
      }; 
		
		Resources res = getResources();
		Bitmap bmp; 
		// Without a width given, the sea spans the screen.
		if (Width <= 0) Width = res.getDisplayMetrics().widthPixels;
		
		bmp= BitmapFactory.decodeResource(res, R.drawable.erath_tw);
		
		Matrix mx = new Matrix();
		int scwidth = Width;
		int scheight = Tool.dip2px(con, 45);

		int bmwidth = bmp.getWidth();
		int bmheight = bmp.getHeight();

		float mw = (float) scwidth / bmwidth;// 你要显示的大小/图片的宽度
		float mh = (float) scheight / bmheight;// 你要显示的大小/图片的高度
		mx.postScale(mw, mh);// 计算出一个变换的像素值数组式

		// 更新bitmap
		Earth = Bitmap.createBitmap(bmp, 0, 0, bmwidth, bmheight,
				mx, false);
		
		bmp= BitmapFactory.decodeResource(res, R.drawable.blss);
		
		Matrix mx1 = new Matrix();
		scwidth = Width;
		scheight = Tool.dip2px(con, 15);

		bmwidth = bmp.getWidth();
		bmheight = bmp.getHeight();

		mw = (float) scwidth / bmwidth;// 你要显示的大小/图片的宽度
		mh = (float) scheight / bmheight;// 你要显示的大小/图片的高度
		// 波浪只在高度上缩放
		mx1.postScale(1, mh);

		// 更新bitmap
		if (bmp != null) {
			Wave = Bitmap.createBitmap(bmp, 0, 0, bmwidth, bmheight,
					mx1, false);
		}

		// Once waveX passes minus a sixth of the source width, the loop snaps it back to 0.
		waveWidth = bmwidth / 6;

		bmp = BitmapFactory.decodeResource(res, R.drawable.ppp_love2);
		Bottle = scaleBitmap(bmp, 35,35);
		
		bmp = BitmapFactory.decodeResource(res, R.drawable.ship);
		Ship =scaleBitmap(bmp, 30,15);

		// Slot order matches Style values: 0 draws the bottle and 1 the ship.
		Trans[0]=Bottle;
		Trans[1]=Ship;
	}

	private void two() {

	}



	/**
	 * Converts the dp target size to pixels and returns a copy scaled to exactly that size.
	 */
	private Bitmap scaleBitmap(Bitmap bmp, int w, int h) {
		
		Bitmap smp = bmp;
		Matrix mx = new Matrix();
		int scwidth = Tool.dip2px(con, w);
		int scheight = Tool.dip2px(con, h);

		int bmwidth = bmp.getWidth();
		int bmheight = bmp.getHeight();

		float mw = (float) scwidth / bmwidth;// 你要显示的大小/图片的宽度
		float mh = (float) scheight / bmheight;// 你要显示的大小/图片的高度
		mx.postScale(mw, mh);// 计算出一个变换的像素值数组式

		// 更新bitmap
		if (bmp != null) {
			smp = Bitmap.createBitmap(bmp, 0, 0, bmwidth, bmheight, mx,
					false);
		}
		return smp;
	}

	private void earth(Canvas canvas, Paint paint){
		 
		Bitmap bmp; 
		bmp= BitmapFactory.decodeResource(this.getResources(), R.drawable.erath_tw);
		Matrix mx = new Matrix();
		int scwidth = Width;
		int scheight = Tool.dip2px(con, 45);

		int bmwidth = bmp.getWidth();
		int bmheight = bmp.getHeight();

		float mw = (float) scwidth / bmwidth;// 你要显示的大小/图片的宽度
		float mh = (float) scheight / bmheight;// 你要显示的大小/图片的高度
		
		canvas.drawText(+mw+"  "+mh,100, 8, paint);
		
		mx.postScale(mw, mh);// 计算出一个变换的像素值数组式

		// 更新bitmap
		if (bmp != null) {
			Earth = Bitmap.createBitmap(bmp, 0, 0, bmwidth, bmheight,
					mx, false);
		}
		
		canvas.drawBitmap(bmp, 0,Tool.dip2px(con, 90), paint);
	}
	
	private void Bott() {
		for (int i = 0; i < BTSUM; i++) {
			
			
			// Screen x is Width - bottleX[i] + bottleOffsetX. Once it falls below -35dp the item
			// is fully off the left edge and its entry is dropped. For example, Width 1080,
			// bottleX -300 and offset -1500 give x = -120.
			if((Width-bottleX[i])+(bottleOffsetX) >=-Tool.dip2px(con, 35))
			{
				canvas.drawBitmap(Trans[Style[i]], (Width-bottleX[i])+(bottleOffsetX) , Tool.dip2px(con, 45),
						paint);
			}
			else 
			{
				getback(i);
				canvas.drawBitmap(Trans[Style[i]], (Width-bottleX[i])+(bottleOffsetX) , Tool.dip2px(con, 45),
						paint);
			}
		}

	}
	
	private void getback(int gone){
		// Shifts every entry after gone down one slot, discarding the item that left the screen.
		for (int i = gone; i < BTSUM-1; i++) {
			bottleX[i]=bottleX[i+1]; 
			Style[i]=Style[i+1];
			 text[i]= text[i+1];
		}
		BTSUM--;
	}
	
	/**
	 * Three starting bottles (Style defaults to 0). With offset 0 they sit at Width, Width+300 and
	 * Width+800, so they begin off the right edge and drift in.
	 */
	private void initBottles() {
		bottleX[0] = 0;
		bottleX[1] = -300;
		bottleX[2] = -800;
		
		text[0]="你好啊";
		text[1]="你好啊";
		text[2]="你好啊";
		
		BTSUM = 3;
	}

	/**
	 * Storing the current offset gives x = Width - offset + offset = Width, so the item enters at
	 * the right edge. The count stops rising at 10.
	 */
	public void addBottle() {
		Style[BTSUM] = 0;
		bottleX[BTSUM] = bottleOffsetX;
		text[BTSUM] = "呵呵哒";
		if (BTSUM < 10) {
			BTSUM++;
		}
	}

	/**
	 * mt picks the image through Trans: 0 is a bottle, 1 a ship.
	 */
	public void addBottle(int mt,String txt) {
		Style[BTSUM] = mt;
		bottleX[BTSUM] = bottleOffsetX;
		text[BTSUM] = txt;
		if (BTSUM < 10) {
			BTSUM++;
		}
	}

	public int getSUM() {

		return BTSUM;
	}

	public void start() {
		isST = true;
	}

	public void end() {
		isST = false;
	}

	/**
	 * Runs forever on its own thread, writing waveX and bottleOffsetX, which onDraw reads. At one
	 * tick per 50 ms, the scene moves about 60 px per second.
	 */
	private void wave() {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {

						sleep(50);
						if (isST == true) {
							
							waveX -= 3;
							bottleOffsetX -=3;
							if (waveX < -waveWidth) {
								waveX = 0;				
							}
							handler.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}.start();
	}

	/**
	 * Only ACTION_UP is acted on. Returning true for every event keeps the gesture coming, so the
	 * release arrives.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_UP: {
			checkBottleClick(event.getX(),event.getY());
			break;
		}
		}

		return true;
	}
	
	// 触摸的是否是瓶子
		private void checkBottleClick(float x, float y) {

			// Each hit box is a 35dp square whose left edge uses Bott's x formula and whose top is
			// 45dp. Only the first matching item shows a toast.
			int myy = Tool.dip2px(con, 45);
			int mxx = Tool.dip2px(con, 35);
			
			for (int i = 0; i < BTSUM; i++) { // 判定每个瓶子
				int x1 =  Width - bottleX[i] + bottleOffsetX;
				int y1 = myy;

				int x2 = x1+mxx;
				int y2 = y1+mxx;

				if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
					if(Style[i]==0)
					Toast.makeText(con, "我是瓶子:"+text[i], Toast.LENGTH_SHORT).show();
					else 
						Toast.makeText(con, "我是小船:"+text[i], Toast.LENGTH_SHORT).show();
						break;
				}
			}
			
		}

}
