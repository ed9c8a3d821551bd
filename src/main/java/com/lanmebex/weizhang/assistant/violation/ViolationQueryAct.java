/*
 * Runs the violation query screen, which shows saved vehicles from the local database and can also
 * show a query form whose fields come from a server XML definition. initSettings and onRestart
 * rebuild formList through historyPage, which posts OK to hisHandler so it can choose an
 * empty-message adapter or the history adapter. Tapping a saved vehicle copies its fields into the
 * activity's query fields and opens ViolationResultAct with the XML from getUrl. On the form path,
 * work starts a Task thread whose rows searchHandler installs into the static stores list and
 * dataList on the main thread. Row 0 of stores is the city row, so list position p maps to
 * dataList entry p - 1, and query shows the query button once every required row has data.
 */
package com.lanmebex.weizhang.assistant.violation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.CommonDBAdapter;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.widget.AutoHideListView;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.comsumption.ConsumptionQueryAct;
import com.lanmebex.weizhang.assistant.violation.bean.ViolationQueryBean;
import com.lanmebex.weizhang.assistant.violation.parser.ViolationQueryHandler;
import com.lanmebex.weizhang.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.weizhang.callforpresent.CallForPresentAct;
import com.lanmebex.weizhang.common.CarTypeAct;
import com.lanmebex.weizhang.common.CarlicenseAct;
import com.lanmebex.weizhang.frame.AssisBaseAct;
import com.lanmebex.weizhang.lastactivities.LastActiveAct;
import com.lanmebex.weizhang.weather.PaWeatherAct;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 违章查询
 */
public class ViolationQueryAct extends AssisBaseAct {

	/**
	 * Form adapter with one row per entry in the static stores list, showing its label, hint,
	 * current value and a left icon. Rows are recycled through a ViewHolder kept in the view's
	 * tag.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Store; the click handler reads stores and dataList
			// directly by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.violation_query_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.label);
				holder.data = (TextView) convertView.findViewById(R.id.data);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(stores.get(position).label);
			holder.data.setHint(stores.get(position).hint);
			holder.data.setText(stores.get(position).data);
			// Passes the row's imagePath and the activity's context field, which initSettings
			// sets, to LanmebexUtil and uses the result as the left drawable.
			holder.data.setCompoundDrawablesWithIntrinsicBounds(
					LanmebexUtil.returnNotSaveDrawable(stores.get(position).imagePath, context), null, null, null);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView data;
		}
	}

	/**
	 * Adapter over formList. Each row shows the plate as prefix name plus number, with the city
	 * name below it.
	 */
	private class HistoryAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater myInflater;

		public HistoryAdapter(Context context) {
			this.context = context;
			myInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return formList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView holder = null;

			if (convertView == null) {
				holder = new HolderView();
				convertView = myInflater.inflate(R.layout.breakrule_list_detail, null);
				holder.breakruleName = (TextView) convertView.findViewById(R.id.breakrule_name);
				holder.breakruleCity = (TextView) convertView.findViewById(R.id.breakrule_city);

				convertView.setTag(holder);

			} else {
				holder = (HolderView) convertView.getTag();
			}

			// Plain concatenation, so a prefix name "A" and a number "12345" show as A12345.
			holder.breakruleName.setText(formList.get(position).getCar_card_pre_name()
					+ formList.get(position).getCar_card_num());

			holder.breakruleCity.setText(formList.get(position).getCity_name());

			return convertView;
		}

