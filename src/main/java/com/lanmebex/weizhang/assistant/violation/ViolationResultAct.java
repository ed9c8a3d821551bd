/*
 * Runs one traffic-violation query, shows the returned records and records the query in the local
 * database. initContext reads the query XML and vehicle fields from the Intent; work wraps that
 * XML into a request address through getUrl and starts Task. Task fetches the response, has
 * Dispatcher parse it into Dispatcher.violationRecoredHanlder, copies that handler's dataList and
 * posts OK, INVALID_CODE or EXCEPTION to mHandler. On OK, mHandler first inserts or updates the
 * database row and then draws each record as a block of key/value rows. On INVALID_CODE it asks
 * for a verification code, splices the answer into url and calls work again.
 */
package com.lanmebex.weizhang.assistant.violation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.CommonDBAdapter;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.violation.parser.ViolationRecoredHanlder.DataRow;
import com.lanmebex.weizhang.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.weizhang.frame.AssisBaseAct;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;

public class ViolationResultAct extends AssisBaseAct {

	private Context context;
	/**
	 * Posted by Task when the parsed flag is "2"; mHandler answers with the code-entry dialog.
	 */
	private final static int INVALID_CODE = 1100;//验证码有误或超时
	private Double my_latitude = 0.0, my_longitude = 0.0;
	private ProgressBar mProgressBar;
	private ListView mListView;	
	
	private CommonDBAdapter dbAdapter;
	/**
	 * One inner list per returned record. Task replaces it from the parser, and its size is the
	 * count written into the saved city name.
	 */
	private ArrayList<ArrayList<DataRow>> dataList = new ArrayList<ArrayList<DataRow>>();
	/**
	 * From the ISADD extra, default true; on each OK it chooses between insertData and updateData.
	 */
	private boolean isAdd = true;
	/**
	 * Selects whose static stores list insertData reads display names from: ViolationAddCarAct
	 * when true, ViolationQueryAct otherwise.
	 */
	private boolean addCarAct = false;
	private String city_id = "";
	private String car_type_id = "";
	private String car_card_pre_id = "";
	private String car_card_num = "";
	private String car_engine_num = "";
	private String vin = "";        //车辆识别代号
	private String file_no = "";	//档案编号
	private String car_frame_no = ""; //车架号
	private String code="";
	private String id ="";   /*需要更新的ID 记录行*/
	private String update_city_name="";
	/**
	 * Holds the query XML from the Intent, not the final address. The code dialog edits it in
	 * place, and getUrl wraps it again on each send.
	 */
	private String url = "";	
	
