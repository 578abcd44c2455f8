/*
 * Runs the app's home screen. It shows three tabs for marks, done items and messages in a top icon
 * list, a coloured left panel with counts and a DateView chart, a side menu that slides in, and a
 * ViewPager banner of three DateViews. onCreate sets up views in one(), listeners in two(), builds
 * the banner from local database counts, then starts two background Runnables that call a server.
 * Their results return to the UI thread through the shared handler, keyed by message code. Tapping
 * a list row calls Top(position), which rebuilds the icon list with setIM and replaces the
 * DateView. The avatar goes through pick (request 2), crop (request 3), rounding, saving and
 * display.
 */
package me.mark.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.mark.work.Actions;
import me.mark.work.BannerAdapter;
import me.mark.work.DFILE;
import me.mark.work.Http;
import me.mark.work.MySQ;
import me.mark.work.ProgressCir;
import me.mark.work.SQ;
import me.mark.work.Tool;
import me.mark.work.TopAdapte;

/**
 * Home activity. Most fields are set in one() and two(), so other methods can run only after
 * onCreate has called those two in that order.
 */
@SuppressLint("SdCardPath")
@SuppressWarnings("unused")
public class Mark2 extends Activity {
	//首页标签内容
	private LinearLayout Mine,Done,Sms;
	private TextView  Nsum,login; 
	private ImageView BigIcon,TX,MenuB;
	private RelativeLayout Top,Menu,ts;
	private LinearLayout MenuCd;
	private RelativeLayout Right,Left;
	private AQuery  aq_icon,aq;
	
	private TopAdapte adapte;
	private Actions action;
    
	private TextView RightTV,LeftTV;
	IntentFilter intentFilter;
	/**
	 * Mwidth is the screen width in pixels, MLwidth is the side menu width (two thirds of it), and
	 * Lx is not read anywhere in this class.
	 */
	private int Mwidth,MLwidth,Lx;
	private View menuv;
	
	private MySQ sms;
	private String phone;
	/**
	 * Back presses counted toward the double-press exit: 1 shows a toast and 2 finishes. noback()
	 * resets it to 0 after five seconds.
	 */
	private int BackS=0;		
	/**
	 * Backs the top list adapter. Each row is a map with the single key "im", holding a drawable
	 * resource id; setIM clears and refills it on every tab change.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> maps=new HashMap<String, Object>();
	private ListView listview;		
    /**
     * Icon tables indexed by tab (0 marks, 1 done, 2 messages): iconh for the first build, icon
     * for the selected tab, icontm for the unselected ones. MKsum holds {marked count, daily marks
     * count}.
     */
    private int  icon[],iconh[],icons[],icontm[],MKsum[];		//head icon image display		
	private DFILE df;
	/**
	 * 0 until add() first creates the adapter, then 1, so later adds only trigger a refresh.
	 */
	private int ST=0;
	private Http http;	
	ProgressCir PC;
	/**
	 * isOut becomes true when the handler finishes sliding the menu in (message 12) and false when
	 * it finishes sliding out (message 13).
	 */
	private boolean isM=false,isOut=false;
	/**
	 * DateView now attached to Left. Top() removes it before adding a new one, so only one chart
	 * is shown at a time.
	 */
	private DateView dv=null;
	private View view;
	
	private ViewPager mViewPager;//用来放置图片的容器
	private List<View> mlist;//图片的集合
	private BannerAdapter mAdapter;//viewpager的适配器
	private View[] views;
	private String[] bannerTexts = new String[] { "因为专业 所以卓越","坚持创新 行业领跑",
			"诚信 专业 双赢", "精细 和谐 大气 开放" };
	private BannerListener bannerListener;//viewpager的监听器
	private int pointIndex = 0;//小点的位置索引
	/**
	 * Set in onDestroy. Nothing shown here reads it.
	 */
	private boolean isStop = false;//是否停止滚动的线程
	
