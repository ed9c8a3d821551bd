/*
 * Builds a violation-query form for adding a car, then opens the result screen once every required
 * row is filled. A worker Task fetches an XML form definition for the current position or the
 * chosen city and parses it with ViolationQueryHandler. It hands the new rows to searchHandler,
 * which swaps them into the static stores list and the dataList of field beans on the main thread.
 * The list shows stores with a city row at index 0 ahead of the fields, so row n matches dataList
 * entry n-1. Taps open the city, car-type or plate-prefix pickers, whose answers return through
 * onActivityResult, or a text dialog that fills a row and one query field. Each change ends in
 * query(), which shows the query button only when no required row is blank; that button sends the
 * fields and the XML body from getUrl to ViolationResultAct.
 */
package com.lanmebex.weizhang.assistant.violation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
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
import java.util.LinkedList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 添加车辆违章查询
 */
public class ViolationAddCarAct extends AssisBaseAct {

	/**
	 * 选择城市的结果
	 */
	public static final int CITY_FORESULT = 0x11032501;
	/**
	 * 选择车辆类型的结果
	 */
	public static final int CAR_TYPE_FORESULT = 0x11032502;
	/**
	 * 选择车牌的结果
	 */
	public static final int CAR_LISENCE_FORESULT = 0x11032503;

	/*
	 * 保存当前用户的地理位置
	 */
	private Double lat = 0.0;
	/**
	 * Copied once from LanmebexUtil in initContext and sent with every form request, both the
	 * first load and each reload after a city is picked.
	 */
	private Double lng = 0.0;
	/**
	 * 城市Id
	 */
	private String city_id = "";
	/**
	 * car_type_id
	 */
	private String car_type_id = "";
	/**
	 * car_card_pre_id
	 */
	private String car_card_pre_id = "";
	/**
	 * car_card_num
	 */
	private String car_card_num = "";
	/**
	 * 发动机号
	 */
	private String car_engine_num = "";
	/**
	 * 车辆识别代码
	 */
	private String vin = "";
	/**
	 * 档案编号
	 */
	private String file_no = "";
	/**
	 * 车架号
	 */
	private String car_frame_no = "";
	/**
	 * 验证码
	 */
	private String code = "";

	/**
	 * Cast to AutoHideListView in initContext, so the layout must declare that list type under
	 * R.id.list.
	 */
	private ListView mListView;
	/**
	 * Set to this activity in initContext; MyAdapter.getView reads it to load row pictures.
	 */
	private Context context;
	/**
	 * 数据库代理
	 */
	private CommonDBAdapter dbAdapter;

	/**
	 * Field definitions from the last successful load. Entry i backs list row i+1, because stores
	 * carries the extra city row at index 0.
	 */
	private LinkedList<ViolationQueryBean> dataList = new LinkedList<ViolationQueryBean>();

	/**
	 * Filled only by insertData, which copies the current fields into it and writes it through
	 * dbAdapter.
	 */
	private BreakRuleFormBean formBean = new BreakRuleFormBean();
	/**
	 * 存放数据的集合
	 */
	public static LinkedList<Store> stores = new LinkedList<Store>();
	/**
	 * 自定义装配器
	 */
	private MyAdapter mAdapter;
	/**
	 * 空数据显示适配器
	 */
	private EmptyAdapter emptyAdapter;