	private BreakRuleFormBean formBean = new BreakRuleFormBean();

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EXCEPTION: {
					EmptyAdapter eaAdapter = new EmptyAdapter(
							ViolationResultAct.this.mContext,
							getString(R.string.err_load_data));
					mListView.setAdapter(eaAdapter);

				}
					break;
				case OK:
					// The database write comes before the flag check, so it also runs when the
					// server returns a message or no records.
					if(isAdd){
						insertData();
					}else{
						updateData();
					}
					// Flag "1" means the server sent a message instead of records; its desc is
					// shown in place of the list.
					if (Dispatcher.violationRecoredHanlder.flag.equals("1")) {
						EmptyAdapter eaAdapter = new EmptyAdapter(
								ViolationResultAct.this.mContext,
								Dispatcher.violationRecoredHanlder.desc);
						mListView.setAdapter(eaAdapter);
					} else {
						if (dataList.size() > 0) {
							LayoutInflater mInflater = LayoutInflater.from(context);
							// Swaps the whole layout for one whose parent LinearLayout receives
							// every row directly, with no adapter.
							setContentView(R.layout.violation_result_recored_list);
							LinearLayout parent= (LinearLayout)findViewById(R.id.parent);
							for (int j = 0; j < dataList.size(); j++) {
								ArrayList<DataRow>	rows=dataList.get(j);
								int size=rows.size();
								for (int i = 0; i < size; i++) {
									View view=  mInflater.inflate(R.layout.violation_result_recored_item, null);
									TextView name = (TextView) view.findViewById(R.id.label);
									TextView data = (TextView) view.findViewById(R.id.data);
									name.setText(rows.get(i).key);
									data.setText(rows.get(i).value);
									// Row 0 of each record is its header, drawn on tit_bg with
									// white text. After that, even rows are gray and odd rows
									// white, so a four-row record reads header, white, gray,
									// white.
									if(i==0){
										view.setBackgroundResource(R.drawable.tit_bg);
										name.setTextColor(Color.WHITE);
										data.setTextColor(Color.WHITE);
									}else{
										if(i % 2 == 0) {
											view.setBackgroundColor(Color.GRAY);  
										} else  {
											view.setBackgroundColor(Color.WHITE); 
										}
									}
									parent.addView(view);
								}
							}
						} else {
							EmptyAdapter eaAdapter = new EmptyAdapter(
									ViolationResultAct.this.mContext,
									"未查询到您要查找的信息！");
							mListView.setAdapter(eaAdapter);
						}
					}
					break;
				case INVALID_CODE:{
					String code_image = Dispatcher.violationRecoredHanlder.code_image;
					// Without an image there is nothing to answer, so the load-error list is shown
					// instead.
					if(!TextUtils.isEmpty(code_image)){
					LinearLayout linearLayout = new LinearLayout(getApplicationContext());
					linearLayout.setPadding(10, 0, 10, 0);
					linearLayout.setGravity(Gravity.CENTER);
					
					Drawable d = LanmebexUtil.returnNotSaveDrawable(code_image, ViolationResultAct.this.context);
				      // If the code image cannot be loaded, the screen closes rather than showing
				      // a dialog that cannot be answered.
				      if(d==null){
				    	  Toast.makeText(getApplicationContext(), "您的验证码已过期，无法获取新验证码，请检查网络状态。", 
				    			  Toast.LENGTH_SHORT).show();
				    	  ViolationResultAct.this.finish();
				    	  return;
				      }
				      
					ImageView imageView = new ImageView(getApplicationContext());
					imageView.setBackgroundDrawable(d);

					final EditText edit = new EditText(getApplicationContext());
					
					linearLayout.addView(imageView);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.rightMargin = 15;
					imageView.setLayoutParams(lp);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					
					LinearLayout.LayoutParams layoutParams = 
						new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// Weight 1 lets the input take the width left after the image and its 15-pixel
					// right margin.
					layoutParams.weight = 1;
					edit.setLayoutParams(layoutParams);
					edit.setSingleLine(true);
					linearLayout.addView(edit);
					
					Dialog alertDialog = new AlertDialog.Builder(ViolationResultAct.this).
					        setTitle("请输入验证码").
					        setInverseBackgroundForced(true).
					        setView(linearLayout).
					        setPositiveButton("确认", 
					                          new DialogInterface.OnClickListener() 
					                          {
					                           public void onClick(DialogInterface dialog, 
					                                               int which)
					                           {
					                        	   /*查询有无已经存在的验证码，如有则替代，否则新添加一个验证码*/
					                        	   int fromIndex = url.indexOf("<code>");
					                        	   String originalCodeStr  = "";
					                        	   if(fromIndex == -1){   													   
					                        		   int end = url.length() - "</i></il>".length();
					                        		   url = url.substring(0, end);
					                        		   originalCodeStr = "<code>" + edit.getText().toString().trim() + "</code></i></il>";
					                        		   url += originalCodeStr;
					                        	   }else{
					                        		   originalCodeStr = "<code>" + edit.getText().toString().trim();
					                        		   int codeEndIndex = url.indexOf("</code>");
					                        		   url = url.substring(0, fromIndex) + originalCodeStr + url.substring(codeEndIndex);
					                        		   
					                        	   }					                        	   
						                           // Sends the whole edited query again; because url
						                           // keeps the edit, a second wrong code replaces this
						                           // one instead of adding another tag.
						                           work(getUrl(url));
						                           
					                           }
					                          }).
					 
					       create();
					
					// Cancelling the dialog ends the screen, since the query cannot go on without
					// a code.
					alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {
							ViolationResultAct.this.finish();
						}
					});
					