		private class HolderView {
			TextView breakruleName;
			TextView breakruleCity;
		}
	}

	/**
	 * One form row. flag holds the field's flg, and onActivityResult writes picker results into
	 * rows with flag 1 (car type) or 2 (plate prefix). isNeed marks a row that query requires, and
	 * data is the value shown and sent.
	 */
	class Store {
		public int flag = 0;
		public String label = "";
		public String data = "";
		public boolean isNeed = false;
		public String hint = "";
		public String imagePath="";
	}

	/**
	 * Fetches and parses the form definition off the UI thread. It reports only by message: OK
	 * when rows were built, EXCEPTION on any exception or an empty field list.
	 */
	class Task extends Thread {

		/**
		 * Address of the form definition, opened with URL.openStream in run.
		 */
		String path = "";
		// The new form, which searchHandler puts in place on the main thread.
		LinkedList<Store> rows = new LinkedList<Store>();
		/**
		 * Field definitions read from the parser; entry i becomes row i + 1 of rows.
		 */
		LinkedList<ViolationQueryBean> fields;
		/**
		 * City id from element 0 of the parsed city pair; element 1 is the name shown on the city
		 * row.
		 */
		String cityId;

		public Task(String url) {
			this.path = url;
		}

		@Override
		public void run() {
			// Any exception from URL creation, parser setup, the network, parsing or number
			// conversion falls to the catch and reports EXCEPTION, so the form keeps its old rows.
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				ViolationQueryHandler vqHandler = new ViolationQueryHandler();
				xr.setContentHandler(vqHandler);
				InputStream in = url.openStream();
				// The stream is closed whether parsing succeeds or throws.
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				// The results are read from static fields of ViolationQueryHandler after parse
				// returns, not from the vqHandler instance.
				fields = ViolationQueryHandler.dataList;
				if (fields == null || fields.size() <= 0) {
					searchHandler.sendEmptyMessage(EXCEPTION);
					return;
				}
				// The city row is always added first, which is why the click handler treats
				// position 0 as the city picker and maps later positions to dataList with an
				// offset of one.
				Store city = new Store();
				city.label = "城市：";
				city.data = ViolationQueryHandler.city[1];
				city.isNeed = true;
				rows.add(city);

				for (ViolationQueryBean vq : fields) {
					Store store = new Store();
					store.label = vq.label;
					store.hint = vq.hint;
					// A non-numeric flg throws here, and the whole load reports EXCEPTION.
					store.flag = Integer.parseInt(vq.flg);
					// Only an op of exactly "1" marks the row required; a null op throws here and
					// the whole load reports EXCEPTION.
					store.isNeed = vq.op.equals("1");
					store.imagePath=vq.codeImage;
					rows.add(store);
				}
				cityId = ViolationQueryHandler.city[0];
				// OK puts the form in place on the main thread, so the list and its taps never
				// see stores and dataList change while it shows them.
				searchHandler.obtainMessage(OK, this).sendToTarget();
			} catch (Exception e) {
				searchHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	/**
	 * Dialog id shared by dispatchKeyEvent and onCreateDialog for the exit prompt.
	 */
	public static final int EXIT = -1;
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	public static final int CITY_FORESULT = 285418753;
	public static final int CAR_TYPE_FORESULT = 285418754;
	public static final int CAR_LISENCE_FORESULT = 285418755;

	private ListView mListView = null;
	private CommonDBAdapter dbAdapter;
	private HistoryAdapter hisAdapter;
	/**
	 * Cursor over saved vehicles. historyPage replaces it with a fresh query on each call and
	 * closes it after copying the rows into formList.
	 */
	private Cursor hCursor;

	private ImageButton washIndexBtn;
	private ImageButton searchBrBtn;
	private ImageButton countOilBtn;
	private ImageButton callForPresentBtn;
	private ImageButton lastActiveBtn;

	@Override
	public String initTitle() {
		return "违章查询";
	}

	/**
	 * Saved vehicles copied from the database by historyPage, which clears and rebuilds the list
	 * on each call.
	 */
	private ArrayList<BreakRuleFormBean> formList = new ArrayList<BreakRuleFormBean>();

	/**
	 * Static, so every instance of this activity shares these rows. Only searchHandler replaces
	 * them all at once; the pickers and the entry dialog edit single rows in place.
	 */
	public static LinkedList<Store> stores = new LinkedList<Store>();
	private MyAdapter mAdapter;
	private EmptyAdapter emptyAdapter;
	/**
	 * Field definitions behind stores: form position p > 0 uses entry p - 1.
	 */
	private LinkedList<ViolationQueryBean> dataList = new LinkedList<ViolationQueryBean>();

	/**
	 * Location read in lancherPage and sent as lat and lon in the form request; 0.0 until then.
	 */
	private Double lat = 0.0;
	private Double lng = 0.0;

	/**
	 * Query values used by getUrl and passed to ViolationResultAct. While city_id is empty, the
	 * car type and plate prefix pickers refuse to open.
	 */
	private String city_id = "";
	private String car_type_id = "";
	private String car_card_pre_id = "";
	private String car_card_num = "";
	private String car_engine_num = "";
	private String vin = "";
	private String file_no = "";
	private String car_frame_no = "";
	private String code = "";
	private BreakRuleFormBean formBean = new BreakRuleFormBean();
	private Context context;

	// OK: loaded, EXCEPTION: failed or empty
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				// The message carries the finished Task. Its rows replace the static stores in
				// place, dataList and city_id take its values, and a new adapter makes the list
				// redraw from the new rows.
				Task task = (Task) msg.obj;
				stores.clear();
				stores.addAll(task.rows);
				dataList = task.fields;
				city_id = task.cityId;
				mAdapter = new MyAdapter(mContext);
				mListView.setAdapter(mAdapter);
				break;
			case EXCEPTION:
				// On failure the list shows an empty message and allows no selection; stores keeps
				// whatever it held.
				emptyAdapter = new EmptyAdapter(mContext, getString(R.string.load_data_empty_for_breakrule));
				mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				mListView.setAdapter(emptyAdapter);
				break;
			}
		}
	};
	/**
	 * Decides what the list shows for formList: an empty message when no vehicles are saved,
	 * otherwise the history adapter.
	 */
	Handler hisHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				if (formList.size() == 0) {
					emptyAdapter = new EmptyAdapter(mContext, getString(R.string.load_data_empty_for_breakrule));
					mListView.setAdapter(emptyAdapter);
					mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				} else {
					// historyPage inflates a new layout each time, so the fresh ListView has no
					// adapter yet and gets a new HistoryAdapter. notifyDataSetChanged only runs
					// while the existing adapter is still the list's own.
					if (hisAdapter == null || !hisAdapter.equals(mListView.getAdapter())) {
						hisAdapter = new HistoryAdapter(mContext);
						mListView.setAdapter(hisAdapter);
					} else {
						hisAdapter.notifyDataSetChanged();
					}
				}

				break;
			case EXCEPTION:
				emptyAdapter = new EmptyAdapter(mContext, getString(R.string.err_load_data));
				mListView.setAdapter(emptyAdapter);
				mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				break;
			}
		}
	};

	/**
	 * Builds the XML request from the current field values with no escaping. The start_time and
	 * end_time elements are always empty.
	 */
	private String getUrl() {
		StringBuffer buffer = new StringBuffer();
		// Example: city_id "1", an empty vin and code "x" give
		// ...<city_id>1</city_id>...<vin></vin>...<code>x</code>..., so an unset field becomes an
		// empty element rather than being left out.
		buffer.append("<il><i n='pa_wz_query' v='2.3'>" + "<city_id>" + city_id + "</city_id>" + "<car_type>"
				+ car_type_id + "</car_type>" + "<car_card_pre>" + car_card_pre_id + "</car_card_pre>"
				+ "<car_card_num>" + car_card_num + "</car_card_num>" + "<car_engine_num>" + car_engine_num
				+ "</car_engine_num>" + "<vin>" + vin + "</vin>" + "<file_no>" + file_no + "</file_no>"
				+ "<start_time></start_time>" + "<end_time></end_time>" + "<car_frame_no>" + car_frame_no + "</car_frame_no>"
				+ "<code>" + code + "</code>" + "</i></il>");
		return buffer.toString();
	}

	@Override
	public void initSettings() {
		// This is the context that MyAdapter.getView uses to load row icons.
		context = this;
		try {
			// The database is open only while historyPage reads it; the finally closes it even if
			// opening or the query throws.
			dbAdapter = new CommonDBAdapter(this);
			dbAdapter.open();
			hCursor = dbAdapter.get_breakrule_his();
			// startManagingCursor ties this first cursor to the activity lifecycle; historyPage
			// then reassigns hCursor to a new query.
			startManagingCursor(hCursor);
			historyPage();
		} finally {
			dbAdapter.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to MobclickAgent; onPause reports the matching pause.
		MobclickAgent.onResume(this);
	}

	/**
	 * 回到本页时刷新已保存的车辆：添加车辆或查询后记录和违章数量可能已改变
	 * (首次打开时 initSettings 已加载)
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Opens the database only around the reload, as initSettings does.
		dbAdapter.open();
		historyPage();
		dbAdapter.close();
	}

	/**
	 * Switches the screen to the query form. It sets isSearchPage, hides the query button, and
	 * starts loading the form definition for the current city_id and location.
	 */
	private void lancherPage() {
		isSearchPage = true;
		setContentView(R.layout.violation_query);
		initMenuBar();
		ImageButton homeBtn = (ImageButton) this.findViewById(R.id.homeBtn);
		homeBtn.setImageResource(R.drawable.btn_query);
		homeBtn.setVisibility(View.INVISIBLE);

		lat = LanmebexUtil.myLatitude;
		lng = LanmebexUtil.myLongitude;

		mListView = (ListView) findViewById(R.id.list);
		((AutoHideListView) mListView).setNeedToHideDialog((ProgressBar) findViewById(R.id.myProgressBar1));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);

		// Position 0 is the city row. Other positions look up the field definition at position -
		// 1, and its flg chooses a picker activity or a text entry dialog.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
				if (position == 0) {
					Intent i = new Intent();
					i.setClass(mContext, ViolationCitiesAct.class);
					startActivityForResult(i, CITY_FORESULT);

				} else {
					final ViolationQueryBean vqBean = dataList.get(position - 1);
					// Any exception in this branch, such as a non-numeric flg or an empty label,
					// is swallowed, and the tap still reaches query below.
					try {
						int index = Integer.parseInt(vqBean.flg);
						switch (index) {
						case 1:
							// Car type choices depend on the city, so a city must be chosen first;
							// the picker receives the bean's children list.
							if (city_id.equals("")) {
								Toast.makeText(mContext, "请先选择城市！", Toast.LENGTH_LONG).show();
								return;
							}
							Intent carTypeIntent = new Intent(mContext, CarTypeAct.class);
							carTypeIntent.putExtra("carTypeList", vqBean.children);
							startActivityForResult(carTypeIntent, CAR_TYPE_FORESULT);
							break;
						case 2:
							if (city_id.equals("")) {
								Toast.makeText(mContext, "请先选择城市！", Toast.LENGTH_LONG).show();
								return;
							}
							Intent carlicenseIntent = new Intent(mContext, CarlicenseAct.class);
							carlicenseIntent.putExtra("carlicenseList", vqBean.children);
							startActivityForResult(carlicenseIntent, CAR_LISENCE_FORESULT);
							break;
						default:
							// Rows labelled "查询地区" open no dialog; every other row opens a text
							// entry dialog.
							if (!vqBean.label.equals("查询地区")) {
								LayoutInflater factory = LayoutInflater.from(mContext);
								final View entryView = factory.inflate(R.layout.text_entry_1, null);
								final EditText editData = (EditText) entryView.findViewById(R.id.dataText);
								if (stores.get(position).data != null && !stores.get(position).data.equals(""))
									editData.setText(stores.get(position).data);
								// Drops the label's last character. For example, the label "车架号："
								// gives the hint "请输入车架号".
								editData.setHint("请输入" + vqBean.label.substring(0, vqBean.label.length() - 1));
								// drops typed spaces and line breaks
								editData.setFilters(new InputFilter[] { new InputFilter() {

									@Override
									public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
											int dstart, int dend) {
										// Only a source that is exactly one space or one newline
										// is dropped. Pasted text that contains spaces passes
										// through, and the confirm handler trims only its ends.
										CharSequence resultString = source;
										if (source.equals(" "))
											resultString = "";
										if (source.equals("\n"))
											resultString = "";
										return resultString;
									}
								} });
								new AlertDialog.Builder(mContext)
										.setTitle("请输入" + vqBean.label)
										.setView(entryView)
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												String data = editData.getText().toString();
												// Empty input leaves both the row and the query
												// field unchanged.
												if (data != null && !data.equals("")) {
													data = data.trim();
													stores.get(position).data = data;
													mAdapter.notifyDataSetChanged();
													// The bean's arg names the query field that takes
													// the value. An arg outside these six only updates
													// the displayed row.
													String arg = vqBean.arg;
													if ("car_frame_no".equals(arg)) {
														car_frame_no = data;
													} else if ("file_no".equals(arg)) {
														file_no = data;
													} else if ("vin".equals(arg)) {
														vin = data;
													} else if ("car_engine_num".equals(arg)) {
														car_engine_num = data;
													} else if ("car_card_num".equals(arg)) {
														car_card_num = data;
													} else if ("code".equals(arg)) {
														code = data;
													}
													// Rechecks the required rows now, because the outer
													// tap already ran query before this dialog was
													// confirmed.
													query();
												}
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {

											}
										}).show();
								// Asks for the soft keyboard one second later, after the dialog
								// has been shown.
								showKeyboard(editData);
							}

							break;
						}
					} catch (Exception e) {
					}
				}
				// Runs on every tap, before any picker or dialog returns. onActivityResult and the
				// dialog's confirm recheck later.
				query();
			}

		});
		// Loads the form for the current city_id, which is empty on a first load, with the
		// location and code_flg=1 appended.
		work(Configuration.BREAKRULE + "&userid=" + LanmebexUtil.getUserID(mContext) + "&city_id=" + city_id + "&lat="
				+ lat + "&lon=" + lng + "&code_flg=1");
	}

	private void showKeyboard(final EditText editData) {
		final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		editData.postDelayed(new Runnable() {

			@Override
			public void run() {
				imm.showSoftInput(editData, 0);
			}
		}, 1000);
	}

	/**
	 * Each call starts a new thread whose result arrives through searchHandler, so whichever task
	 * posts OK last decides the rows shown.
	 */
	private void work(String path) {
		Task task = new Task(path);
		task.start();
	}

	/**
	 * Rebuilds formList from every saved row and then posts OK so hisHandler picks the empty or
	 * filled adapter.
	 */
	private void historyPage() {
		// Setting the layout again creates new views, so the menu bar, the add button and the list
		// are looked up again below.
		setContentView(R.layout.violation_query);
		initMenuBar();
		formList.clear();
		// Needs dbAdapter to be open; each caller in this class opens it before the call and
		// closes it after.
		hCursor = dbAdapter.get_breakrule_his();
		while (hCursor.moveToNext()) {
			BreakRuleFormBean bean = new BreakRuleFormBean();
			bean.set_id(hCursor.getString(hCursor.getColumnIndex("_id")));
			bean.setCar_card_num(hCursor.getString(hCursor.getColumnIndex("CAR_NUM")));

			bean.setCar_card_pre(hCursor.getString(hCursor.getColumnIndex("CAR_PRE")));
			bean.setCar_card_pre_name(hCursor.getString(hCursor.getColumnIndex("CAR_PRE_NAME")));
			bean.setCar_engine_num(hCursor.getString(hCursor.getColumnIndex("CAR_ENGINE_NUM")));
			bean.setCar_file_no(hCursor.getString(hCursor.getColumnIndex("CAR_FILE_NO")));
			bean.setCar_frame_no(hCursor.getString(hCursor.getColumnIndex("CAR_FRAME_NO")));
			bean.setCar_type(hCursor.getString(hCursor.getColumnIndex("CAR_TYPE")));
			bean.setCar_vin(hCursor.getString(hCursor.getColumnIndex("CAR_VIN")));
			bean.setCity_id(hCursor.getString(hCursor.getColumnIndex("CITY_ID")));
			bean.setCity_name(hCursor.getString(hCursor.getColumnIndex("CITY_NAME")));
			formList.add(bean);
		}
		hCursor.close();
		// On this page the homeBtn slot becomes an add button. It opens ViolationAddCarAct with
		// the array_Weather and params extras taken from this activity's intent.
		ImageButton btnAdd = (ImageButton) this.findViewById(R.id.homeBtn);
		btnAdd.setImageResource(R.drawable.bg_btn_add);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ViolationQueryAct.this, ViolationAddCarAct.class);
				intent.putExtra("array_Weather",
						getIntent().getExtras().getSerializable("array_Weather"));
				intent.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(intent);
			}
		});
		mListView = (ListView) findViewById(R.id.list);
		((AutoHideListView) mListView).setNeedToHideDialog((ProgressBar) findViewById(R.id.myProgressBar1));
		
		// Single selection and both click listeners are set only when vehicles exist; an empty
		// list gets none and shows hisHandler's empty message.
		if(formList != null && formList.size() > 0){
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}else{
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);	
		}
		
		mListView.setLongClickable(true);
		if(formList != null && formList.size() > 0){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies the vehicle's saved fields into the query fields before calling getUrl,
				// because getUrl builds the request only from those fields.
				Intent i = new Intent(mContext, ViolationResultAct.class);
				BreakRuleFormBean selectedForm = formList.get(position);
				city_id = selectedForm.getCity_id();
				car_type_id = selectedForm.getCar_type();
				car_card_pre_id = selectedForm.getCar_card_pre();
				car_card_num = selectedForm.getCar_card_num();
				car_engine_num = selectedForm.getCar_engine_num();
				file_no = selectedForm.getCar_file_no();
				vin = selectedForm.getCar_vin();
				car_frame_no = selectedForm.getCar_frame_no();
				i.putExtra("ISADD", false);
				i.putExtra("id", formList.get(position).get_id());
				i.putExtra("update_city_name", formList.get(position).getCity_name());
				i.putExtra("url", getUrl());
				startActivity(i);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(mContext).setTitle("提示消息")
						.setItems(R.array.breakrule_items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Items of R.array.breakrule_items by index: 0 opens results like
								// a tap, plus city and plate extras; 1 deletes this vehicle; 2
								// deletes all saved vehicles.
								switch (whichButton) {
								case 0:
									Intent i = new Intent(mContext, ViolationResultAct.class);
									BreakRuleFormBean selectedForm = formList.get(position);
									city_id = selectedForm.getCity_id();
									car_type_id = selectedForm.getCar_type();
									car_card_pre_id = selectedForm.getCar_card_pre();
									car_card_num = selectedForm.getCar_card_num();
									car_engine_num = selectedForm.getCar_engine_num();
									file_no = selectedForm.getCar_file_no();
									vin = selectedForm.getCar_vin();
									car_frame_no = selectedForm.getCar_frame_no();
									i.putExtra("cityName", selectedForm.getCity_name());
									i.putExtra("preName", selectedForm.getCar_card_pre_name());
									i.putExtra("cardNo", selectedForm.getCar_card_num());
									i.putExtra("update_city_name", formList.get(position).getCity_name());
									i.putExtra("url", getUrl());
									i.putExtra("ISADD", false);
									i.putExtra("id", formList.get(position).get_id());
									startActivity(i);
									dialog.dismiss();
									break;
								case 1:
									dbAdapter.open();
									// The list is reloaded only when exactly one row was deleted.
									if (dbAdapter.delete_breakruleById(formList.get(position).get_id()) == 1) {
										historyPage();
									}
									dbAdapter.close();
									break;
								case 2:
									dbAdapter.open();
									dbAdapter.delete_breakruleAll();
									historyPage();
									dbAdapter.close();
									break;
								default:
									break;

								}
							}
						}).show();
				return true;
			}
		});
		}
		// Posted as a message, so hisHandler chooses the adapter on the main thread after this
		// method returns.
		hisHandler.sendEmptyMessage(OK);
	}

	@Override
	public void initContext() {
		// Logs an event named after the page title through MobclickAgent.
		MobclickAgent.onEvent(this, "违章查询");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, including cancelled ones, before the switch below changes any
		// row.
		mAdapter.notifyDataSetChanged();
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// A new city replaces the whole form: the city row shows the new name, and a Task
			// loads the fields for the new city_id.
			case CITY_FORESULT:
				try {
					Bundle extras = data.getExtras();
					stores.get(0).data = extras.getString("cityName");
					city_id = extras.getString("cityId");
					work(Configuration.BREAKRULE + "&userid=" + LanmebexUtil.getUserID(mContext) + "&city_id=" + city_id
							+ "&lat=" + lat + "&lon=" + lng + "&code_flg=1");
				} catch (Exception e) {
				}
				break;
			case CAR_TYPE_FORESULT:
				try {
					Bundle extras = data.getExtras();
					// Every row with flag 1 takes the chosen name, and car_type_id takes the
					// chosen id.
					for (Store store : stores) {
						if (store.flag == 1) {
							store.data = extras.getString("name");
						}
					}
					car_type_id = extras.getString("id");
				} catch (Exception e) {
				}
				break;
			case CAR_LISENCE_FORESULT:
				try {
					Bundle extras = data.getExtras();
					for (Store store : stores) {
						if (store.flag == 2) {
							store.data = extras.getString("name");
						}
					}
					car_card_pre_id = extras.getString("id");
				} catch (Exception e) {
				}
				break;
			default:
				break;

			}
			// Rechecks the required rows after any successful result.
			query();
		}

	}

	/**
	 * Clears the highlight on all five menu buttons before the current page's button is marked.
	 */
	private void initBtn() {
		washIndexBtn.setBackgroundDrawable(null);
		searchBrBtn.setBackgroundDrawable(null);
		countOilBtn.setBackgroundDrawable(null);
		callForPresentBtn.setBackgroundDrawable(null);
		lastActiveBtn.setBackgroundDrawable(null);
	}

	/**
	 * Binds the bottom menu and highlights this page's button. Each other button highlights
	 * itself, opens its page with this activity's array_Weather and params extras, and finishes
	 * this activity.
	 */
	private void initMenuBar() {
		this.washIndexBtn = (ImageButton) this.findViewById(R.id.wash_index);
		this.countOilBtn = (ImageButton) this.findViewById(R.id.count_oil);
		this.searchBrBtn = (ImageButton) this.findViewById(R.id.search_br);
		this.callForPresentBtn = (ImageButton) this.findViewById(R.id.call_for_present_btn);
		this.lastActiveBtn = (ImageButton) this.findViewById(R.id.last_active_btn);

		initBtn();
		searchBrBtn.setBackgroundResource(R.drawable.bottom_selected);

		washIndexBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				washIndexBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.putExtra("array_Weather",
						getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				i.setClass(mContext, PaWeatherAct.class);
				startActivity(i);
				finish();
			}
		});

		countOilBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countOilBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.putExtra("array_Weather",
						getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				i.setClass(mContext, ConsumptionQueryAct.class);
				startActivity(i);
				finish();
			}
		});

		callForPresentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callForPresentBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.putExtra("array_Weather",
						getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				i.setClass(mContext, CallForPresentAct.class);
				startActivity(i);
				finish();
			}
		});

		lastActiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastActiveBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.putExtra("array_Weather",
						getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				i.setClass(mContext, LastActiveAct.class);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Sets the query button's image and click action. The button opens ViolationResultAct under
	 * request code 123, passing the request XML and each query field as extras.
	 */
	private void query() {
		ImageButton homeBtn = (ImageButton) this.findViewById(R.id.homeBtn);
		homeBtn.setImageResource(R.drawable.btn_query);
		int len = stores.size();
		// the query button stays hidden until every required field is filled
		for (int i = 0; i < len; i++) {
			// Blank means empty after trimming; for example, data "  " counts as missing.
			if (stores.get(i).isNeed && stores.get(i).data.trim().equals("")) {
				homeBtn.setVisibility(View.INVISIBLE);
				return;
			}
		}
		homeBtn.setVisibility(View.VISIBLE);
		homeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ViolationResultAct.class);
				i.putExtra("url", getUrl());
				i.putExtra("city_id", city_id);
				i.putExtra("car_type_id", car_type_id);
				i.putExtra("car_card_pre_id", car_card_pre_id);
				i.putExtra("car_engine_num", car_engine_num);
				i.putExtra("car_card_num", car_card_num);
				i.putExtra("vin", vin);
				i.putExtra("file_no", file_no);
				i.putExtra("car_frame_no", car_frame_no);
				i.putExtra("code", code);

				startActivityForResult(i, 123);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog adialog = null;
		switch (id) {
		case EXIT:
			adialog = new AlertDialog.Builder(this).setTitle("提示消息").setMessage("您确定要退出平安随行行车助手版吗？")
					.setPositiveButton("确 定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming ends the whole process with System.exit(0).
							System.exit(0);
						}
					}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					}).create();
			break;
		}
		return adialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on key down and shows the exit prompt instead of closing this activity.
		// Other keys, and Back's key up, get the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			showDialog(EXIT);
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
