/*
 * City picker screen. On start, and again on typing if nothing is cached yet, a background Task
 * loads cities first from the local database and then from the server through Dispatcher. It posts
 * each list to handler, which swaps it into citiesList on the main thread and refreshes the
 * ListView. Typing filters the cached server list into filteredCities. EfficAdapter and the click
 * listener both read citiesList by position, so rows and picks stay aligned. A tap returns the
 * city id and name to the caller as the activity result.
 */
package com.lanmebex.weizhang.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.CitiesConst;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.db.CityDBHelper;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.city.bean.CityBean;
import com.lanmebex.weizhang.weather.PaWeatherAct;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市页面
 */
public class CitiesAct extends Activity {
	private Context context;
	/**
	 * Message codes for handler: OK carries a city list in obj, EXCEPTION means nothing could be
	 * shown.
	 */
	private final int OK = 20110322;
	private final int EXCEPTION = -1;
	private EditText editText;
	private ListView listView;
	private EfficAdapter efficAdapter;
	private EmptyAdapter emptyAdapter;
	private ProgressBar mProgressBar;
	/**
	 * Set by work and cleared by handler on any message; while true, typed text is ignored so
	 * filtering never races a load.
	 */
	private boolean isworking;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs an analytics event each time the screen is created.
		MobclickAgent.onEvent(this, "城市列表");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_edit);
		((TextView)this.findViewById(R.id.topTitile)).setText("选择城市");
		context = this;
		ImageButton backBtn = (ImageButton)this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Simulates a full back press, down then up, before finishing; no result is set on
				// this path, so the caller gets RESULT_CANCELED.
				CitiesAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                CitiesAct.this.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                CitiesAct.this.finish();
			}
		});
		editText = (EditText)this.findViewById(R.id.editId);
		listView = (ListView)this.findViewById(R.id.list);
		mProgressBar = (ProgressBar)this.findViewById(R.id.mProgressBar01);
		// The request body comes from getURL for the type extra and is URL-encoded into args,
		// together with the current latitude and longitude.
		String url = Configuration.API2_URL + "&lat=" + LanmebexUtil.myLatitude + "&lng=" + LanmebexUtil.myLongitude + "&compress=&args=" + URLEncoder.encode(getURL(CitiesAct.this.getIntent().getStringExtra("type")));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matching is a case-sensitive substring test on name, py or a_c; for example,
				// typing "bei" keeps a city whose py contains "bei". Empty text matches every
				// city, because contains("") is true.
				if (!isworking) {
				try {
					if (Dispatcher.weatherCitiesHandler != null) { // 静态数据已缓存,过滤数据显示
						filteredCities.clear();
						for (int i = 0; i < Dispatcher.weatherCitiesHandler.getCitiesList().size(); i++) {
							if (Dispatcher.weatherCitiesHandler.getCitiesList().get(i).getName().contains(s.toString()) 
									|| Dispatcher.weatherCitiesHandler.getCitiesList().get(i).getPy().contains(s.toString()) 
									|| Dispatcher.weatherCitiesHandler.getCitiesList().get(i).getA_c().contains(s.toString())
									) {
								filteredCities.add(Dispatcher.weatherCitiesHandler.getCitiesList().get(i));
							}
						}
						// citiesList now points at filteredCities, which the next keystroke clears
						// and refills. Clicks index citiesList, so positions match the filtered
						// rows.
						citiesList = filteredCities;
						// Reuses the adapter already on screen, or installs a new one when the
						// empty-state adapter is showing.
						if (efficAdapter != null && listView.getAdapter().equals(efficAdapter)) {
							efficAdapter.notifyDataSetChanged();
						} else {
							efficAdapter = new EfficAdapter(CitiesAct.this);
							listView.setAdapter(efficAdapter);
						}
					} else { // 静态数据未缓存,重新请求
						// No cached server list yet, so each keystroke starts a fresh load with
						// the same URL.
						work(url);
					}
				} catch (Exception e) {
					e.printStackTrace();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent i = new Intent();
					i.setClass(CitiesAct.this, PaWeatherAct.class);
					// Any exception here is swallowed, leaving the screen open with no result set.
					i.putExtra("cityId", citiesList.get(position).getId());
					i.putExtra("cityName", citiesList.get(position).getName());
					setResult(RESULT_OK, i);
					finish();
				} catch (Exception e) {
				}
			}
		});
		work(url);
	}
	
	/**
	 * Only the paWeatherCity type has a request body; any other type, or a missing extra, yields
	 * "".
	 */
	private String getURL(String type) {
		if (CitiesConst.paWeatherCity.equals(type)) {
			return "<il><i n='pa_weather_cities' v='2.1'><start>0</start><num>10000</num></i></il>";
		}
		return "";
	}
	private void work(String url) {
		isworking = true;
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		// Loading runs on a separate thread; results come back only through handler.
		Task task = new Task(url);
		task.start();
	}
	private class Task extends Thread {
		private String path = "";
		public Task(String path) {
			this.path = path;
		}
		@Override
		public void run() {
			CityDBHelper cdh = null;
			boolean ok = false;
			// The list on screen. A new list goes with its OK message, and handler puts it in
			// citiesList on the main thread.
			List<CityBean> shown = citiesList;
			try {
				cdh = new CityDBHelper(CitiesAct.this);
				// The local copy is posted first so the list appears before the network call; ok
				// records that something is already on screen.
				List<CityBean> list = cdh.getCities(); // 本地数据
				if (list != null && !list.isEmpty()) {
					shown = list;
					ok = true;
					handler.obtainMessage(OK, list).sendToTarget();
				}
				// After this call the code reads the parsed list from
				// Dispatcher.weatherCitiesHandler, which also serves the text filter.
				Dispatcher.sendToDifHandler(LanmebexUtil.getContent(path), context);
				list = Dispatcher.weatherCitiesHandler.getCitiesList(); // 从服务器获取的城市列表
				// Saved and re-posted only when the count differs from what is shown. For example,
				// local 300 and server 300 means no write and no message, while server 305 updates
				// the database and posts again. On first run shown is the empty list, so any
				// non-empty server list counts as different.
				if (list != null && !list.isEmpty() && list.size() != shown.size()) {
					cdh.insertOrUpdate(list);
					handler.obtainMessage(OK, list).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The error screen is posted only when no local list was, so a failed server fetch
				// keeps local data visible.
				if (!ok) {
					handler.sendEmptyMessage(EXCEPTION);
				}
			} finally {
				if (cdh != null) {
					cdh.close();
				}
			}
		}
	}
	private List<CityBean> citiesList = new ArrayList<CityBean>();
	private List<CityBean> filteredCities = new ArrayList<CityBean>();
	/**
	 * Created during construction on the main thread, so its messages are handled there and can
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			isworking = false;
			switch (msg.what) {
			case OK:
				citiesList = (List<CityBean>) msg.obj;
				// An empty list shows the load-error message instead of blank rows.
				if (citiesList.size() == 0) {
					emptyAdapter = new EmptyAdapter(CitiesAct.this, getString(R.string.err_load_data));
					listView.setAdapter(emptyAdapter);
				} else {
					if (efficAdapter != null && listView.getAdapter().equals(efficAdapter)) {
						efficAdapter.notifyDataSetChanged();
					} else {
						efficAdapter = new EfficAdapter(CitiesAct.this);
						listView.setAdapter(efficAdapter);
					}
				}
				break;
			case EXCEPTION:
				emptyAdapter = new EmptyAdapter(CitiesAct.this, getString(R.string.err_load_data));
				listView.setAdapter(emptyAdapter);
				break;
			}
			mProgressBar.setVisibility(View.GONE);
		}
	};
	/**
	 * Reads the outer citiesList on every call, so replacing that field and notifying is enough to
	 * change the rows.
	 */
	private class EfficAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater myInflater;
		public EfficAdapter(Context context) {
			this.context = context;
	        myInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return citiesList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the city; the click listener looks cities up in
			// citiesList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// Inflates a row only when there is no view to recycle, caching its TextView in a
			// holder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new HolderView();
				convertView = myInflater.inflate(R.layout.city_edit_detail, null);
				holder.cityName = (TextView)convertView.findViewById(R.id.city_name);
				convertView.setTag(holder);
			} else {
				holder = (HolderView)convertView.getTag();
			}
			holder.cityName.setText(citiesList.get(position).getName());
			return convertView;
		}
		
		private class HolderView {
			private TextView cityName;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent can track time spent on this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