	@Override
	public void initContext() {
		setContentView(R.layout.violation_add_car);
		context=this;
		// 友盟 记录数据
		MobclickAgent.onEvent(this, "添加违章查询记录");
		// 返回上页
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends a full back-key press (down, then up) through the activity's own key
				// handling before finish() closes it.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK));
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			}
		});
		setTitle(initTitle());
		backBtn.setVisibility(View.VISIBLE);

		dbAdapter = new CommonDBAdapter(this);
		ImageButton button = (ImageButton) findViewById(R.id.homeBtn);
		button.setImageResource(R.drawable.btn_query);
		// Hidden until query() finds every required row filled.
		button.setVisibility(View.INVISIBLE);

		// 初始化用户的地理位置
		lat = LanmebexUtil.myLatitude;
		lng = LanmebexUtil.myLongitude;
		mListView = (ListView) findViewById(R.id.list);
		((AutoHideListView) mListView)
				.setNeedToHideDialog((ProgressBar) findViewById(R.id.myProgressBar1));
		// Single-choice mode lets only one row be checked at a time.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {

				// Row 0 is the city row that Task puts first, so it always opens the city picker;
				// the answer comes back as CITY_FORESULT.
				if (position == 0) {
					Intent i = new Intent();
					i.setClass(mContext, ViolationCitiesAct.class);
					startActivityForResult(i, CITY_FORESULT);
				}
				else
				{
					// Subtracts one to skip the city row. Tapping list row 3, for example, reads
					// dataList entry 2, while stores.get(3) still addresses the tapped row.
					final ViolationQueryBean vqBean = dataList.get(position - 1);
					try {
						// A flg that isn't a number throws here. The empty catch then swallows it,
						// so the tap opens nothing and only the query() below runs.
						int index = Integer.parseInt(vqBean.flg);
						LayoutInflater factory = LayoutInflater.from(mContext);
						// 输入文字
						final View entryView = factory.inflate(
								R.layout.text_entry_1, null);
						// 输入验证码
						final View codeEntryView = factory.inflate(
								R.layout.text_entry_2, null);
						final EditText editData = (EditText) entryView
								.findViewById(R.id.dataText);

						switch (index) {
						case 1:// 车辆类型
							// city_id stays empty until the first load succeeds, when
							// searchHandler sets it, or until a city is picked. The return also
							// skips the query() call at the end.
							if (city_id.equals("")) {
								Toast.makeText(mContext, "请先选择城市！",
										Toast.LENGTH_LONG).show();
								return;
							} else {
								Intent i = new Intent(mContext,
										CarTypeAct.class);
								// vqBean.children is passed on as the list of choices; the picked
								// name and id come back in onActivityResult under
								// CAR_TYPE_FORESULT.
								i.putExtra("carTypeList", vqBean.children);
								startActivityForResult(i, CAR_TYPE_FORESULT);
							}
							break;

						case 2:// 汽车号牌
							if (city_id.equals("")) {
								Toast.makeText(mContext, "请先选择城市！",
										Toast.LENGTH_LONG).show();
								return;
							} else {
								Intent i = new Intent(mContext,
										CarlicenseAct.class);
								i.putExtra("carlicenseList", vqBean.children);
								startActivityForResult(i, CAR_LISENCE_FORESULT);
							}
							break;

						default:
							// A row labelled 查询地区 opens no dialog.
							if (!vqBean.label.equals("查询地区")) {
								if (stores.get(position).data != null
										&& !stores.get(position).data.equals(""))
									editData.setText(stores.get(position).data);
								// Drops the label's last character for the hint, so a label
								// "发动机号：" gives the hint "请输入发动机号". An empty label makes substring
								// throw, and the outer catch ends the tap.
								editData.setHint("请输入"
										+ vqBean.label.substring(0,
												vqBean.label.length() - 1));
								// 过滤空格和换行
								editData.setFilters(new InputFilter[] { new InputFilter() {
									public CharSequence filter(CharSequence source,
											int start, int end, Spanned dest, int dstart,
											int dend) {
										CharSequence resultString = source;
										// Only an insertion that is exactly one space or one
										// newline is replaced by an empty string. Longer text,
										// such as a pasted "AB C", is kept as it is.
										if (source.equals(" "))
											resultString="";
										if (source.equals("\n"))
											resultString="";
										return resultString;
									}
								} });

								// Rows whose label mentions 验证码 use the second layout, which adds
								// the row's picture above its own input field.
								if (vqBean.label.contains("验证码")) {
									ImageView img_code = (ImageView) codeEntryView
											.findViewById(R.id.pic_code);
									// This row's own picture, not that of the row bound last.
									img_code.setBackgroundDrawable(LanmebexUtil.returnNotSaveDrawable(stores.get(position).imagePath, mContext));
									final EditText edit = (EditText) codeEntryView
											.findViewById(R.id.dataText2);
									// Pre-fills the dialog with what the row already holds, so
									// reopening a filled row lets the user edit the earlier value.
									if (stores.get(position).data != null
											&& !stores.get(position).data
													.equals(""))
										edit.setText(stores.get(position).data);
									edit.setHint("请输入"
											+ vqBean.label.substring(0,
													vqBean.label.length() - 1));
									edit.setFilters(new InputFilter[] { new InputFilter() {
										public CharSequence filter(
												CharSequence source, int start,
												int end, Spanned dest,
												int dstart, int dend) {
												CharSequence resultString = source;
												if (source.equals(" "))
													resultString="";
												if (source.equals("\n"))
													resultString="";
												return resultString;
										}
									} });
									new AlertDialog.Builder(
											mContext)
											.setTitle(
													"请输入" + vqBean.label)
											.setView(codeEntryView)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															String data = edit
																	.getText()
																	.toString();
															// Input made only of spaces passes this check, but
															// trim() makes it empty. query() trims too, so such
															// a required row still hides the query button.
															if (data != null
																	&& !data.equals("")) {
																String val = data.trim();
																stores.get(position).data = val;
																mAdapter.notifyDataSetChanged();
																String arg = vqBean.arg;
																// The row's arg picks which query field gets the
																// value. An arg matching none of these still updates
																// the row's text, but getUrl sends nothing for it.
																if ("car_frame_no"
																		.equals(arg))
																	car_frame_no = val;
																else if ("file_no"
																		.equals(arg))
																	file_no = val;
																else if ("vin"
																		.equals(arg))
																	vin = val;
																else if ("car_engine_num"
																		.equals(arg))
																	car_engine_num = val;
																else if ("car_card_num"
																		.equals(arg))
																	car_card_num = val;
																else if ("code"
																		.equals(arg))
																	code = val;
																query();
															}
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).show();
									// Called after show() so the delayed request targets a field
									// that is already on screen.
									showKeyboard(edit);
								} else {
									new AlertDialog.Builder(
											mContext)
											.setTitle(
													"请输入" + vqBean.label)
											.setView(entryView)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

															String data = editData
																	.getText()
																	.toString();
															if (data != null
																	&& !data.equals("")) {
																String val = data.trim();
																stores.get(
																		position).data = val;
																mAdapter.notifyDataSetChanged();
																String arg = vqBean.arg;
																if ("car_frame_no"
																		.equals(arg))
																	car_frame_no = val;
																else if ("file_no"
																		.equals(arg))
																	file_no = val;
																else if ("vin"
																		.equals(arg))
																	vin = val;
																else if ("car_engine_num"
																		.equals(arg))
																	car_engine_num = val;
																else if ("car_card_num"
																		.equals(arg))
																	car_card_num = val;
																else if ("code"
																		.equals(arg))
																	code = val;
																query();
															}
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).show();
									// The plain dialog's keyboard request, for the field in the
									// single-input layout.
									showKeyboard(editData);
								}
							}
							break;
						}
					} catch (Exception e) {
					}
				}

				// Rechecks the form after every tap except the two early returns above. A dialog's
				// OK button calls query() again once the value is stored.
				query();
			}
		});

		// 根据当前坐标获取适应地区的违章查询列表
		work(Configuration.BREAKRULE + "&userid="
				+ LanmebexUtil.getUserID(mContext) + "&city_id="
				+ city_id + "&lat=" + lat + "&lon=" + lng + "&code_flg=1");
	}

	/**
	 * Returned text is passed to setTitle in initContext.
	 */
	public String initTitle() {
		return "添加车辆";
	}

	private ImageButton washIndexBtn;
	private ImageButton countOilBtn;
	private ImageButton searchBrBtn;
	private ImageButton callForPresentBtn;
	private ImageButton lastActiveBtn;

	/**
	 * Picks the bottom menu buttons, clears their backgrounds through initBtn and marks the
	 * violation-search button as selected. Each other button forwards the array_Weather and params
	 * extras of this activity's intent to its own screen, then finishes this one.
	 */
	private void initMenuBar() {
		washIndexBtn = (ImageButton) findViewById(R.id.wash_index);
		countOilBtn = (ImageButton) findViewById(R.id.count_oil);
		searchBrBtn = (ImageButton) findViewById(R.id.search_br);
		callForPresentBtn = (ImageButton) findViewById(R.id.call_for_present_btn);
		lastActiveBtn = (ImageButton) findViewById(R.id.last_active_btn);

		initBtn();

		// 设置默认选中
		searchBrBtn.setBackgroundResource(R.drawable.bottom_selected);

		washIndexBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置点击选中模式
				washIndexBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(mContext, PaWeatherAct.class);
				i.putExtra("array_Weather", getIntent()
						.getExtras().getSerializable("array_Weather"));
				i.putExtra("params",
						getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});

		countOilBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countOilBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(mContext, ConsumptionQueryAct.class);
				i.putExtra("array_Weather", getIntent()
						.getExtras().getSerializable("array_Weather"));
				i.putExtra("params",
						getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});

		callForPresentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callForPresentBtn
						.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(mContext, CallForPresentAct.class);
				i.putExtra("array_Weather", getIntent()
						.getExtras().getSerializable("array_Weather"));
				i.putExtra("params",
						getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});

		lastActiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastActiveBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(mContext, LastActiveAct.class);
				i.putExtra("array_Weather", getIntent()
						.getExtras().getSerializable("array_Weather"));
				i.putExtra("params",
						getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * 初始化按钮图片
	 */
	private void initBtn() {
		// Clears every menu button's background so that only the button marked after this call
		// appears selected.
		washIndexBtn.setBackgroundDrawable(null);
		searchBrBtn.setBackgroundDrawable(null);
		countOilBtn.setBackgroundDrawable(null);
		callForPresentBtn.setBackgroundDrawable(null);
		lastActiveBtn.setBackgroundDrawable(null);
	}

	/**
	 * 若所有的数据都是非空的，则可进行查询
	 */
	private void query() {
		// 显示查询的按钮
		ImageButton button = (ImageButton) findViewById(R.id.homeBtn);
		button.setImageResource(R.drawable.btn_query);

		// A row counts as filled when its data is non-empty after trimming; rows with isNeed false
		// are never checked.
		int len = stores.size();
		for (int i = 0; i < len; i++) {
			if (stores.get(i).isNeed && stores.get(i).data.trim().equals("")) {
				button.setVisibility(View.INVISIBLE);
				return;
			}
		}
		button.setVisibility(View.VISIBLE);
		// Sets a new listener on each passing check. It reads the fields when clicked, so later
		// edits still reach the result screen.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 调到结果页面
				Intent i = new Intent(mContext, ViolationResultAct.class);
				// The "url" extra carries the XML request body built by getUrl, not a web address.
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
				i.putExtra("AddCarAct", true);
				// Request code 123 matches no case in onActivityResult, so coming back from the
				// result screen only refreshes the list and reruns query().
				startActivityForResult(i, 123);
			}
		});
	}

	/**
	 * 向数据库中插入数据
	 */
	private void insertData() {

		formBean.setCity_id(city_id);
		// Copies row labels by flag: 0 gives the city name, 2 gives the plate-prefix name, and 3
		// sets car_card_num from the field rather than the row. When several rows share a flag,
		// the last one wins.
		for (Store store : stores) {
			if (store.flag == 0)
				formBean.setCity_name(store.data);
			else if (store.flag == 2)
				formBean.setCar_card_pre_name(store.data);
			else if (store.flag == 3)
				formBean.setCar_card_num(car_card_num);
		}
		formBean.setCar_type(car_type_id);
		formBean.setCar_card_pre(car_card_pre_id);
		formBean.setCar_engine_num(car_engine_num);
		formBean.setCar_file_no(file_no);
		formBean.setCar_vin(vin);
		formBean.setCar_frame_no(car_frame_no);

		// Opens the database just for this insert and closes it right after.
		dbAdapter.open();
		dbAdapter.insert_breakrule(formBean);
		dbAdapter.close();
	}


	/**
	 * 延时一秒弹出软键盘
	 */
	private void showKeyboard(final EditText editData) {
		// Looked up now and captured as final so the delayed Runnable can use it.
		final InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput runs on the main thread after 1000 ms.
		editData.postDelayed(new Runnable() {
			public void run() {
				imm.showSoftInput(editData, 0);
			}
		}, 1000);
	}

	/********** 网络数据获取 ********************/
	/**
	 * 工作
	 * 
	 * @param url
	 */
	private void work(String url) {
		// Each call starts a new thread. Its result reaches searchHandler whenever it finishes, so
		// the load that finishes last decides the form.
		Task task = new Task(url);
		task.start();
	}

	/**
	 * 自定义适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count follows the static stores list, so any change to stores needs
			// notifyDataSetChanged or a new adapter before the list redraws.
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers in this file read row data from stores by
			// position rather than from this value.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder and skips findViewById; a new row is inflated
			// and tagged with one.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.violation_query_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.label);
				holder.data = (TextView) convertView.findViewById(R.id.data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Label, hint and value are all reset on every bind so that a recycled view shows none
			// of its former row's text.
			holder.name.setText(stores.get(position).label);
			holder.data.setHint(stores.get(position).hint);
			holder.data.setText(stores.get(position).data);
			// Fetched on every bind. The captcha dialog fetches its own row's picture.
			holder.data.setCompoundDrawablesWithIntrinsicBounds(
					LanmebexUtil.returnNotSaveDrawable(stores.get(position).imagePath, context), null,
					null, null);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView data;
		}

	}

	/**
	 * 数据结构体
	 */
	class Store {
		/**
		 * 类型 0:城市 1:车辆类型 2:汽车号牌 3:车牌号码 等等
		 */
		public int flag = 0;
		public String label = "";
		public String data = "";
		public boolean isNeed = false;
		public String hint = "";
		public String imagePath = "";
	}

	/**
	 * 单个城市数据获取
	 */
	class Task extends Thread {
		/**
		 * Full request address built by work's caller, including city_id, position and code_flg.
		 */
		String path = "";
		// The new form, which searchHandler puts in place on the main thread.
		LinkedList<Store> rows = new LinkedList<Store>();
		/**
		 * Set from the parser's static dataList after a successful parse; searchHandler copies it
		 * into dataList.
		 */
		LinkedList<ViolationQueryBean> fields;
		/**
		 * Taken from ViolationQueryHandler.city[0]; the name at index 1 becomes the city row's
		 * data.
		 */
		String cityId;

		public Task(String url) {
			path = url;
		}

		/**
		 * Runs on a worker thread. It builds the new rows, fields and city id apart from stores,
		 * dataList and city_id, then hands them to searchHandler, which puts them in place on the
		 * main thread.
		 */
		public void run() {
			try {
				URL url = new URL(path);
				// 加载XMLReader
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 不解析外部实体
				try {
					// Turns off external general and parameter entities. A parser that does not
					// recognise these features throws, and the empty catch lets parsing go on
					// without them.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
				}
				// 绑定处理器
				ViolationQueryHandler vqHandler = new ViolationQueryHandler();
				xr.setContentHandler(vqHandler);
				// 解析XML
				InputStream in = url.openStream();
				// The finally block closes the stream whether parsing succeeds or throws, and an
				// exception from parsing still reaches the outer catch.
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				// Results are read from static members of ViolationQueryHandler rather than from
				// vqHandler.
				fields = ViolationQueryHandler.dataList;
				if (fields != null && fields.size() > 0) {
					// Added first so that every field row sits one index after its entry in
					// fields.
					Store city = new Store();
					city.label = "城市：";
					city.data = ViolationQueryHandler.city[1];
					city.isNeed = true;
					rows.add(city);
					for (ViolationQueryBean vq : fields) {
						Store store = new Store();
						store.label = vq.label;
						store.hint = vq.hint;
						// A non-numeric flg throws here and the whole load is reported as empty
						// (EXCEPTION).
						store.flag = Integer.parseInt(vq.flg);
						// Only an op of exactly "1" marks a row required; any other value leaves
						// it optional for query().
						store.isNeed = vq.op.equals("1");
						store.imagePath=vq.codeImage;
						rows.add(store);
					}
					cityId = ViolationQueryHandler.city[0];
					// OK puts the form in place and rebuilds the adapter on the main thread, so the
					// list and its taps never see stores and dataList change while it shows them.
					// EXCEPTION shows the empty-data message.
					searchHandler.obtainMessage(OK, this).sendToTarget();
				} else {
					searchHandler.sendEmptyMessage(EXCEPTION);
				}
			} catch (Exception e) {
				searchHandler.sendEmptyMessage(EXCEPTION);
			}
		}

	}

	/**
	 * Handler对象
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the list, stores and dataList are only changed here and
			// never from Task.
			switch (msg.what) {
			case OK:// 自定义适配器
				Task task = (Task) msg.obj;
				// Clears and refills the shared static list in place, then sets a new adapter so
				// the list redraws from the new rows.
				stores.clear();
				stores.addAll(task.rows);
				// The new city_id arms the picker rows and is sent by getUrl and by the
				// result-screen intent.
				dataList = task.fields;
				city_id = task.cityId;
				mAdapter = new MyAdapter(mContext);
				mListView.setAdapter(mAdapter);
				break;

			case EXCEPTION:// 空适配器
				// An empty-data message replaces the form; stores, dataList and city_id keep their
				// earlier values.
				emptyAdapter = new EmptyAdapter(mContext,
						getString(R.string.load_data_empty_for_breakrule));
				mListView.setAdapter(emptyAdapter);
				break;
			}
		}
	};

	/**
	 * 获取URL
	 */
	private String getUrl() {
		// Places each field between its XML tags in a fixed order; start_time and end_time are
		// always sent empty.
		StringBuffer buffer = new StringBuffer();
		buffer.append("<il><i n='pa_wz_query' v='2.3'><city_id>" + city_id
				+ "</city_id><car_type>" + car_type_id
				+ "</car_type><car_card_pre>" + car_card_pre_id
				+ "</car_card_pre><car_card_num>" + car_card_num
				+ "</car_card_num><car_engine_num>" + car_engine_num
				+ "</car_engine_num><vin>" + vin + "</vin><file_no>" + file_no
				+ "</file_no><start_time></start_time><end_time></end_time><car_frame_no>"
				+ car_frame_no + "</car_frame_no><code>" + code
				+ "</code></i></il>");

		return buffer.toString();
	}

	/**
	 * 接收将子页面返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the list for every result, even a cancelled one, because a dialog or picker
		// may already have changed a row.
		mAdapter.notifyDataSetChanged();
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		case CITY_FORESULT:// 城市
			try {
				Bundle extras = data.getExtras();
				// Row 0 is the city row, and picking a city reloads the form for that city, so
				// rows other than the city row are rebuilt by the new load.
				stores.get(0).data = extras.getString("cityName");
				city_id = extras.getString("cityId");
				work(Configuration.BREAKRULE + "&userid="
						+ LanmebexUtil.getUserID(mContext) + "&city_id="
						+ city_id + "&lat=" + lat + "&lon=" + lng
						+ "&code_flg=1");
			} catch (Exception e) {
			}

			break;

		case CAR_TYPE_FORESULT:// 车辆类型
			try {
				Bundle extras = data.getExtras();
				for (Store store : stores) {
					// Every row with flag 1 gets the picked name, but only car_type_id receives
					// the id.
					if (store.flag == 1) {
						store.data = extras.getString("name");
					}
				}
				car_type_id = extras.getString("id");
			} catch (Exception e) {
			}
			break;

		case CAR_LISENCE_FORESULT:// 汽车号牌
			try {
				Bundle extras = data.getExtras();
				for (Store store : stores) {
					// Rows with flag 2 hold the plate prefix; car_card_pre_id keeps the id that
					// getUrl sends.
					if (store.flag == 2) {
						store.data = extras.getString("name");
					}
				}
				car_card_pre_id = extras.getString("id");
			} catch (Exception e) {
			}

			break;
		}
		// Reruns the check after any result, including cancelled ones and returns from the result
		// screen.
		query();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stores is static and shared by every instance, so it is emptied here; the next instance
		// then starts with an empty form until its own load arrives.
		ViolationAddCarAct.stores.clear();
	}
}
