/*
 * Shows this device's average fuel use as text and as a dial needle, along with the total fuel and
 * total mileage. On opening it starts a background Task that queries those values through the API2
 * URL. Saving a refuel record runs another Task, which sends the add item first and then queries
 * again. Results come back as Handler messages on the UI thread. The bottom bar switches to the
 * other tabs by starting their activity and finishing this one.
 */
package com.lanmebex.weizhang.assistant.comsumption;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.DeviceInit;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;
import com.lanmebex.weizhang.callforpresent.CallForPresentAct;
import com.lanmebex.weizhang.lastactivities.LastActiveAct;
import com.lanmebex.weizhang.weather.PaWeatherAct;

import java.net.URLEncoder;

/**
 * 计算油耗：本机的平均油耗(表盘指针)、总油量和总里程，可添加加油记录
 */
public class ConsumptionQueryAct extends Activity {
	/**
	 * Message codes for handler. OK and EXCEPTION only need to differ from each other.
	 */
	private final int OK = 20110324;
	private final int EXCEPTION = -1;
	/**
	 * The dialog id that onCreateDialog answers; back-key presses show it.
	 */
	public static final int EXIT = -1;
	// 表盘的最大油耗(升/百公里)和指针的转角范围
	public static final float MAX_AVG = 20f;
	/**
	 * The needle's sweep in degrees, centred on the dial's middle.
	 */
	public static final float DIAL_ANGLE = 240f;

	private TextView avgView;
	private TextView totalOilView;
	private TextView totalMileageView;
	private ImageView oilPoint;
	private String deviceId = "";

