/*
 * Runs the app's start screen: it starts analytics and the push-message service, plays a two-part
 * swing animation with a sound, and, when a network is available, looks up the device location and
 * fetches weather for it. Control passes from onCreate to a GPSTask thread, which stores a
 * corrected position in the static LanmebexUtil fields and messages gpsHandler. gpsHandler builds
 * the request URL and, after 500 ms, starts a Task thread that fetches and dispatches the response
 * and then messages handler. handler either shows a network error, prompts for an update based on
 * Dispatcher's state code, or opens PaWeatherAct with weatherList. The back key shows an exit
 * dialog whose confirm ends the process.
 */
package com.lanmebex.weizhang.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.DeviceInit;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.Storage;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.GPSCorrect;
import com.lanmebex.weizhang.GPSData;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.pushMessage.ServiceManager;
import com.lanmebex.weizhang.update.DownLoadAct;
import com.lanmebex.weizhang.weather.PaWeatherAct;
import com.lanmebex.weizhang.weather.bean.WeatherBean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class KaijiAct extends Activity {

	private ProgressBar progress ;
	private TextView txt_search ;
	private ImageView smallPoint ;
	private ImageView bigPoint ;
	private MediaPlayer mediaPlayer ;
	
	/**
	 * Replaced, not filled, by Task on its worker thread with the list from Dispatcher; handler
	 * reads it only after the OK message that Task sends after that assignment, and until then it
	 * is empty.
	 */
	private ArrayList<WeatherBean> weatherList = new ArrayList<WeatherBean> () ;
	
	/**
	 * Dialog id passed to showDialog by the back key and matched in onCreateDialog.
	 */
	private final int EXIT = -1 ;
	
	/**
	 * Sent to handler. It is also passed to PaWeatherAct as the "params" extra.
	 */
	private final int OK = 20110324 ; 
	
	/**
	 * Same value as EXIT. This one is a message code for handler, and EXIT is a dialog id, so they
	 * never meet.
	 */
	private final int EXCEPTION = -1 ;
	
	
	private boolean isStop = false ;
	/**
	 * Both location fields are written from the GPSTask thread, not the main thread.
	 */
	private LocationManager mLocationManager ;  
	private Location mLocation;  
	
	//初始化
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState) ;
		MobclickAgent.update(this);
		DeviceInit.getDeviceId(this);
		ServiceManager manager = new ServiceManager(this);
		manager.setNotificationIcon(R.drawable.notification);
		manager.stopService();
		manager.startService();
		// Must run before swingBigPointOut, whose onAnimationStart calls play() on this player.
		initPlay();
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		this.setContentView(R.layout.kaiji_layout) ;
		// Called on every create, but it broadcasts the shortcut request only when the stored
		// launch flag is still true.
		this.setForlaunchShortcut();
		// The views can only be found after setContentView has inflated the layout; before that
		// findViewById returns null.
		progress = (ProgressBar) this.findViewById(R.id.myProgress_home) ;
		progress.setIndeterminate(true) ;
		txt_search = (TextView) this.findViewById(R.id.text_research) ;
		smallPoint = (ImageView)this.findViewById(R.id.small_point) ;
		bigPoint = (ImageView)this.findViewById(R.id.big_point) ;
		//检测网络
		if(checkNetwork()){
			// The location lookup runs off the main thread; any dialog it needs is posted back
			// with runOnUiThread.
			new Thread(new GPSTask()).start() ;
			// Both animations start together and each leg lasts 1000 ms, so the two points swing
			// out and back in step.
			swingBigPointOut() ; 	 
			swingSmallPointOut() ;	
		}
	}
	/**
	 * 第一个动画   
	 */
	private void swingBigPointOut(){
		// Swings 220 degrees about the view centre. setFillAfter holds it at 380 so swingBigPointBack starts
		// where this ends.
		RotateAnimation rotate = new RotateAnimation(160,380,Animation.RELATIVE_TO_SELF,
				0.5f,Animation.RELATIVE_TO_SELF,0.5f) ;
		rotate.setInterpolator(new AccelerateDecelerateInterpolator()) ;  
		rotate.setDuration(1000) ;  
		rotate.setFillAfter(true) ; 
		rotate.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				swingBigPointBack() ;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				play() ;
			}
			
		}) ;
		bigPoint.startAnimation(rotate) ;
	}
	/**
	 * 第一个动画的第二次移动 
	 */
	private void swingBigPointBack(){
		// Reverse leg. The progress bar and text appear only after both legs, about 2000 ms after
		// swingBigPointOut starts.
		RotateAnimation rotate = new RotateAnimation(380,160,Animation.RELATIVE_TO_SELF,
				0.5f,Animation.RELATIVE_TO_SELF,0.5f) ;
		rotate.setInterpolator(new AccelerateDecelerateInterpolator()) ;  
		rotate.setDuration(1000) ;  
		rotate.setFillAfter(true) ; 
		rotate.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				// The only caller of enableSearch, so the progress bar and text depend on the big
				// point's animation finishing.
				enableSearch() ;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		}) ;
		bigPoint.startAnimation(rotate) ;
	}
	/**
	 * 第二个动画 
	 */
	private void swingSmallPointOut(){
		// Runs alongside swingBigPointOut on the small point: 190 degrees out, then back in swingSmallPointBack, with no
		// follow-up action.
		RotateAnimation rotate = new RotateAnimation(130,320,Animation.RELATIVE_TO_SELF,
				0.5f,Animation.RELATIVE_TO_SELF,0.5f) ;
		rotate.setInterpolator(new AccelerateDecelerateInterpolator()) ;  
		rotate.setDuration(1000) ;  
		rotate.setFillAfter(true) ; 
		rotate.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
				swingSmallPointBack() ;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
		}) ;
		smallPoint.startAnimation(rotate) ;
	}
	/***
	 * 第二个动画的第二次移动   
	 */
	private void swingSmallPointBack(){
		// Last leg of the small point; with no listener attached, nothing follows it.
		RotateAnimation rotate = new RotateAnimation(320,130,Animation.RELATIVE_TO_SELF,
				0.5f,Animation.RELATIVE_TO_SELF,0.5f) ;
		rotate.setInterpolator(new AccelerateDecelerateInterpolator()) ;  
		rotate.setDuration(1000) ;  
		rotate.setFillAfter(true) ;  
		smallPoint.startAnimation(rotate) ;
	}
	/**
	 * 动画负责的声音 
	 */
	private void initPlay(){
		// On the first call mediaPlayer is null, so it is created from the raw start resource; on
		// later calls the existing player is stopped instead. After stop, a MediaPlayer needs
		// prepare before start can play again. Either exception is printed and the player is left
		// as it is.
		try {
			if(mediaPlayer != null){
				mediaPlayer.stop() ;
			}else{
				mediaPlayer = MediaPlayer.create(KaijiAct.this,R.raw.start) ;
			}
			mediaPlayer.prepare() ; 
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 播放动画声音
	 */
	private void play(){
		mediaPlayer.start() ;
	}
    
	/**
	 * 得到经纬度坐标
	 * @param location
	 */
	private void getLocation(Location location){  
		try{
			// With a null location nothing is written, and gpsHandler builds its request from
			// whatever the static coordinate fields already hold.
			if(location != null){
				// The stored position is the raw one minus the deltas from GPSCorrect: for example
				// latitude 31.2300 with a delta of 0.0020 is stored as 31.2280.
				GPSData gpsBean= GPSCorrect.getGPSData(KaijiAct.this, location.getLatitude(), location.getLongitude());
				LanmebexUtil.myLatitude=location.getLatitude()-gpsBean.getDeltalat();
				LanmebexUtil.myLongitude=location.getLongitude()-gpsBean.getDeltalong();
			}
		}catch(Exception e){e.printStackTrace();}
    }
	/**
	 * 得到最近一次的位置
	 * @param lm
	 */
    public Location getLastLocation(LocationManager lm){   
           // Runs on the GPSTask thread. It returns the GPS provider's last known fix, falls back
           // to the network provider, and returns null when neither has one.
           Location retLocation = null ;
           try{
        	       //LanmebexUtil.isGPSRequest为第一次登陆时取值，表示只请求用户一次GPS权限 
		           if(LanmebexUtil.isGPSRequest){     
		        	   // When both providers are off, the dialog is only posted; this method does
		        	   // not wait for it and goes on at once to query the providers.
		        	   if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) 
			        		   && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			        	   // 在主线程中显示对话框(本方法运行于GPSTask线程)
			        	   runOnUiThread(new Runnable() { public void run() {
			        	   new AlertDialog.Builder(KaijiAct.this).setTitle("提示消息").setMessage("要使用定位功能,必须先在'设置'中开启定位服务").setPositiveButton(
				        		   "设 置", new DialogInterface.OnClickListener() {
				        		       public void onClick(DialogInterface dialog, int whichButton) {
				        		    	 Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				                         intent.addCategory(Intent.CATEGORY_DEFAULT);
				                         KaijiAct.this.startActivity(intent);
				        		       }
				        		   }).setNegativeButton(
				        		   "取 消", new DialogInterface.OnClickListener() {
				        		       public void onClick(DialogInterface dialog, int whichButton) {
				        		    	   // Cancelling clears the flag, so later calls skip the
				        		    	   // prompt; choosing settings leaves the flag set.
				        		    	   LanmebexUtil.isGPSRequest=false;
				        		       }
				        		}).show();
			        	   }});
		                     }
           }
          }catch( Exception e){
        	   e.printStackTrace() ;
        	   // If the provider check throws, null is returned without querying any last known
        	   // location.
        	   return retLocation ;
           }
           try{
              // An exception from either provider query is swallowed and treated the same as no
              // fix.
              retLocation  = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
           }catch(Exception e){ }                          
          
           // The network provider is consulted only when GPS gives null.
           if(retLocation==null){
              try{
                 retLocation =  lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
              }catch(Exception e){
 	                 
              }                              
           }                               
         return retLocation ; 
    }
	/**
	 * 加载动画
	 */
	private void enableSearch(){
		progress.setVisibility(View.VISIBLE) ;
		txt_search.setVisibility(View.VISIBLE) ;
	}
	/**
	 * 检查网络状态 更多的时候是对WIFI和GPRS
	 */
	private boolean checkNetwork(){
		boolean flag = false;  
		ConnectivityManager mConnectivity = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		// A null from getActiveNetworkInfo means no active network and leaves flag false.
		if(mConnectivity.getActiveNetworkInfo()!=null){
			flag = mConnectivity.getActiveNetworkInfo().isAvailable();  
		}
		// The dialog is shown, but the method returns false at once, so onCreate skips all startup
		// work and this screen stays until the user taps the button.
		if(!flag){
			AlertDialog.Builder builder= new AlertDialog.Builder(this)
			.setTitle("提示消息")
			.setMessage("请打开您的GPS或者WIFI，谢谢")
			;
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The button opens the system wireless settings screen through an explicit
					// component name, then finishes this activity.
					Intent intent = new Intent("/") ;
					ComponentName cm = new ComponentName("com.android.settings","com.android.settings.WirelessSettings") ;
					intent.setComponent(cm) ;
					intent.setAction(Intent.ACTION_VIEW) ;
					KaijiAct.this.startActivity(intent);
					KaijiAct.this.finish() ;
				}
			}).create();
			builder.show() ;
		}
		return flag;  
	}
    /**
     * Sent by GPSTask once the location is stored; gpsHandler then sends the weather request.
     */
    public static final int GPS_OK=0x112;
    
    /**
     * 获取到经纬度后直接访问服务器获取天气信息
     */
	private Handler gpsHandler = new Handler(){		
		// The handler is created while the activity is constructed on the main thread, so
		// handleMessage runs there even though GPSTask sends from its worker thread.
		public void handleMessage(Message msg) {		
			switch(msg.what){			
			case GPS_OK:	
				String url = Configuration.API2_URL + "&lat=" 
				+ LanmebexUtil.myLatitude +"&lng=" + LanmebexUtil.myLongitude + "&compress=" + "&args=" ;
				
				String urlData ;
				// Both coordinates exactly 0.0 is taken as no fix: type 1 and cityid 1 are sent.
				// Any other pair sends type 0 with an empty cityid.
				if(LanmebexUtil.myLatitude ==0.0 && LanmebexUtil.myLongitude==0.0){
					urlData = URLEncoder.encode("<il><i n='pa_weather' v='2.1'><type>" + 1
							+ "</type><lat>" + LanmebexUtil.myLatitude + "</lat><lng>" + LanmebexUtil.myLongitude
							+ "</lng><cityid>" +1 + "</cityid></i></il>");
				}else{
					// The one-argument URLEncoder.encode uses the platform default charset.
					urlData = URLEncoder.encode("<il><i n='pa_weather' v='2.1'><type>" + 0
							+ "</type><lat>" + LanmebexUtil.myLatitude + "</lat><lng>" + LanmebexUtil.myLongitude
							+ "</lng><cityid>" +"" + "</cityid></i></il>");
				}
				// The encoded XML goes straight after args=, which is the last parameter in url.
				final String finalUrl = url + urlData ;
				// After 500 ms the fetch runs on its own Task thread, not on the main thread. Success
				// and failure both end as a message to handler.
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						new Task(finalUrl).start() ;
					}
				}, 500);
				break;			
			}			
			}	
	};
	/**
	 * Fetches a given path and reports OK or EXCEPTION to handler; gpsHandler starts it for the
	 * weather request.
	 */
	private class Task extends Thread{
		
		/**
		 * Always replaced by the constructor argument before run uses it.
		 */
		private String path = "" ;
		
		
		public Task(String path){
			this.path = path ;
		}
		
		@Override
		public void run(){
			try{
				// The fetched text is handed to Dispatcher. The weather list is then read from
				// Dispatcher.paWeatherHandler, and handler later reads the update state from
				// Dispatcher.stateBeanV2Handler.
				Dispatcher.sendToDifHandler(LanmebexUtil.getContent(path), KaijiAct.this);
				weatherList = Dispatcher.paWeatherHandler.getWeatherList() ;
			    handler.sendEmptyMessage(OK) ;  
			}catch(Exception e){

				// Any exception from the fetch, the dispatch or the list read ends here, so the
				// user sees the network error dialog.
				handler.sendEmptyMessage(EXCEPTION) ;  
			}
	   }
	}
	
	 /**
	  * Created on the main thread like gpsHandler; it acts only on OK and EXCEPTION, and Task
	  * sends exactly one of the two.
	  */
	 private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EXCEPTION:
					new AlertDialog.Builder(KaijiAct.this).setTitle("提示").setMessage("网络出现异常，请稍后再试，谢谢")
					       .setPositiveButton("确定", new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Confirming the error dialog ends the whole process, not just
									// this activity.
									System.exit(0) ;
								}
					       }).show() ; 
					break;
				case OK:
					// A null or empty code skips all update checks and goes straight to
					// PaWeatherAct with the list.
					if ((Dispatcher.stateBeanV2Handler.code == null)
							|| (Dispatcher.stateBeanV2Handler.code.equals(""))) {
						Intent intent = new Intent(KaijiAct.this, PaWeatherAct.class);
						intent.putExtra("array_Weather", weatherList);
						intent.putExtra("params", OK);
						startActivity(intent);
						KaijiAct.this.finish();
					} else {
						// Code "1" is a forced update. The only button confirms, and cancelling
						// the dialog, for example with back, exits the process.
						if ("1".equals(Dispatcher.stateBeanV2Handler.code)) {
						   AlertDialog forceDialog = new AlertDialog.Builder(KaijiAct.this)
							            .setMessage(getString(R.string.is_force_update_to_new_version))
							            .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface argDialog, int argWhich) {
										      Intent intent = new Intent(KaijiAct.this, DownLoadAct.class);
										      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										      // With no state bean, confirming only finishes this
										      // activity without opening DownLoadAct.
										      if (Dispatcher.stateBeanV2Handler.getStateBean() != null) {
										  	       intent.putExtra("URL", Dispatcher.stateBeanV2Handler.getStateBean().getUrl());
											       intent.putExtra("MD5", Dispatcher.stateBeanV2Handler.getStateBean().getMd5sum());
											       startActivity(intent);
										      }
											   KaijiAct.this.finish();
										   }
							   }).create();
								forceDialog.show();
								forceDialog
									.setOnCancelListener(new DialogInterface.OnCancelListener() {
									public void onCancel(DialogInterface arg0) {
										System.exit(0);
										}
									});
						} else if ("2".equals(Dispatcher.stateBeanV2Handler.code)
								&& LanmebexUtil.isFirstTimeUpdate) {
							AlertDialog updateDialog = new AlertDialog.Builder( KaijiAct.this)
								                 .setMessage(getString(R.string.is_update_to_new_version))
												 .setPositiveButton("确 定", new DialogInterface.OnClickListener() {
												 public void onClick(DialogInterface argDialog, int argWhich) {
												     Intent intent = new Intent(KaijiAct.this, DownLoadAct.class);
												     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												     intent.putExtra("URL", Dispatcher.stateBeanV2Handler.getStateBean().getUrl());
												     intent.putExtra("MD5", Dispatcher.stateBeanV2Handler.getStateBean().getMd5sum());
													 startActivity(intent);
													 KaijiAct.this.finish();
												  }
									}).setNegativeButton("跳 过", new DialogInterface.OnClickListener() {
											  public void onClick(DialogInterface argDialog, int argWhich) {
												  // 不更新
												   LanmebexUtil.isFirstTimeUpdate = false;
												   Intent intent = new Intent(KaijiAct.this,PaWeatherAct.class);
												   intent.putExtra("array_Weather", weatherList);
												   intent.putExtra("params", OK);
												   startActivity(intent);
												   KaijiAct.this.finish();
											   }
									   }).create();
							updateDialog.show();
							updateDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
									 public void onCancel(DialogInterface arg0) {
										Intent intent = new Intent(KaijiAct.this,PaWeatherAct.class);
										intent.putExtra("array_Weather", weatherList);
										intent.putExtra("params", OK);
										startActivity(intent);
										KaijiAct.this.finish();
									}
									 });
						}
						// Code "0" means no update is needed; an optional update ("2") that was
						// already skipped goes on the same way.
						if ("0".equals(Dispatcher.stateBeanV2Handler.code)
								|| ("2".equals(Dispatcher.stateBeanV2Handler.code) && !LanmebexUtil.isFirstTimeUpdate)) {
							Intent intent = new Intent(KaijiAct.this,PaWeatherAct.class);
							intent.putExtra("array_Weather", weatherList);
							intent.putExtra("params", OK);
							startActivity(intent);
							KaijiAct.this.finish();
						}
					}
					break;
				default:
					break;
				}
			}
	 };
	@Override
	protected void onDestroy() {
		isStop = true ;
		if (mediaPlayer != null) {
			// release frees the player's native resources once the activity is gone.
			mediaPlayer.release() ;
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the back key's down event replaces normal back handling with the exit dialog;
		// other keys go through as usual.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			showDialog( EXIT ) ; 
			return true ;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs from showDialog are cached by id, so the exit dialog is built once; any
		// other id gets null.
		Dialog dialog = null ;
		switch(id){
		case EXIT:
			dialog = new AlertDialog.Builder(this)
			.setTitle("提示消息")
			.setMessage("您确定要退出平安随行行车助手版？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming ends the whole process rather than just finishing this activity.
					System.exit(0) ;
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create() ;
			break ;
		}
		return dialog ;
	}
	//第一次装好的时候，快视桌面自动创建快捷方式，以后就不会再创建 
	private void setForlaunchShortcut(){
		// The default of true makes a missing preference count as a first launch.
		// Storage.saveBoolean is called with false before the broadcast, so the request is not
		// repeated on later launches.
		boolean isLaunched = getSharedPreferences("XingcheZhushou_Launch",MODE_PRIVATE).getBoolean("isLaunched", true) ;
		if(isLaunched){
			Storage.saveBoolean(this, "XingcheZhushou_Launch", "isLaunched", false) ;
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式的名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			// 不允许重复创建
			shortcut.putExtra("duplicate", false);
			// 快捷方式的图标
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// The shortcut's intent launches this same class, found by its runtime name.
			String className = getClass().getName(); 
			intent.setClassName(this, className);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			sendBroadcast(shortcut);   // 发送广播(用来创建快捷方式) 
		}
	}
	/**
	 * 友盟的页面统计 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the onResume call, so each visit to this screen is reported as a matched
		// resume and pause.
		MobclickAgent.onPause(this);
	}
	/**
	 * Started once per create on a plain Thread.
	 */
	private class GPSTask implements Runnable{
		@Override
		public void run() {
			try{
				mLocationManager = ( LocationManager )getSystemService(Context.LOCATION_SERVICE);  
				mLocation = getLastLocation(mLocationManager); 
				getLocation(mLocation);  
				// GPS_OK is sent even when no location was found, so the weather request still
				// goes out; only an exception before this line stops it, and then nothing further
				// happens on this screen.
				gpsHandler.sendEmptyMessage(GPS_OK);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
