/*
 * Shows a three-day weather and car-wash forecast, taken either from a list handed over in the
 * launching intent or fetched on a worker thread. The fetch uses an XML request built from the
 * stored coordinates or a chosen city id. The Task thread stores the parsed list in the static
 * weatherList and posts OK or EXCEPTION to the main-thread handler. The handler calls init() to
 * swap from the loading layout to the forecast layout, bind every view and fill the days. Tabs
 * switch between day panels, the header button picks a city through CitiesAct and refetches, and
 * bottom buttons open sibling screens, passing the list and params along so returning here needs
 * no new fetch.
 */
package com.lanmebex.weizhang.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.CitiesConst;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.WeatherDispatch;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.comsumption.ConsumptionQueryAct;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;
import com.lanmebex.weizhang.callforpresent.CallForPresentAct;
import com.lanmebex.weizhang.city.CitiesAct;
import com.lanmebex.weizhang.lastactivities.LastActiveAct;
import com.lanmebex.weizhang.pushMessage.NotificationSettingsActivity;
import com.lanmebex.weizhang.weather.bean.WeatherBean;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PaWeatherAct extends Activity {
	/**
	 * Static, so it outlives this activity instance and is shared by any later one. The Task
	 * thread writes it before posting OK, and the main thread reads it after that message arrives.
	 * The tab click handlers check its size to keep get() within range.
	 */
	private static ArrayList<WeatherBean> weatherList = new ArrayList<WeatherBean>();
	private Context mContext;

	// 日期Text
	private TextView firstDate;
	private TextView secondDate;
	private TextView thirdDate;
	// 日期内容部分
	// 第1天
	private TextView cityName;
	private TextView weatherTemperF;
	private TextView weatherDescF;
	private TextView weatherWindF;
	private ImageView weatherImageF;
	private ImageView weatherImageFF;
	private ImageView weatherImageFFF;
	private ImageView weatherImageFFFF;
	private TextView washTitleF;
	private TextView washReasonF;
	// 第2天
	private TextView weatherTemperS;
	private TextView weatherDescS;
	private TextView weatherWindS;
	private ImageView weatherImageS;
	private ImageView weatherImageSS;
	private ImageView weatherImageSSS;
	private ImageView weatherImageSSSS;
	private TextView washTitleS;
	private TextView washReasonS;
	// 第3天
	private TextView weatherTemperT;
	private TextView weatherDescT;
	private TextView weatherWindT;
	private ImageView weatherImageT;
	private ImageView weatherImageTT;
	private ImageView weatherImageTTT;
	private ImageView weatherImageTTTT;
	private TextView washTitleT;
	private TextView washReasonT;

	private TextView washSuggestF;
	private TextView washSuggestS;
	private TextView washSuggestT;

	// 切换开关
	private boolean isFirst = false;
	/**
	 * Together with isFirst, these mark the day tab last tapped. A tap replays that day's icons
	 * only when its own flag is false, then clears all three via initBoolean() and sets its own.
	 */
	private boolean isSecond = false;
	private boolean isThird = false;

	private RelativeLayout first_btn;
	private RelativeLayout second_btn;
	private RelativeLayout third_btn;
	private RelativeLayout first_day;
	private RelativeLayout second_day;
	private RelativeLayout third_day;

	// 底部按钮
	private ImageButton searchBrBtn;
	private ImageButton countOilBtn;
	private ImageButton callForPresentBtn;
	private ImageButton lastActiveBtn;
	private ImageButton washIndexBtn;

	// 头部按钮
	private TextView cityNameF;
	private TextView cityNameS;
	private TextView cityNameT;
	private ImageButton backBtn;
	private ImageButton homeBtn;

	/**
	 * Message code for a finished fetch. It is also stored in params, so a screen that passes
	 * params back makes onCreate post OK and redraw from the handed-over list.
	 */
	private final int OK = 20110324;
	/**
	 * Message code for a failed fetch. It equals -1, the default onCreate uses when no params
	 * extra is present, so such a launch shows the error toast over an empty forecast layout.
	 */
	private final int EXCEPTION = -1;

	/**
	 * Dialog id for the exit confirmation built in onCreateDialog; it shares the value -1 with
	 * EXCEPTION, but one is a dialog id and the other a message code.
	 */
	private final int EXIT = -1;
	private AlertDialog dialog;

	private double my_latitude = 0, my_longitude = 0;

	// onActivityResult
	public static final int CITY_FORESULT = 20110325;

	/**
	 * Message code posted on launch when a list is handed over, and forwarded to sibling screens
	 * with the list; set to OK after each successful load.
	 */
	private int params;

	/**
	 * Shows the loading layout first; the forecast layout appears only once the handler or the
	 * dialog's switch button calls init().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.onEvent(this, "洗车指数");

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.weather_before);

		mContext = this;
		// 获取到是第一次,并且经纬度=0,弹出对话框.
		if (LanmebexUtil.myLatitude == 0 && LanmebexUtil.myLongitude == 0
				&& LanmebexUtil.isFirstTimeWeather) {
			// With no coordinates on the first visit, the user is asked to pick a city. Declining
			// or cancelling fetches with type 1 and cityid 1. Switching opens CitiesAct and calls
			// init() at once, so the name views are bound before onActivityResult writes to them.
			dialog = new AlertDialog.Builder(PaWeatherAct.this).setTitle("提示消息")
					.setMessage("没有获取到您的位置，请手动切换城市").setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cleared in every branch, so later launches skip this prompt.
									LanmebexUtil.isFirstTimeWeather = false;
									// The lat and lng query parameters carry the stored values,
									// both 0 here, while the encoded args hard-code 0 and cityid 1
									// with type 1.
									String url = Configuration.API2_URL
											+ "&lat="
											+ LanmebexUtil.myLatitude
											+ "&lng="
											+ LanmebexUtil.myLongitude
											+ "&compress=&args="
											+ URLEncoder
													.encode("<il><i n='pa_weather' v='2.1'><type>1</type><lat>0"
															+ "</lat><lng>0"
															+ "</lng><cityid>1</cityid></i></il>");
									
									work(url);
								}
							}).setPositiveButton("切换",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									LanmebexUtil.isFirstTimeWeather = false;
									Intent i = new Intent();
									i.setClass(PaWeatherAct.this,
											CitiesAct.class);
									i.putExtra("type",
											CitiesConst.paWeatherCity);
									startActivityForResult(i, CITY_FORESULT);
									init();
								}
							}).create();

			dialog.show();
			// 取消对话框时按默认城市获取
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// Cancelling by back key or outside touch is not a button click, so it needs
					// its own listener to send the same default request as the negative button.
					String url = Configuration.API2_URL + "&lat="
							+ LanmebexUtil.myLatitude + "&lng="
							+ LanmebexUtil.myLongitude + "&compress=&args="
							+ URLEncoder
									.encode("<il><i n='pa_weather' v='2.1'><type>1</type><lat>0"
											+ "</lat><lng>0"
											+ "</lng><cityid>1</cityid></i></il>");
					work(url);
				}
			});

		}

		try {
			// getExtras() returns null when the intent has no extras, so this throws and the catch
			// branch fetches from the network. A missing or empty list is sent there too.
			if (((ArrayList<WeatherBean>) this.getIntent().getExtras()
					.getSerializable("array_Weather")) != null
					&& ((ArrayList<WeatherBean>) this.getIntent().getExtras()
							.getSerializable("array_Weather")).size() > 0) {
				weatherList = (ArrayList<WeatherBean>) this.getIntent()
						.getExtras().getSerializable("array_Weather");
				// A missing params extra yields -1, which matches EXCEPTION; OK redraws the
				// handed-over list; any other value falls to the handler's default and leaves the
				// loading layout in place.
				params = getIntent().getIntExtra("params", -1);
				handler.sendEmptyMessage(params);
			} else {
				throw new IllegalStateException("no weather list");
			}
		} catch (Exception e) {
			String url = Configuration.API2_URL + "&lat="
					+ LanmebexUtil.myLatitude + "&lng="
					+ LanmebexUtil.myLongitude + "&compress=&args=";
			String temp = "";
			// 经纬度为0时不传经纬度类型,传cityid=1
			if (LanmebexUtil.myLatitude == 0 && LanmebexUtil.myLongitude == 0) {
				// Example: at 0,0 the request is type 1 with cityid 1; at any other position the
				// else branch sends type 0 with the coordinates and an empty cityid.
				temp = URLEncoder
						.encode("<il><i n='pa_weather' v='2.1'><type>1</type><lat>"
								+ LanmebexUtil.myLatitude
								+ "</lat><lng>"
								+ LanmebexUtil.myLongitude
								+ "</lng><cityid>1</cityid></i></il>");
			} else {
				temp = URLEncoder
						.encode("<il><i n='pa_weather' v='2.1'><type>0</type><lat>"
								+ LanmebexUtil.myLatitude
								+ "</lat><lng>"
								+ LanmebexUtil.myLongitude
								+ "</lng><cityid></cityid></i></il>");
			}

			// Only the args part is URL-encoded; the lat and lng query values are appended as
			// plain numbers.
			work(url + temp);
		}

	}

	/**
	 * Clears the background of all five bottom buttons so a caller can then highlight one. Every
	 * field it touches must already be bound, which is why init() calls it only after binding
	 * searchBrBtn and countOilBtn.
	 */
	private void initBtn() {
		// 底部按钮
		washIndexBtn.setBackgroundDrawable(null);
		searchBrBtn.setBackgroundDrawable(null);
		countOilBtn.setBackgroundDrawable(null);
		callForPresentBtn.setBackgroundDrawable(null);
		lastActiveBtn.setBackgroundDrawable(null);
	}

	/**
	 * Replaces the current layout with the forecast layout and rebinds every view field to the new
	 * views, so it must run before any setText on them. Because the handler calls it on each
	 * result, text set on the previous views is discarded.
	 */
	private void init() {
		setContentView(R.layout.pa_weather);
		// 头部
		((TextView) findViewById(R.id.topTitile)).setText("洗车指数");

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		homeBtn = (ImageButton) findViewById(R.id.homeBtn);

		// 底部按钮
		washIndexBtn = (ImageButton) findViewById(R.id.wash_index);
		callForPresentBtn = (ImageButton) findViewById(R.id.call_for_present_btn);
		lastActiveBtn = (ImageButton) findViewById(R.id.last_active_btn);

		first_day = (RelativeLayout) findViewById(R.id.first_day);
		second_day = (RelativeLayout) findViewById(R.id.second_day);
		third_day = (RelativeLayout) findViewById(R.id.third_day);

		first_btn = (RelativeLayout) findViewById(R.id.first_btn);
		second_btn = (RelativeLayout) findViewById(R.id.second_btn);
		third_btn = (RelativeLayout) findViewById(R.id.third_btn);

		// 第1天
		cityName = (TextView) findViewById(R.id.city_name);
		weatherTemperF = (TextView) findViewById(R.id.weather_temper_f);
		weatherDescF = (TextView) findViewById(R.id.weather_desc_f);
		weatherWindF = (TextView) findViewById(R.id.weather_wind_f);
		weatherImageF = (ImageView) findViewById(R.id.weather_image_f);
		weatherImageFF = (ImageView) findViewById(R.id.weather_image_ff);
		weatherImageFFF = (ImageView) findViewById(R.id.weather_image_fff);
		weatherImageFFFF = (ImageView) findViewById(R.id.weather_image_ffff);
		washTitleF = (TextView) findViewById(R.id.wash_title_f);
		washReasonF = (TextView) findViewById(R.id.wash_reason_f);
		// 第2天
		weatherTemperS = (TextView) findViewById(R.id.weather_temper_s);
		weatherDescS = (TextView) findViewById(R.id.weather_desc_s);
		weatherWindS = (TextView) findViewById(R.id.weather_wind_s);
		weatherImageS = (ImageView) findViewById(R.id.weather_image_s);
		weatherImageSS = (ImageView) findViewById(R.id.weather_image_ss);
		weatherImageSSS = (ImageView) findViewById(R.id.weather_image_sss);
		weatherImageSSSS = (ImageView) findViewById(R.id.weather_image_ssss);
		washTitleS = (TextView) findViewById(R.id.wash_title_s);
		washReasonS = (TextView) findViewById(R.id.wash_reason_s);
		// 第3天
		weatherTemperT = (TextView) findViewById(R.id.weather_temper_t);
		weatherDescT = (TextView) findViewById(R.id.weather_desc_t);
		weatherWindT = (TextView) findViewById(R.id.weather_wind_t);
		weatherImageT = (ImageView) findViewById(R.id.weather_image_t);
		weatherImageTT = (ImageView) findViewById(R.id.weather_image_tt);
		weatherImageTTT = (ImageView) findViewById(R.id.weather_image_ttt);
		weatherImageTTTT = (ImageView) findViewById(R.id.weather_image_tttt);
		washTitleT = (TextView) findViewById(R.id.wash_title_t);
		washReasonT = (TextView) findViewById(R.id.wash_reason_t);

		// 日期和建议
		firstDate = (TextView) findViewById(R.id.first_date);
		washSuggestF = (TextView) findViewById(R.id.wash_suggest_f);
		secondDate = (TextView) findViewById(R.id.second_date);
		washSuggestS = (TextView) findViewById(R.id.wash_suggest_s);
		thirdDate = (TextView) findViewById(R.id.thrid_date);
		washSuggestT = (TextView) findViewById(R.id.wash_suggest_t);

		// 底部
		countOilBtn = (ImageButton) findViewById(R.id.count_oil);
		searchBrBtn = (ImageButton) findViewById(R.id.search_br);
		// 城市名
		cityNameF = (TextView) findViewById(R.id.city_name_f);
		cityNameS = (TextView) findViewById(R.id.city_name_s);
		cityNameT = (TextView) findViewById(R.id.city_name_t);

		// 底部按钮的背景null
		initBtn();

		// Marks this screen's own bottom tab as selected.
		washIndexBtn.setBackgroundResource(R.drawable.bottom_selected);

		// 点击返回键，
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The down event goes through the overridden dispatchKeyEvent, which opens the
				// exit dialog; the up event takes the default path; finish() then ends this
				// screen.
				PaWeatherAct.this.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				PaWeatherAct.this.dispatchKeyEvent(new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

				PaWeatherAct.this.finish();
			}

		});

		backBtn.setVisibility(View.INVISIBLE);
		// 更换城市
		homeBtn.setImageResource(R.drawable.btn_change_city);
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(PaWeatherAct.this, CitiesAct.class);
				i.putExtra("type", CitiesConst.paWeatherCity);
				// The pick comes back through onActivityResult under CITY_FORESULT.
				startActivityForResult(i, CITY_FORESULT);
			}

		});

		// 当前日期
		first_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replays day 0's icons only when this tab is not already marked selected; the
				// isEmpty check keeps get(0) in range after a failed fetch.
				if (!isFirst && !weatherList.isEmpty()) {
					first_day.setVisibility(View.VISIBLE);
					second_day.setVisibility(View.GONE);
					third_day.setVisibility(View.GONE);
					WeatherDispatch.weatherPlay(weatherImageF, weatherImageFF,
							weatherImageFFF, weatherImageFFFF, weatherList.get(
									0).getImg_id(), mContext);
				}
				// Clearing all flags before setting this one lets a later tap on another tab
				// replay its icons.
				initBoolean();
				isFirst = true;
			}

		});

		second_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// size() > 1 guards get(1); with one day loaded, the tap only updates the flags
				// and the panels stay as they are.
				if (!isSecond && weatherList.size() > 1) {
					first_day.setVisibility(View.GONE);
					second_day.setVisibility(View.VISIBLE);
					third_day.setVisibility(View.GONE);
					WeatherDispatch.weatherPlay(weatherImageS, weatherImageSS,
							weatherImageSSS, weatherImageSSSS, weatherList.get(
									1).getImg_id(), mContext);
				}
				initBoolean();
				isSecond = true;
			}

		});

		third_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At least three days are needed before get(2) can be called.
				if (!isThird && weatherList.size() > 2) {
					first_day.setVisibility(View.GONE);
					second_day.setVisibility(View.GONE);
					third_day.setVisibility(View.VISIBLE);
					WeatherDispatch.weatherPlay(weatherImageT, weatherImageTT,
							weatherImageTTT, weatherImageTTTT, weatherList
									.get(2).getImg_id(), mContext);
				}
				initBoolean();
				isThird = true;
			}

		});

		// 底部导航
		// 违章查询
		searchBrBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将底部按钮背景设置成null
				initBtn();
				searchBrBtn.setBackgroundResource(R.drawable.bottom_selected);

				Intent i = new Intent();
				// The list and params travel with the intent so the target screen can hand them
				// back, letting onCreate here redraw without refetching.
				i.putExtra("array_Weather", weatherList);
				i.putExtra("params", params);
				i.setClass(PaWeatherAct.this, ViolationQueryAct.class);
				startActivity(i);
				finish();
			}

		});
		// 计算油耗
		countOilBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 将底部按钮背景设置成null
				initBtn();
				countOilBtn.setBackgroundResource(R.drawable.bottom_selected);

				Intent i = new Intent();
				i.putExtra("array_Weather", weatherList);
				i.putExtra("params", params);
				i.setClass(PaWeatherAct.this, ConsumptionQueryAct.class);
				startActivity(i);
				finish();
			}

		});

		// 汽车呼叫
		callForPresentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callForPresentBtn
						.setBackgroundResource(R.drawable.bottom_selected);

				Intent i = new Intent();
				i.putExtra("array_Weather", weatherList);
				i.putExtra("params", params);
				i.setClass(mContext, CallForPresentAct.class);
				startActivity(i);
				finish();
			}

		});
		// 最新活动
		lastActiveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lastActiveBtn
						.setBackgroundResource(R.drawable.bottom_selected);

				Intent i = new Intent();
				i.putExtra("array_Weather", weatherList);
				i.putExtra("params", params);
				i.setClass(mContext, LastActiveAct.class);
				startActivity(i);
				finish();
			}

		});
	}

	/**
	 * Each call starts a new thread and none is cancelled, so when requests overlap, whichever
	 * finishes last leaves its list in weatherList.
	 */
	private void work(String url) {
		Task task = new Task(url);
		task.start();
	}

	/**
	 * Runs the blocking request off the main thread and reports back only through handler
	 * messages, because views may be touched only on the main thread.
	 */
	private class Task extends Thread {
		private String path = "";

		public Task(String path) {
			this.path = path;
		}

		@Override
		public void run() {
			try {
				// getContent fetches the response text and sendToDifHandler parses it into
				// Dispatcher.paWeatherHandler, from which the list is read. The list is assigned
				// before OK is posted, so the handler sees it.
				Dispatcher.sendToDifHandler(LanmebexUtil.getContent(path),
						mContext);
				weatherList = Dispatcher.paWeatherHandler.getWeatherList();
				handler.sendEmptyMessage(OK);
			} catch (Exception e) {
				// Any failure in fetching, parsing or reading the list becomes EXCEPTION.
				handler.sendEmptyMessage(EXCEPTION);
			}

		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from Task or from
	 * onCreate are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// Forwarded with the list, so a tab that hands both back shows it again.
				params = OK;
				// init() runs before any setText so the fields point at the freshly inflated
				// forecast views.
				init();
				try {

					// A get() past the end throws IndexOutOfBoundsException, which the empty catch
					// absorbs. With two days, days 0 and 1 are filled and the third panel keeps
					// its layout defaults.
					if (weatherList.get(0) != null) {
						// Date and weekday are joined by three spaces, as are wind direction and
						// power below.
						firstDate.setText(weatherList.get(0).getDate() + "   "
								+ weatherList.get(0).getXq());
						washSuggestF.setText(weatherList.get(0).getWai());

						// 城市名
						cityNameF.setText(weatherList.get(0).getCt());

						// weather
						weatherTemperF.setText(weatherList.get(0).getWd());
						weatherDescF.setText(weatherList.get(0).getTq());
						weatherWindF.setText(weatherList.get(0).getW_d() + "   "
								+ weatherList.get(0).getW_p());

						// wash
						washTitleF.setText(weatherList.get(0).getWai());
						washReasonF.setText(weatherList.get(0).getWaid());
						WeatherDispatch.weatherPlay(weatherImageF,
								weatherImageFF, weatherImageFFF,
								weatherImageFFFF, weatherList.get(0)
										.getImg_id(), mContext);

					}

					if (weatherList.get(1) != null) {
						secondDate.setText(weatherList.get(1).getDate()
								+ "   " + weatherList.get(1).getXq());
						washSuggestS.setText(weatherList.get(1).getWai());

						// Every city label takes the city of day 0.
						cityNameS.setText(weatherList.get(0).getCt());

						// weather
						weatherTemperS.setText(weatherList.get(1).getWd());
						weatherDescS.setText(weatherList.get(1).getTq());
						weatherWindS.setText(weatherList.get(1).getW_d()
								+ "   " + weatherList.get(1).getW_p());

						// wash
						washTitleS.setText(weatherList.get(1).getWai());
						washReasonS.setText(weatherList.get(1).getWaid());
						WeatherDispatch.weatherPlay(weatherImageS,
								weatherImageSS, weatherImageSSS,
								weatherImageSSSS, weatherList.get(1)
										.getImg_id(), mContext);
					}

					if (weatherList.get(2) != null) {
						thirdDate.setText(weatherList.get(2).getDate() + "   "
								+ weatherList.get(2).getXq());
						washSuggestT.setText(weatherList.get(2).getWai());

						cityNameT.setText(weatherList.get(0).getCt());

						// weather
						weatherTemperT.setText(weatherList.get(2).getWd());
						weatherDescT.setText(weatherList.get(2).getTq());
						weatherWindT.setText(weatherList.get(2).getW_d() + "   "
								+ weatherList.get(2).getW_p());

						// wash
						washTitleT.setText(weatherList.get(2).getWai());
						washReasonT.setText(weatherList.get(2).getWaid());
						WeatherDispatch.weatherPlay(weatherImageT,
								weatherImageTT, weatherImageTTT,
								weatherImageTTTT, weatherList.get(2)
										.getImg_id(), mContext);
					}
				} catch (Exception e) {

				}
				break;
			case EXCEPTION:
				Toast.makeText(getApplicationContext(), "获取数据异常,请检查下您的网络。",
						Toast.LENGTH_SHORT).show();
				// The forecast layout is still shown so the tabs, city picker and navigation stay
				// usable with whatever list is held.
				init();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets the tab flags; each tab handler calls it before marking itself.
	 */
	private void initBoolean() {
		isFirst = false;
		isSecond = false;
		isThird = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed pick with data restarts loading; a cancelled picker leaves the current
		// screen unchanged.
		if (resultCode == RESULT_OK && data != null)
			switch (requestCode) {
			case CITY_FORESULT:
				try {
					Bundle extras = data.getExtras();
					// The chosen id goes into cityid with type 1, and the stored coordinates are
					// still sent alongside.
					String cityId = extras.getString("cityId");
					String cityNames = extras.getString("cityName");
					String url = Configuration.API2_URL + "&lat="
							+ LanmebexUtil.myLatitude + "&lng="
							+ LanmebexUtil.myLongitude + "&compress=&args="
							+ URLEncoder
									.encode("<il><i n='pa_weather' v='2.1'><type>1</type><lat>"
											+ LanmebexUtil.myLatitude
											+ "</lat><lng>"
											+ LanmebexUtil.myLongitude
											+ "</lng><cityid>" + cityId + "</cityid></i></il>");

					// Back to the loading layout until the handler's init() swaps in the forecast
					// again.
					setContentView(R.layout.weather_before);

					// These fields still refer to views bound by an earlier init(), now detached,
					// and the next OK overwrites them with the fetched city. If init() never ran,
					// they are null, the exception lands in the empty catch and no fetch starts.
					cityNameF.setText(cityNames);
					cityNameS.setText(cityNames);
					cityNameT.setText(cityNames);

					LanmebexUtil.isFirstTimeWeather = false;

					work(url);
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
	}

	/**
	 * With the managed-dialog API, showDialog builds the exit dialog here the first time and
	 * reuses it afterwards; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case EXIT:
			dialog = new AlertDialog.Builder(this).setTitle("提示消息").setMessage(
					"您确定要退出平安随行行车助手版吗？").setPositiveButton("确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Ends the whole process rather than finishing only this activity.
							System.exit(0);
						}
					}).setNegativeButton("取 消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Consumes only the back key's down event to show the exit prompt, so the back key does
		// not close this screen by itself. All other events, including the back key's up event,
		// pass to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog(EXIT);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Session tracking pairs this call with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// A single item with id Menu.FIRST, matched in onOptionsItemSelected to open the
		// notification settings screen.
		menu.add(0, Menu.FIRST, 0, "设置");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(PaWeatherAct.this,
					NotificationSettingsActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