	private ImageButton washIndexBtn;
	private ImageButton searchBrBtn;
	private ImageButton countOilBtn;
	private ImageButton callForPresentBtn;
	private ImageButton lastActiveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "计算油耗");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.consumption_query);
		((TextView) findViewById(R.id.topTitile)).setText("计算油耗");
		findViewById(R.id.backBtn).setVisibility(View.GONE);
		avgView = (TextView) findViewById(R.id.avg_consumption);
		totalOilView = (TextView) findViewById(R.id.total_consumption);
		totalMileageView = (TextView) findViewById(R.id.total_mileage);
		oilPoint = (ImageView) findViewById(R.id.oil_point);
		// Must be set before the Task below starts, because every request includes it.
		deviceId = DeviceInit.getDeviceId(this);
		initMenuBar();
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRefuelDialog();
			}
		});
		// A null item means query only; nothing is added.
		new Thread(new Task(null)).start();
	}

	/**
	 * 加油记录对话框：油量、里程表读数、总价，都填写后才提交
	 */
	private void showRefuelDialog() {
		// The layout is inflated once per dialog, so the click handler reads this dialog's fields.
		final View refuel = LayoutInflater.from(this).inflate(R.layout.refuel, null);
		new AlertDialog.Builder(this).setTitle("添加加油记录").setView(refuel)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String oil = ((EditText) refuel.findViewById(R.id.edit_oil)).getText().toString().trim();
						String odometer = ((EditText) refuel.findViewById(R.id.edit_mileage)).getText().toString().trim();
						String price = ((EditText) refuel.findViewById(R.id.edit_sum_price)).getText().toString().trim();
						// An empty field stops the save with a toast, and no request is sent. The
						// trimmed text is otherwise passed on unchanged.
						if (oil.equals("") || odometer.equals("") || price.equals("")) {
							Toast.makeText(ConsumptionQueryAct.this, "请填写完整的加油记录", Toast.LENGTH_SHORT).show();
							return;
						}
						// One pa_add_fuel_consumption_record item built from the three entries.
						// The Task sends it and then refreshes the totals.
						new Thread(new Task("<i n='pa_add_fuel_consumption_record' v='2.1'><deviceid>" + deviceId
								+ "</deviceid><oil>" + oil + "</oil><odometer>" + odometer
								+ "</odometer><price>" + price + "</price></i>")).start();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * API2_URL already ends in a query string, so parameters are appended with "&". The last known
	 * position goes in as lat/lng, and the items are wrapped in <il> and URL-encoded into args.
	 * Example: items "<i .../>" become args=%3Cil%3E... .
	 */
	private String getUrl(String items) {
		return Configuration.API2_URL + "&lat=" + LanmebexUtil.myLatitude + "&lng=" + LanmebexUtil.myLongitude
				+ "&deviceid=" + deviceId + "&args=" + URLEncoder.encode("<il>" + items + "</il>");
	}

	/**
	 * 先提交加油记录(如有)，再查询平均油耗和总计
	 */
	private class Task implements Runnable {
		/**
		 * Null means only the totals are queried.
		 */
		private String addItem;

		public Task(String addItem) {
			this.addItem = addItem;
		}

		/**
		 * Runs off the UI thread. Both requests are sent in order on this thread, so the query
		 * starts only after the add response has been handled.
		 */
		public void run() {
			try {
				if (addItem != null) {
					// The add response goes through Dispatcher, but nothing from it is read here.
					Dispatcher.sendToDifHandler(LanmebexUtil.getContent(getUrl(addItem)), ConsumptionQueryAct.this);
				}
				String device = "<deviceid>" + deviceId + "</deviceid>";
				// Two items go in one request, so one response carries both the average and the
				// totals.
				Dispatcher.sendToDifHandler(LanmebexUtil.getContent(getUrl(
						"<i n='pa_average_petrol_wear_query' v='2.1'>" + device + "</i>"
						+ "<i n='pa_total_fuel_consumption' v='2.1'>" + device + "</i>")), ConsumptionQueryAct.this);
				// Reads the values Dispatcher's handler fields hold after the call above. Sending
				// them through handler moves the view updates onto the UI thread.
				handler.obtainMessage(OK, new String[] { Dispatcher.lookUpHandler.avg,
						Dispatcher.totalFuelHandler.oil, Dispatcher.totalFuelHandler.mileage }).sendToTarget();
			} catch (Exception e) {
				// Any failure in either request, or in dispatching the response, shows only the
				// error text.
				handler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed, so it delivers its messages on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				String[] values = (String[]) msg.obj;
				float avg = Float.parseFloat(values[0]);
				avgView.setText(values[0] + " 升/百公里");
				totalOilView.setText(values[1] + " 升");
				totalMileageView.setText(values[2] + " 公里");
				// 指针从表盘左端起，按平均油耗转动
				oilPoint.setRotation(Math.min(avg, MAX_AVG) / MAX_AVG * DIAL_ANGLE - DIAL_ANGLE / 2);
				break;
			case EXCEPTION:
				avgView.setText(getString(R.string.err_load_data));
				break;
			}
		}
	};

	/**
	 * Clears every tab's background so that only the one set afterwards looks selected.
	 */
	private void initBtn() {
		washIndexBtn.setBackgroundDrawable(null);
		searchBrBtn.setBackgroundDrawable(null);
		countOilBtn.setBackgroundDrawable(null);
		callForPresentBtn.setBackgroundDrawable(null);
		lastActiveBtn.setBackgroundDrawable(null);
	}

	private void initMenuBar() {
		washIndexBtn = (ImageButton) findViewById(R.id.wash_index);
		searchBrBtn = (ImageButton) findViewById(R.id.search_br);
		countOilBtn = (ImageButton) findViewById(R.id.count_oil);
		callForPresentBtn = (ImageButton) findViewById(R.id.call_for_present_btn);
		lastActiveBtn = (ImageButton) findViewById(R.id.last_active_btn);
		initBtn();
		// This screen's own tab is marked selected and gets no listener.
		countOilBtn.setBackgroundResource(R.drawable.bottom_selected);
		washIndexBtn.setOnClickListener(new TabListener(washIndexBtn, PaWeatherAct.class));
		searchBrBtn.setOnClickListener(new TabListener(searchBrBtn, ViolationQueryAct.class));
		callForPresentBtn.setOnClickListener(new TabListener(callForPresentBtn, CallForPresentAct.class));
		lastActiveBtn.setOnClickListener(new TabListener(lastActiveBtn, LastActiveAct.class));
	}

	/**
	 * 底部导航：转交天气数据和params，打开对应的页面并关闭本页
	 */
	private class TabListener implements View.OnClickListener {
		private ImageButton button;
		private Class<?> cls;

		public TabListener(ImageButton button, Class<?> cls) {
			this.button = button;
			this.cls = cls;
		}

		@Override
		public void onClick(View v) {
			button.setBackgroundResource(R.drawable.bottom_selected);
			Intent i = new Intent(ConsumptionQueryAct.this, cls);
			i.putExtra("array_Weather", getIntent().getSerializableExtra("array_Weather"));
			// -1 is passed on when this activity got no params extra.
			i.putExtra("params", getIntent().getIntExtra("params", -1));
			startActivity(i);
			finish();
		}
	}

	/**
	 * Any other id yields no dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != EXIT) {
			return null;
		}
		return new AlertDialog.Builder(this).setTitle("提示消息")
				.setMessage("您确定要退出平安随行行车助手版吗？")
				.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process, not just this activity.
						System.exit(0);
					}
				}).setNegativeButton("取 消", null).create();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the back-key press shows the exit confirmation instead of closing the
		// activity; the key release still goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog(EXIT);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below; both are called on every resume/pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