	@SuppressLint("SdCardPath")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
			super.onCreate(savedInstanceState);
			view = View.inflate(this, R.layout.main5, null);
		    setContentView(view);//重新设置主界面
			// one() must run before two() and before the banner views are built: it creates df,
			// which two() reads, sms, which getFeds and getSys query, and MKsum.
			one();
			two();
			// Three banner pages use the same chart types as the tabs. Page 2 shows the friend and
			// system message counts modulo 10, so 23 becomes 3.
			views = new View[] {new DateView(this,0,MKsum),//天天标签
					new DateView(this,1,new int[][]{getMKSV(),getDNSV()}),//标记与完成数
					new DateView(this,2,new int[]{getFeds()%10,getSys()%10})};//好友提醒与消息数
			// Order matters: initData needs mViewPager from initView and fills views into mlist,
			// and initAction divides by mlist.size().
			initView();
			initData();
			initAction();
			// Both requests run off the UI thread. getSUM posts its result to the handler, while
			// getmks writes straight into MKsum.
			new Thread(getSUM).start();
			new Thread(getmks).start();
			// SetTm wires the hint panel's buttons either way. Once set.mk exists, the user has
			// dismissed the hint before, so the panel starts hidden.
			if(!df.exist("set.mk"))
			SetTm();
			else
			{
			ts.setVisibility(View.INVISIBLE);
			SetTm();
			}
	}

	 @Override
	 public void onResume(){
	    	super.onResume(); 
			// 只在第一次恢复时注册，onDestroy 注销
			if(intentFilter==null){
			 intentFilter = new IntentFilter();
			// Each broadcast with this action opens the Edit screen through intentReceiver.
			intentFilter.addAction("FILE_DOWNLOADED_ACTION"); 
			registerReceiver(intentReceiver, intentFilter);
			}
			// Reloaded on every resume so that a login made in the Login activity updates the menu
			// label when the user returns.
			phone=df.load("phone.mk");//获取手机号
			if(!phone.isEmpty())
			login.setText("备忘标签");
			// Asks the server again for the new-message count. On first launch this runs alongside
			// the request started in onCreate, so two requests go out.
			new Thread(getSUM).start();
	 }
	 
	 
	 private void one()
	 {	
		MyApplication mp =(MyApplication)getApplication();
		// Gives the application object this activity and the screen width, for use elsewhere in
		// the app.
		mp.setAt(this);
		mp.setWidth(getWidth());//设置屏幕宽
		// Defaults until getmks answers: index 0 is the marked count (shown as the right text),
		// index 1 is the daily marks count (shown as the left text).
		MKsum=new int[]{1,10};
		LeftTV=(TextView)findViewById(R.id.textView2);//统计数
		RightTV=(TextView)findViewById(R.id.textView8);//统计数
		Right=(RelativeLayout)findViewById(R.id.right);//背景变换
		Left=(RelativeLayout)findViewById(R.id.left);//背景变换	
		BigIcon=(ImageView)findViewById(R.id.imageView2);//图标变换
		icons=new  int[]{R.drawable.right_qian_hei_200,R.drawable.right_done_blk,R.drawable.right_sms_hei_200};//天天标签
		iconh=new  int[]{R.drawable.right_qian_hui,R.drawable.right_done_hui,R.drawable.right_sms_hui_200};
		icontm=new int[]{R.drawable.right_qian_tm_200,R.drawable.left_done_tm_200,R.drawable.right_sms_tm_200};
		icon=new  int[]{R.drawable.right_qian2,R.drawable.right_done_hui2_200,R.drawable.sms_red};
		listview=(ListView)findViewById(R.id.listView1);//listview
		// The service is started by action name, limited to this app's own package.
		Intent intent2=new Intent("me.mark.act.MyService");
		startService(intent2.setPackage(getPackageName()));	
		df=new DFILE();
		http=new Http();			
		ts=(RelativeLayout) findViewById(R.id.set); 
		Mine=(LinearLayout)findViewById(R.id.mine);
		Done=(LinearLayout)findViewById(R.id.done);
		Sms=(LinearLayout)findViewById(R.id.sms);
		Nsum=(TextView)findViewById(R.id.TextView07);
		Top=(RelativeLayout)findViewById(R.id.Top);
		Menu=(RelativeLayout)findViewById(R.id.menu);
		MenuB=(ImageView)findViewById(R.id.imageView1);
		menuv=View.inflate(this, R.layout.menu, null);//获取MENu
        MenuCd=(LinearLayout)menuv.findViewById(R.id.menus);
        Mwidth=getWidth();
        // For example, a 1080 px wide screen gives a 720 px menu. The menu is placed at x = -720,
        // fully off screen to the left, and kept invisible until MenuB is tapped.
        MLwidth=Mwidth*2/3;
        RelativeLayout.LayoutParams ps=new RelativeLayout.LayoutParams(MLwidth,RelativeLayout.LayoutParams.MATCH_PARENT);
        MenuCd.setLayoutParams(ps);
        MenuCd.setX(-MLwidth);
        MenuCd.setVisibility(View.INVISIBLE);
        MenuCd.setX(-MLwidth);
        // The overlay behind the menu starts fully transparent. Handler messages 11 to 13 darken
        // it as the menu slides.
        menuv.setBackgroundColor(Color.argb(0, 0, 0, 0));
        Menu.addView(menuv);
        action=new Actions(this,MLwidth,MenuCd,menuv);
        // Adds the three grey icons. The first add() creates the adapter; the second and third
        // only post a refresh.
        for(int a=0;a<iconh.length;a++)
		add(iconh[a]);	                
		aq_icon=new AQuery(Top);
		// Local message table with seven TEXT columns. The types column separates system messages
		// ('0') from friend reminders ('1').
		String[] name1={"spid","sname","gpid","gname","text","types","time"};
        String[] type={"TEXT","TEXT","TEXT","TEXT","TEXT","TEXT","TEXT"};
        sms =new MySQ("sms",name1,type,this);
      } 
	 //设置各个入口与菜单的点击事件
	 private void two()
	 {
		 Mine.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent=new Intent(Mark2.this,Mine.class);
					startActivity(intent);					
				}
			});
			Done.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent=new Intent(Mark2.this,Done.class);
					startActivity(intent);					
				}
			});
			Sms.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent=new Intent(Mark2.this,Psms.class);
					startActivity(intent);					
				}
			});
			// Makes the menu visible before Actions animates it, since one() left it invisible.
			MenuB.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
				 MenuCd.setVisibility(View.VISIBLE);
				 action.slip();
				}
			});
			TX=(ImageView)menuv.findViewById(R.id.imageView1);
			RelativeLayout put=(RelativeLayout)menuv.findViewById(R.id.put);
			RelativeLayout exit=(RelativeLayout)menuv.findViewById(R.id.exit);
			RelativeLayout about=(RelativeLayout)menuv.findViewById(R.id.about);		
			RelativeLayout share=(RelativeLayout)menuv.findViewById(R.id.share);
			login=(TextView)menuv.findViewById(R.id.textView2);
			
			Bitmap bmp=df.getTX("tx.png");	
			if(bmp!=null)
			{
				// Gives the avatar view a fixed id so that AQuery's id(500) lookup inside TX
				// resolves to TX itself.
				TX.setId(500);
				aq=new AQuery(TX);
				aq.id(500).image(bmp);//设置头像
			}
			
			Toast.makeText(this, "显示", Toast.LENGTH_SHORT).show();
			 // Picking an image returns with request code 2, and onActivityResult then passes the
			 // image on to the crop step.
			 TX.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent("android.intent.action.GET_CONTENT");
					intent.setType("image/*");
					intent.putExtra("crop", true);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 2);
				}
		   });
			 
			phone=df.load("phone.mk");//获取手机号
			if(!phone.isEmpty())
			login.setText("备忘标签");
			login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Reads the phone field at click time, so the Login screen opens only while no
					// phone number is stored.
					if(phone.isEmpty())
					{
						Intent intent=new Intent(Mark2.this,Login.class);
						startActivity(intent);
					}
				}
			});
			 
			put.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			Intent intent=new Intent(Mark2.this,Put.class);
			startActivity(intent);
		}
			});
			
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("market://details?id="+ getPackageName());  
		            Intent it = new Intent(Intent.ACTION_VIEW, uri);  
		            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		            startActivity(it);			
				}
			});
			
			about.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				Intent intent=new Intent(Mark2.this,About.class);
				startActivity(intent);	
				}
			});		
			// Logs out: the stored phone and password files are deleted and the label reset before
			// the activity finishes.
			exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					login.setText("登录/注册");
					df.delete("phone.mk");
					df.delete("pass.mk");
					phone="";
					finish();
				}
			});		
	 }
	// 向顶部列表添加一个图标
  	 private void add(int bmp) { 
  	       // The loop runs exactly once, adding one row holding the given drawable id.
  	       for(int i=0;i<1;i++)
  	       {     	      
  		   HashMap<String, Object> map = new HashMap<String, Object>();
  	       map.put("im",bmp);
  		   ListItem.add(map);
  	       }
	       // The adapter keeps a reference to ListItem, so after the first call a
	       // notifyDataSetChanged, posted as message 2, is enough to show new rows.
	       if(ST==0)
  	       {
	    	   ST=1;
	    	   adapte=new TopAdapte(this, ListItem,R.layout.list_top,
	               new String[] {"im"},new int[] { R.id.imageView1 });    
	        listview.setAdapter(adapte);
  	       }
  	       else
  	       handler.sendEmptyMessage(2);
  	       // Installed again on every call; the last listener set is the one that handles clicks.
  	       listview.setOnItemClickListener(new ItemClickListener());
  	     } 
    /*
     * 列表项目点击
     */
        class ItemClickListener implements OnItemClickListener
    	{
    		public void onItemClick(AdapterView<?> arg0,View view,int position,long rowid)
    		{
    			maps = ListItem.get(position);
			    // The row position is the tab index 0 to 2, because the list always holds the
			    // three tab icons in order.
			    Top(position);
    		}
    	}       
        
       @Override
       public boolean onKeyDown(int keyCode, KeyEvent event) { 
       boolean flag = true; 
       switch (keyCode) { 
       case KeyEvent.KEYCODE_BACK: 
       // Example: back at 0 s gives BackS 1 and a toast, and back again at 3 s gives 2 and
       // finishes. After 5 s the background thread sets it back to 0, so a later press only shows
       // the toast again.
       BackS++;
       if(BackS==1)
       {
       Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
       noback();	
       }
       if(BackS==2)
       finish(); 
       break; 
       default: 
       flag = super.onKeyDown(keyCode, event); 
       break; 
       } 
       return flag; 
       } 
     // 退出延时
       private void noback() {
   		new Thread() {
   			public void run() {
   				try {
   					// Runs on its own thread so the five-second wait does not block the UI.
   					sleep(5000);
   					BackS = 0;
   				} catch (InterruptedException e) {
   					e.printStackTrace();
   				}
   			}
   		}.start();
   	}
    
       /*
        * 主菜单滑出
        */
       private void slip()
       {
       	new Thread(){
       	    public void run()
       	    {
       	      // Posts slide offsets from 0 up to the menu width in 16 dp steps, every 20 ms. At 3x
       	      // density the step is 48 px, so a 720 px menu takes 16 messages. Message 12 then
       	      // pins the menu fully open.
       	      for(int s=0;s<=MenuCd.getWidth();s=s+Tool.dip2px(Mark2.this, 16))
       	      {
       	      try {
       			sleep(20);
       			Message msg=new Message();
       			msg.what=11;
       			msg.obj=s;
       			handler.sendMessage(msg);
       		} catch (InterruptedException e) {
       			e.printStackTrace();
       		}	    
       	      }
       	    
       	      handler.sendEmptyMessage(12);
       	     }
       	}.start();	
       }
       
       /*
        * 菜单滑进
        */
       private void slipout()
       {
       	new Thread(){
       	    public void run()
       	    {
       	      // Starts from the visible part of the menu (getX is negative, so getX + MLwidth) and
       	      // steps down to 0. Message 13 then moves it fully off screen.
       	      for(int s=(int) MenuCd.getX()+MLwidth;s>=0;s=s-Tool.dip2px(Mark2.this, 16))
       	      {
       	      try {
       			sleep(20);
       			Message msg=new Message();
       			msg.what=11;
       			msg.obj=s;
       			handler.sendMessage(msg);
       		} catch (InterruptedException e) {
       			e.printStackTrace();
       		}	    
       	      }
       	      handler.sendEmptyMessage(13);
       	     }
       	}.start();	
       }
       
       public int getHeight() {
   		DisplayMetrics dm = new DisplayMetrics();
   		 
   		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
   	 
   		int height = dm.heightPixels;
   		return height;
   	}

   	public int getWidth() {
   		// Width in pixels of the default display, used to size the side menu.
   		DisplayMetrics dm = new DisplayMetrics();
   		 
   		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
   	 
   		int width = dm.widthPixels;
   		return width;
   	}
        
       private void SetTm()
       {
       	// The two buttons on the hint panel: jp dismisses it for good, st opens the system
       	// app-management screen.
       	TextView jp=(TextView) findViewById(R.id.textView6);
       	TextView st=(TextView) findViewById(R.id.textView5);
       	jp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing set.mk makes later onCreate calls start with the panel hidden.
				df.write("set.mk", "ok");
				ts.setVisibility(View.INVISIBLE);
			}
		});
       	
       	st.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check is case-sensitive. Any model name containing "MI" gets the alternative
				// settings class from StmSet.
				if(Build.MODEL.indexOf("MI")>=0)
				StmSet();
				else{
			    Intent intent=new Intent();
				intent.setAction("android.intent.action.MAIN");
				intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");							    	
				startActivity(intent);
				}
			}
		});
       }
       
       private void StmSet()
       {
       	Intent intent=new Intent(); 
		intent.setAction("android.intent.action.MAIN");
		intent.setClassName("com.android.settings", "com.android.settings.applications.ManageApplicationsActivity");
		startActivity(intent);
       }

       
       
       
          //启动分享
          @SuppressLint("SdCardPath")
           public void share(String text,String imgPath)
           {
         // The image path is taken relative to the Mark folder on external storage. The file is
         // attached only if it exists as a regular file; the text is always sent.
         String SD=Environment.getExternalStorageDirectory()+"/Mark/";
         String s=SD+imgPath;
         Intent shareIntent = new Intent(Intent.ACTION_SEND);
         File f = new File(s);
         if (f != null && f.exists() && f.isFile()) {
        	    Uri u = Uri.fromFile(f);
        	    shareIntent.putExtra(Intent.EXTRA_STREAM, u);
        	 }
         shareIntent.setAction(Intent.ACTION_SEND);
         shareIntent.putExtra(Intent.EXTRA_TEXT, text);
         shareIntent.setType("*/*");//此处可发送多种文件
         shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         startActivity(Intent.createChooser(shareIntent, "邀请好友")); 
           }
           
            //直接分享
           public void shareMsg(String activityTitle, String msgTitle, String msgText,  
                   String imgPath) { 
     		 String SD=Environment.getExternalStorageDirectory()+"/Mark/";
     	     String s=SD+imgPath;
     	     Intent intent = new Intent(Intent.ACTION_SEND);  
     	     //如果有图片，则设置内容格式为图片  
     	     if (s != null && !s.equals("")) {  
     	    	 File f = new File(s);
     	    	 if (f != null && f.exists() && f.isFile()) {
     	        	    intent.setType("image/jpg");
     	        	    Uri u = Uri.fromFile(f);
     	        	    intent.putExtra(Intent.EXTRA_STREAM, u);
     	        	 }
     	    	
     	   } 
     	     else {  
     	        	intent.setType("text/plain");//纯文本  
     	    }  
     	      
     	     intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);  
     	     intent.putExtra(Intent.EXTRA_TEXT, msgText);  
     	     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	     
     	     //设置弹出框标题  
     	     startActivity(Intent.createChooser(intent, activityTitle));   
     	        }  
      
           
           @Override
   			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   				super.onActivityResult(requestCode, resultCode, data);
   				// 结果码不等于取消时候
   				
   				if (resultCode == Activity.RESULT_OK) {
   					System.out.println("requestCode"+requestCode);
   					if (requestCode == 2) {
   						startPhotoZoom(data.getData());
   					} else if (requestCode == 3) {
   						if (data != null) {
   							getImageToView(data);
   						}
   					}
   				}
   			}

   		@SuppressWarnings("deprecation")
   			private void getImageToView(Intent data) {
   				Bundle extras = data.getExtras();
   				if (extras != null) {
   				// The crop request asked for return-data, so the cropped bitmap arrives under the
   				// "data" extra instead of as a file URI.
   				Bitmap photo = extras.getParcelable("data");
   				// The rounded bitmap is both saved to tx.png and shown in the menu avatar.
   				photo=	toRoundBitmap(photo);
   				savePic(photo);
   	
   				Drawable drawable = new BitmapDrawable(photo);
   				TX.setImageDrawable(drawable);
   				
   				}
   			}
           
   		
   @SuppressLint("ClickableViewAccessibility")
   public Bitmap toRoundBitmap(Bitmap bitmap) {  
       int width = bitmap.getWidth();  
       int height = bitmap.getHeight();  
       float roundPx;  
       float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;  
       if (width <= height) {  
           // Integer division happens before the float assignment, so an odd side of 201 gives a
           // radius of 100.
           roundPx = width / 2 ;  
           top = 0;  
           bottom = width;  
           left = 0;  
           right = width;  
           height = width ;  
           dst_left = 0;  
           dst_top = 0;  
           dst_right = width ;  
           dst_bottom = width ;  
       } else {  
           roundPx = height / 2;  
           float clip = (width - height) / 2;  
           left = clip;  
           right = width - clip;  
           top = 0;  
           bottom = height;  
           width = height;  
           dst_left = 0;  
           dst_top = 0;  
           dst_right = height ;  
           dst_bottom = height;  
       }  
       
       Bitmap output = Bitmap.createBitmap(width,  
               height, Config.ARGB_8888);  
       Canvas canvas = new Canvas(output);  

       // Any opaque colour works here: SRC_IN keeps the bitmap only where this shape has alpha, so
       // only the circle's coverage matters.
       final int color =  0xff424242;
       final Paint paint = new Paint();  
       final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);  
       final Rect dst =new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);  
       final RectF rectF = new RectF(dst);  
       
       paint.setAntiAlias(true);// 设置画笔无锯齿  
       canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas   
      
       paint.setColor(color);  
         
       canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
         
      // Drawing the circle first and the bitmap second with SRC_IN is required. In the reverse
      // order the mask would not clip the photo.
      paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));//设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); //以Mode.SRC_IN模式合并bitmap和已经draw了的Circle   

        
      return output;  
 } 
   		
   		private static void savePic(Bitmap b) {
   			try {
   				// Always writes to Mark/tx.png on external storage and overwrites any earlier
   				// avatar. If the folder is missing, the FileNotFoundException is printed and
   				// nothing is saved.
   				String SD = Environment.getExternalStorageDirectory()
   						+ "/Mark/tx.png";
   				FileOutputStream fos = new FileOutputStream(SD);
   				if (null != fos) {
   					// PNG is lossless, so the quality argument of 90 has no effect on the output.
   					b.compress(Bitmap.CompressFormat.PNG, 90, fos);
   					fos.flush();
   					fos.close();  
   				}
   			} catch (FileNotFoundException e) {
   				e.printStackTrace();
   			} catch (IOException e) {
   				e.printStackTrace();
   			}
   		}

   	 
   	 public void startPhotoZoom(Uri uri) {
                // Asks a crop activity for a 1:1 crop of 100 dp square. The bitmap comes back in
                // the result extras under request code 3.
                Intent intent = new Intent("com.android.camera.action.CROP");
        		intent.setDataAndType(uri, "image/*");
        		intent.putExtra("crop", "true");
        		// aspectX aspectY 是宽高的比例 
        		intent.putExtra("aspectX", 1);
        		intent.putExtra("aspectY", 1);
        		// outputX,outputY 是剪裁图片的宽高 
        		intent.putExtra("outputX", Tool.dip2px(this, 100));
        		intent.putExtra("outputY", Tool.dip2px(this, 100));
        		intent.putExtra("return-data", true);
        		startActivityForResult(intent, 3);
   	     }
   	 
   	    private void setIM(int click)
   	    {
   	    	// Rebuilds all three rows. Example: click 1 gives icontm[0], icon[1], icontm[2]. Every
   	    	// add here posts a refresh, because the adapter already exists.
   	    	ListItem.clear();
   	    	for(int a=0;a<iconh.length;a++)
   	    	 if(click==a)
   	    	 add(icon[a]);
   	    	 else
   	    	 add(icontm[a]);	
   	    }
   	    
      private void puts(String text1,String text2,int lc,int rc)
      {
    	  // Each label gets a bullet prefix, and the left and right colours are set separately to
    	  // suit each tab's background.
    	  LeftTV.setText("●"+text1);
          RightTV.setText("●"+text2);
          LeftTV.setTextColor(lc);
          RightTV.setTextColor(rc);
      }
   	    
	    /**
     * Top 标签
     */
   	    
      @SuppressLint("InlinedApi")
	private void Top(int click)
       {    
    	  // Icons are swapped first, then the tab's colours, big icon, count texts and a new
    	  // DateView are applied.
    	  setIM(click);
    	  switch (click) {
    	  //天天标签
		case 0:
			Left.setBackgroundColor(Color.rgb(8,199,241));
			Top.setBackgroundColor(Color.rgb(8,199,241));
			aq_icon.id(R.id.imageView2).image(R.drawable.left_qian_350);
			// The left text shows MKsum[1] (daily marks count) and the right text MKsum[0] (marked
			// count). These are the server values if getmks has finished, otherwise the defaults
			// 10 and 1.
			puts("天天标签："+MKsum[1], "标记："+MKsum[0],Color.rgb(235, 235, 235),Color.rgb(255,255,255));
			MenuCd.setBackgroundColor(Color.rgb(8,199,241));
			login.setTextColor((Color.rgb(8,199,241)));
			if(dv!=null)
			{
			Left.removeView(dv);					
			dv=null;	
			}
			dv=new DateView(this,0,MKsum);
			Left.addView(dv);		
			break;
        //已完成
		case 1:
			Left.setBackgroundColor(Color.rgb(102,102,102));
			Top.setBackgroundColor(Color.rgb(170,170,170));
			MenuCd.setBackgroundColor(Color.rgb(102,102,102));
			login.setTextColor((Color.rgb(102,102,102)));
			aq_icon.id(R.id.imageView2).image(R.drawable.left_done_hui);
			// Both counts come from the local marks table each time this tab is chosen.
			int alls=getDoAlls();
			int dones=getDones();
			puts("标签总数："+alls, "完成："+dones,Color.rgb(210,210,210),Color.rgb(165,165,165));
			if(dv!=null)
			{
			Left.removeView(dv);							
			dv=null;	
			}
			dv=new DateView(this,1,new int[][]{getMKSV(),getDNSV()});			
			Left.addView(dv);
			break;
		 //消息
		case 2:
			Left.setBackgroundColor(Color.rgb(236,109,81));
			Top.setBackgroundColor(Color.rgb(236,109,81));
			MenuCd.setBackgroundColor(Color.rgb(236,109,81));
			login.setTextColor((Color.rgb(236,109,81)));
			aq_icon.id(R.id.imageView2).image(R.drawable.reft_sms_red_350);
			int feds=getFeds();
			int sys=getSys();
			puts("好友提醒："+feds, "消息："+sys,Color.rgb(102,102,102),Color.rgb(102,102,102));
			if(dv!=null)
			{
			Left.removeView(dv);										
			dv=null;
			}
		    // The chart gets the counts modulo 10, so only the last digit is drawn, while the text
		    // above shows the full numbers.
		    dv=new DateView(this,2,new int[]{feds%10,sys%10});			
			Left.addView(dv);
			break;
		}     	 
       }
     
      private int getDoAlls()
  	{
    	SQ done=new SQ("marks",this);
  	   // count(*) returns one row, so the loop body runs once and returns. The trailing 0 covers
  	   // only a cursor with no rows. The cursor and the SQ helper are closed before the return.
  	   Cursor cursor = done.mDH.rawQuery(
		    		 "select count(*) from marks ",null);	
		    while(cursor.moveToFirst()){
		     int  numa = cursor.getInt(0);
		     cursor.close();
		     done.Close();
		     return numa;
		  }
	  	return 0;    		           
   }
  	 
      
       private int getDones()
  	   {
      	SQ done=new SQ("marks",this);
    	   Cursor cursor = done.mDH.rawQuery(
			    		 "select count(*) from marks WHERE done='1'",null);	
			    while(cursor.moveToFirst()){
			     int  numa = cursor.getInt(0);
			     cursor.close();
			     done.Close();
			     return numa;
			  }
		  	return 0;    		           
       }
       
       
       //获取某一天的标记数
     private int getSumMK(String day)
    {
    	 SQ done=new SQ("marks",this);
    	 Cursor cursor = done.mDH.rawQuery(
		    		 "select count(*) from marks WHERE stime LIKE '%"+day+"%' "+" ",null);	
		    while(cursor.moveToFirst()){
		     int  numa = cursor.getInt(0);
               cursor.close();
               done.Close();
               return numa;
		  }
	       return 0;
    }
    
     //获取某一天的完成数
    private int getSumDN(String day)
 	  {
    	 // Every '-' is removed before matching, so edtime is compared in hyphen-free form while
    	 // getSumMK matches stime with hyphens.
    	 day=day.replace("-", "");
      	SQ done=new SQ("marks",this);
    	   Cursor cursor = done.mDH.rawQuery(
			    		 "select count(*) from marks WHERE edtime LIKE '%"+day+"%' AND done='1' "+" ",null);	
			    while(cursor.moveToFirst()){
			     int  numa = cursor.getInt(0);
		              cursor.close();
		              done.Close();
		              return numa;
			  }
		       return 0;
      }
    
    //某天的完成数
     private int[] getDNSV()
    {
    	// Seven entries, index a holding the count for Tool.getYMDS(a). Each entry opens its own
    	// SQ, so this runs seven queries.
    	int[] sm=new int[7];
    	for(int a=0;a<7;a++)
    	{
    		String days=Tool.getYMDS(a);
    		sm[a]=getSumDN(days);
    	}
    	return sm;
    }
    
    //某天的标记数
     private int[] getMKSV()
    {
    	int[] sm=new int[7];
    	for(int a=0;a<7;a++)
    	{
    		String days=Tool.getYMDS(a);
    		sm[a]=getSumMK(days);
    	}
    	return sm;
    }
    //获取系统数
      private int getSys()
 	  {   
 	   // Uses the shared sms helper and closes only the cursor, since sms stays open for later
 	   // counts.
 	   Cursor cursor = sms.mDH.rawQuery(
	    		 "select count(*) from sms WHERE types='0'",null);	
	    while(cursor.moveToFirst()){
	     int  numa = cursor.getInt(0);
	     cursor.close();
	     return numa;    
	  }
          return 0;
      }
        //获取好友数
       private int getFeds()
 	   {   
 	   Cursor cursor = sms.mDH.rawQuery(
	    		 "select count(*) from sms WHERE types='1'",null);	
 	   while(cursor.moveToFirst()){
	     int  numa = cursor.getInt(0);
	     cursor.close();
	     return numa;    
	  }
          return 0;
      }
     
	//服务器请求
	Runnable getSUM =new Runnable(){
			@Override
			public void run() {
				TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				// The device id identifies the user unless a phone number is stored, in which case
				// the phone number is sent instead.
				String imei=tm.getDeviceId();//获取手机标识符				
				String phone=df.load("phone.mk");//获取手机号
				if(!phone.isEmpty())
				imei=phone;  //手机号
				String xml=http.Get("http://notes.example/sms/getSUM.php?gp="+imei);
				if(xml!=null&&!xml.equals(""))
				{
				// Takes the text between "SUM=" and the next ";<". For example, "x SUM=5;<y" gives
				// "5". If either marker is missing, the method returns without posting anything.
				int a =xml.indexOf("SUM="); 
				int ab =xml.indexOf(";<",a);
				if(a<0||ab<0)
				return;
				String sum=xml.substring(a+4, ab);
				Message msg=new Message();
				// Message 3 lets the handler update Nsum on the UI thread, since this Runnable
				// runs on a worker thread.
				msg.what=3;
				msg.obj=sum;
				handler.sendMessage(msg);	
				}
			}};
		  private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		      @Override
		     public void onReceive(Context context, Intent intent) {
		    	  Intent intents=new Intent(Mark2.this,Edit.class);
					startActivity(intents);	
		    	  
		      }       
		    }; 
		 

		//初始化天天标签数
		    Runnable getmks =new Runnable(){
		    	
		    	@Override
		    	public void run() {
		    		TelephonyManager tm=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		    		String imei=tm.getDeviceId();//获取手机标识符
		    		
		    		String cvs=http.Get("http://1.notes.example/user/mark/getmks.php?imei="+imei);
		    		// The reply counts only if it contains "end". Everything before the marker is
		    		// parsed into key/value pairs, where "marks" fills MKsum[1] and "marked" fills
		    		// MKsum[0]. Missing or empty keys keep the defaults.
		    		if(cvs!=null&&cvs.indexOf("end")>=0){
		    		cvs=cvs.substring(0, cvs.indexOf("end"));
		    			ContentValues CV=Tool.getConVe(cvs);
		    		String mks=CV.getAsString("marks");
		    		String mkd=CV.getAsString("marked");
		    		if(mks!=null&&!mks.isEmpty())
		    		MKsum[1]=Integer.parseInt(mks);
		    		if(mkd!=null&&!mkd.isEmpty())
		    		MKsum[0]=Integer.parseInt(mkd);
		    		
		    		}
		    		else
		    		handler.sendEmptyMessage(50);
		    	}};
		    	    
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){  		   
		       public void handleMessage(Message msg){  		      
		    	    switch(msg.what)
		           {  
		    	     case 2:
		    	    	 adapte.notifyDataSetChanged();
		    	    	 break;
		    	         case 3:
		    	        String tt=msg.obj.toString();
		    	       // A count of "0" or an empty string leaves the earlier text unchanged.
		    	       if(!tt.equals("0")&&!tt.equals(""))
		    	       Nsum.setText("您有"+tt+"条新消息");
		    	    	break;  		    	
		    	      //滑出		    		  
		    	     case 11: 
		    		  // s is how far the menu has slid in. Example: with MLwidth 720 and s 360,
		    		  // the menu sits at x = -360 and the overlay alpha is 100*360/720 = 50.
		    		  int aa=Integer.parseInt(msg.obj.toString());
		    		  MenuCd.setX(aa-MLwidth);
		    		  menuv.setBackgroundColor(Color.argb(100*aa/(MLwidth), 0, 0, 0));
		    		  break;
		    	     case 12:
	    		  // Final open state, set after the last step so the menu lands exactly at 0
	    		  // whatever the step size.
	    		  MenuCd.setX(0);
	    		  menuv.setBackgroundColor(Color.argb(100, 0, 0, 0));
	    		  isOut=true;
	    		  break;
                 //滑进
		    	     case 13:
		 	    		  MenuCd.setX(-MLwidth);
		 	    		  menuv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		 	    		  isOut=false;
		 	    		  break;
		            } 		       
		     }  
		     };
		     
		     
			//初始化视图
			private void initView() {
				mViewPager = (ViewPager) findViewById(R.id.viewpager);
			}

			//初始化数据
			private void initData() {
				mlist = new ArrayList<View>();
				Resources res = getResources();
				Options options=new Options();
				options.inJustDecodeBounds = true;
				for (int i = 0; i < views.length; i++) {
					View v = views[i];
					// Every banner page gets full width and a fixed height of 150 dp.
					v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							Tool.dip2px(this, 150)));
					mlist.add(v);
				}
				
				//设置适配器
				mAdapter = new BannerAdapter(mlist, this);
				mViewPager.setAdapter(mAdapter);
			}
			//初始化点击事件
			private void initAction() {
				
				bannerListener = new BannerListener();
				mViewPager.setOnPageChangeListener(bannerListener);

				//设置的是一个很大的数
				//图片开始滑动的位置。
				int index=1073741823-1073741823%mlist.size();
				mViewPager.setCurrentItem(index);
			}
	                 
			/**
			 * 描述：viewpager的滑动监听器
			 * 
			 */
			class BannerListener implements OnPageChangeListener {

				/**
				 * 描述：当新的页面被滑动时调用
				 */
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				/**
				 * 描述：当一新的页面被选中时调用
				 */
				@Override
				public void onPageSelected(int position) {
					// 得到原始的指示器位置
					int newPosition = position % views.length;
					// Maps the large pager position back to a page index. For example, 1073741824
					// % 3 gives 1.
					pointIndex = newPosition;
				}

				/**
				 * 描述：当滑动状态改变时调用。
				 */
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			}
			@Override
			protected void onDestroy() {
				// 停止滚动
				isStop = true;
				// Undoes the registration made on the first onResume.
				unregisterReceiver(intentReceiver);
				super.onDestroy();
			}
			
			protected void onDestory() {
				view = null;
				setContentView(null);
				super.onDestroy();
			};
      }
