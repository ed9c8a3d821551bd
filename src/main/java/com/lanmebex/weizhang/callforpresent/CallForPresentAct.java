/*
 * Shows a gift-for-calling screen and keeps its text cached between launches. onCreate starts a
 * worker thread that builds an API URL from the current latitude, longitude and an XML argument,
 * fetches and parses the reply through Dispatcher, then posts OK or EXCEPTION to searchHandler on
 * the main thread. On OK the handler shows the first gift's title and description, keeps its phone
 * number, and saves all three under "XingcheZhushou_Launch" so later launches can show them at
 * once. Tapping the present text dials that number, the bottom bar swaps to sibling screens, and
 * the back key asks before ending the process.
 */
package com.lanmebex.weizhang.callforpresent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.Storage;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.comsumption.ConsumptionQueryAct;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;
import com.lanmebex.weizhang.callforpresent.bean.PresentGifts;
import com.lanmebex.weizhang.lastactivities.LastActiveAct;
import com.lanmebex.weizhang.pushMessage.NotificationSettingsActivity;
import com.lanmebex.weizhang.weather.PaWeatherAct;

import java.net.URLEncoder;

public class CallForPresentAct extends Activity {
	// 成功标志
	private final int OK = 20110324;
	// 异常标志
	private final int EXCEPTION = -1;
	/**
	 * Dialog id passed to showDialog by dispatchKeyEvent and matched in onCreateDialog.
	 */
	public static final int EXIT = -1;
	// SharedPreferences的Key
	public static final String CALL_FOR_PRESENT = "call_for_present_";
	// 内容
	private String title = "";
	private String content = "";
	/**
	 * Filled from the cache by isFirstLaunched and later by searchHandler, both on the main
	 * thread; the call listener reads it at click time, so it always uses the latest value.
	 */
	private String phone_number = "";
	private TextView titleView;
	private TextView contentView;
	private TextView txt_present;
	// 底部导航按钮
	private ImageButton washIndexBtn;
	private ImageButton countOilBtn;
	private ImageButton searchBrBtn;
	private ImageButton callForPresentBtn;
	private ImageButton lastActiveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "来电有礼");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_for_present);
		// 初始化状态
		new Thread(new SearchTask()).start();
		initView();
	}

	private void initView() {
		initMenuBar();
		titleView = (TextView) findViewById(R.id.topTitile);
		contentView = (TextView) findViewById(R.id.text_present_name);
		txt_present = (TextView) findViewById(R.id.btn_call_for_present);
		// isFirstLaunched also loads the cached phone number, so calling works before the network
		// reply arrives.
		if (isFirstLaunched()) {
			titleView.setText("数据加载中...");
			contentView.setText("数据加载中...");
		} else {
			titleView.setText(Storage.getString(CallForPresentAct.this,
					"XingcheZhushou_Launch", "call_for_present_title"));
			contentView.setText(Storage.getString(CallForPresentAct.this,
					"XingcheZhushou_Launch", "call_for_present_content"));
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The synthetic back press goes through dispatchKeyEvent, which opens the exit
				// dialog; the button itself is hidden below.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});

		backBtn.setVisibility(View.GONE);
	}

	/**
	 * Replaced by the worker thread with the parser's result and read by searchHandler only after
	 * the OK message.
	 */
	private PresentGifts presentGifts = new PresentGifts();

	/**
	 * Clears the highlight on all five bottom buttons; initMenuBar then marks this screen's button
	 * as selected.
	 */
	private void initBtn() {
		washIndexBtn.setBackgroundDrawable(null);
		searchBrBtn.setBackgroundDrawable(null);
		countOilBtn.setBackgroundDrawable(null);
		callForPresentBtn.setBackgroundDrawable(null);
		lastActiveBtn.setBackgroundDrawable(null);
	}

	// 初始化菜单条
	private void initMenuBar() {
		washIndexBtn = (ImageButton) findViewById(R.id.wash_index);
		countOilBtn = (ImageButton) findViewById(R.id.count_oil);
		searchBrBtn = (ImageButton) findViewById(R.id.search_br);
		callForPresentBtn = (ImageButton) findViewById(R.id.call_for_present_btn);
		lastActiveBtn = (ImageButton) findViewById(R.id.last_active_btn);
		initBtn();
		callForPresentBtn
				.setBackgroundResource(R.drawable.bottom_selected);
		// Each bar listener highlights its button, forwards the "array_Weather" and "params"
		// extras this screen received (params defaults to -1), starts the target screen and
		// finishes this one, so only one bar screen stays on the stack.
		washIndexBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				washIndexBtn
						.setBackgroundResource(R.drawable.bottom_selected);
				// 天气数据
				Intent i = new Intent();
				i.setClass(CallForPresentAct.this,
						PaWeatherAct.class);
				i.putExtra("array_Weather", getIntent().getExtras()
						.getSerializable("array_Weather"));
				i.putExtra("params",
						getIntent().getIntExtra("params", -1));
				startActivity(i);
				CallForPresentAct.this.finish();
			}
		});

		searchBrBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBrBtn
						.setBackgroundResource(R.drawable.bottom_selected);
				// 天气数据
				Intent i = new Intent();
				i.setClass(CallForPresentAct.this,
						ViolationQueryAct.class);
				 i.putExtra("array_Weather", getIntent().getExtras()
				 .getSerializable("array_Weather"));
				 i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				CallForPresentAct.this.finish();
			}
		});
		countOilBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countOilBtn.setBackgroundResource(R.drawable.bottom_selected);
				// 天气数据
				Intent i = new Intent();
				i.setClass(CallForPresentAct.this,
						ConsumptionQueryAct.class);
				 i.putExtra("array_Weather", getIntent().getExtras()
				 .getSerializable("array_Weather"));
				 i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				CallForPresentAct.this.finish();
			}
		});
		lastActiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastActiveBtn.setBackgroundResource(R.drawable.bottom_selected);
				// 最新优惠活动
				Intent i = new Intent();
				i.setClass(CallForPresentAct.this,
						LastActiveAct.class);
				 i.putExtra("array_Weather", getIntent().getExtras()
				 .getSerializable("array_Weather"));
				 i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				CallForPresentAct.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Registered on every resume; an empty or null number makes the tap do nothing.
		txt_present.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != phone_number && !phone_number.equals("")) {
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone_number));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case EXIT:
			dialog = new AlertDialog.Builder(this).setTitle("提示消息")
					.setMessage("您确定要退出平安随行行车助手版吗？")
					.setPositiveButton("确 定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Ends the whole process, not just this activity.
									System.exit(0);
								}
							})
					.setNegativeButton("取 消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	public boolean isFirstLaunched() {
		title = Storage.getString(this, "XingcheZhushou_Launch",
				"call_for_present_title");
		content = Storage.getString(this, "XingcheZhushou_Launch",
				"call_for_present_content");
		phone_number = Storage.getString(this, "XingcheZhushou_Launch",
				"call_for_present_phone");
		// True when either cached title or content is empty; for example a cached title "A" with
		// content "" still counts as a first launch and shows the loading placeholders.
		return (title.equals("") || title == null)
				|| (content.equals("") || content == null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down is consumed, so one back press opens the dialog once; the key-up falls
		// through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog(EXIT);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private class SearchTask implements Runnable {
		@Override
		public void run() {
			try {
				// The XML request is URL-encoded by getUrl before being appended as the args
				// parameter.
				String url = getUrl("<il><i n='pa_helpdriver_call_gift' v='2.3'></i></il>");
				// Dispatcher parses the fetched content and fills its callForPresentParser, which
				// is read right after; any failure here, network or parsing, posts EXCEPTION
				// instead.
				Dispatcher.sendToDifHandler(
						LanmebexUtil.getContent(url), CallForPresentAct.this);
				presentGifts = Dispatcher.callForPresentParser
						.getPresentGifts();
				searchHandler.sendEmptyMessage(OK);
			} catch (Exception e) {
				e.printStackTrace();
				searchHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	private String getUrl(String xmlStr) {
		StringBuffer sb = new StringBuffer();
		// Parameters are joined with '&' directly after Configuration.API2_URL; the coordinates
		// come from LanmebexUtil's static fields as they stand when the thread runs.
		sb.append(Configuration.API2_URL).append("&lat=")
				.append(LanmebexUtil.myLatitude).append("&lng=")
				.append(LanmebexUtil.myLongitude).append("&args=")
				.append(URLEncoder.encode(xmlStr));
		return sb.toString();
	}

	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// get(0) throws when the gift list is empty; the catch then skips every update and
				// save, leaving the cached or placeholder text.
				try {
					if (null != presentGifts) {
						titleView
								.setText(presentGifts
										.getBean().get(0).getT());
						contentView.setText(presentGifts
								.getBean().get(0).getD());
						
						phone_number = presentGifts.getBean().get(0).getP();
						// Caching the title, content and number lets isFirstLaunched return false
						// next time and initView show them without waiting for the network.
						Storage.saveString(CallForPresentAct.this,
								"XingcheZhushou_Launch",
								"call_for_present_title", presentGifts
										.getBean().get(0).getT());
						Storage.saveString(CallForPresentAct.this,
								"XingcheZhushou_Launch",
								"call_for_present_content", presentGifts
										.getBean().get(0).getD());
						Storage.saveString(CallForPresentAct.this,
								"XingcheZhushou_Launch",
								"call_for_present_phone", phone_number);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A single settings item whose id, Menu.FIRST, is matched in onOptionsItemSelected to open
		// NotificationSettingsActivity.
		menu.add(0, Menu.FIRST, 0, "设置");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(CallForPresentAct.this,
					NotificationSettingsActivity.class);
			CallForPresentAct.this.startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