					// A failure to show the dialog is ignored; the progress bar below is still
					// hidden.
					try{
						alertDialog.show();
					}catch(Exception e){
						
					}
				 }else{
					EmptyAdapter eaAdapter = new EmptyAdapter(
							ViolationResultAct.this.mContext,
							getString(R.string.err_load_data));
					mListView.setAdapter(eaAdapter);
				 }
				  
				}
					break;
			}
			mProgressBar.setVisibility(View.GONE);
		}

	};

	@Override
	public String initTitle() {
		return "违章查询";
	}

	@Override
	public void initContext() {
		MobclickAgent.onEvent(this, "违章详情");
		url = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");
		update_city_name = getIntent().getStringExtra("update_city_name");
		
		isAdd = getIntent().getBooleanExtra("ISADD", true);
		addCarAct = getIntent().getBooleanExtra("AddCarAct", false);
		city_id = getIntent().getStringExtra("city_id");
		car_type_id = getIntent().getStringExtra("car_type_id");
		car_card_pre_id = getIntent().getStringExtra("car_card_pre_id");
		car_engine_num = getIntent().getStringExtra("car_engine_num");
		car_card_num = getIntent().getStringExtra("car_card_num");
		vin = getIntent().getStringExtra("vin");
		file_no = getIntent().getStringExtra("file_no");
		car_frame_no = getIntent().getStringExtra("car_frame_no");
		code = getIntent().getStringExtra("code");
		
		dbAdapter = new CommonDBAdapter(this);
		setContentView(R.layout.violation_query_result_list);
		mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar1);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		context = this;
		work(getUrl(url));
	}

	/**
	 * Each call resets and shows the progress bar, then starts a new Task.
	 */
	private void work(String xmlStr) {
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.setMax(100);
		mProgressBar.setProgress(0);
		Task task = new Task(xmlStr);
		task.start();
	}

	private class Task extends Thread {
		private String path = "";

		public Task(String path) {
			this.path = path;
		}
		@Override
		public void run() {
			try {

				// Order matters: sendToDifHandler fills the shared
				// Dispatcher.violationRecoredHanlder, and only after that are its dataList and
				// flag read.
				String xmlStr = LanmebexUtil.getContent(path);
				Dispatcher.sendToDifHandler(xmlStr, context);
				dataList = Dispatcher.violationRecoredHanlder.dataList;
				if("2".equals(Dispatcher.violationRecoredHanlder.flag)){//验证码错误
					
					mHandler.sendEmptyMessage(INVALID_CODE);
				}else{
				   mHandler.sendEmptyMessage(OK);
				}
			} catch (Exception e) {
				// A failed fetch or parse skips the database entirely; mHandler shows only the
				// load-error list.
				mHandler.sendEmptyMessage(EXCEPTION);
			}
		}
	}

	/**
	 * Binds a linked list of key/value rows to list items using the same item layout as mHandler's
	 * record blocks, recycling views through ViewHolder tags.
	 */
	private class CAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private LinkedList<DataRow> rows;

		public CAdapter(Context context,	LinkedList<DataRow> rows) {
			mInflater = LayoutInflater.from(context);
			this.rows = rows;
		}
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.violation_result_recored_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.label);
				holder.data = (TextView) convertView.findViewById(R.id.data);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(rows.get(position).key);
			holder.data.setText(rows.get(position).value);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView data;
		}
	}
	
	
	/**
	 * The one-argument URLEncoder.encode uses the platform's default charset.
	 */
	private String getUrl(String xmlStr){
		
		// xmlStr is URL-encoded so its tags survive as the args query value. Latitude and
		// longitude come from the static values in LanmebexUtil.
		return Configuration.API2_URL +"&lat=" + LanmebexUtil.myLatitude + "&lng=" + LanmebexUtil.myLongitude
				+ "&args="+URLEncoder.encode(xmlStr);		
	}
	
	/**
	 * Builds formBean from the Intent fields plus display names taken from the chosen static
	 * stores list. A store with flag 0 supplies the city name with the record count added, such as
	 * "X (3)" for three records. Flag 2 supplies the plate-prefix name, and flag 3 sets the plate
	 * number from the Intent. The database is opened just for the insert and closed again.
	 */
	private void insertData(){
		formBean.setCity_id(city_id);
		if(addCarAct){
			for(ViolationAddCarAct.Store store:ViolationAddCarAct.stores){
				if(store.flag == 0){
					if(dataList != null){
						formBean.setCity_name(store.data+ " ("+dataList.size()+")");
					}else{
						formBean.setCity_name(store.data);
					}
					
				}else if(store.flag == 2){
					formBean.setCar_card_pre_name(store.data);
				}else if(store.flag == 3){
					formBean.setCar_card_num(car_card_num);
				}
			}
		}else{
			for(ViolationQueryAct.Store store:ViolationQueryAct.stores){
				if(store.flag == 0){
					if(dataList != null){
						formBean.setCity_name(store.data+ " ("+dataList.size()+")");
					}else{
						formBean.setCity_name(store.data);
					}
					
				}else if(store.flag == 2){
					formBean.setCar_card_pre_name(store.data);
				}else if(store.flag == 3){
					formBean.setCar_card_num(car_card_num);
				}
			}
		}
		formBean.setCar_type(car_type_id);
		formBean.setCar_card_pre(car_card_pre_id);
		formBean.setCar_engine_num(car_engine_num);
		formBean.setCar_file_no(file_no);
		formBean.setCar_vin(vin);
		formBean.setCar_frame_no(car_frame_no);
	
		dbAdapter.open();
		dbAdapter.insert_breakrule(formBean);
		dbAdapter.close();
	}
	
	private void updateData(){
		// With no id there is no row to update, so nothing is written.
		if(id == null || id.equals(""))
			return;
		// Replaces the old count. For example, "Shanghai (2)" becomes "Shanghai " and then
		// "Shanghai (5)" for five records; a name with no bracket gets "(5)" added directly.
		if(update_city_name.contains("(")){
			int index = update_city_name.indexOf("(");
			update_city_name = update_city_name.substring(0,index);
		}
		update_city_name += "("+dataList.size()+")";
		dbAdapter.open();
		dbAdapter.update_breakruleForResultNumber(id, update_city_name);
		dbAdapter.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause below so the analytics session follows the screen's visibility.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
