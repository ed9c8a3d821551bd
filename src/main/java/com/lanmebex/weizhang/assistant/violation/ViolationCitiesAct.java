/*
 * Lets the user pick a city from a list downloaded from the server, narrowed as they type, and
 * returns the chosen city's id and name to the caller. initContext builds the views, attaches the
 * text filter and the item click listener, and starts a Task thread that SAX-parses the XML city
 * feed. Task posts the parsed list to handler, which stores it in allCities and cityList and
 * installs either EfficAdapter or an error EmptyAdapter. cityList is the state these pieces share:
 * EfficAdapter reads it for the row count and names, and the click listener indexes it by
 * position, so it must always be the list the adapter was last told about.
 */
package com.lanmebex.weizhang.assistant.violation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.EmptyAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.breakrules.parser.BreakRuleCityHandler;
import com.lanmebex.weizhang.city.bean.CityBean;
import com.lanmebex.weizhang.frame.AssisBaseAct;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 选择城市Activity
 * 
 */
@SuppressWarnings("unchecked")
public class ViolationCitiesAct extends AssisBaseAct {

	/**
	 * Hidden by handler after every message, whether the load succeeded or failed.
	 */
	private ProgressBar mProgressBar;
	
	private ListView listView;

	/**
	 * Message codes shared by Task and handler; only OK2 and EXCEPTION are sent or handled in this
	 * class.
	 */
	private final int OK = 20110322, OK2 = 2011011, EXCEPTION = -1;
	

	/**
	 * The list on screen, either the same object as allCities or the latest filteredCities.
	 * Replacing it must be followed by notifyDataSetChanged or a new adapter, or row positions and
	 * the data will disagree.
	 */
	private ArrayList<CityBean> cityList = new ArrayList<CityBean>();
	// 下载的全部城市，每次过滤都从它开始
	private ArrayList<CityBean> allCities = new ArrayList<CityBean>();
	/**
	 * Rebuilt as a new list on every keystroke, then made the shown cityList.
	 */
	private ArrayList<CityBean> filteredCities = new ArrayList<CityBean>();

	/**
	 * Holds no copy of the data, so it is kept and notified while installed rather than rebuilt on
	 * each change.
	 */
	private EfficAdapter efficAdapter;
	private EmptyAdapter emptyAdapter;
	
	/**
	 * Runs on the UI thread. Task posts OK2 after a parse, or EXCEPTION on any failure.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case OK2:
					// The download is put in place here on the UI thread, not by Task.
					allCities = (ArrayList<CityBean>) msg.obj;
					cityList = allCities;
					// An empty parse result is shown with the same error text as a failed
					// download.
					if(cityList.size()==0){
						emptyAdapter = new EmptyAdapter(ViolationCitiesAct.this,getString(R.string.err_load_data));
						listView.setAdapter(emptyAdapter);
					}
					else{
						// Notifying is enough while efficAdapter is on screen, because it reads
						// cityList directly. On the first load, or after an EmptyAdapter was
						// installed, a new EfficAdapter takes its place.
						if( (efficAdapter != null) && (listView.getAdapter().equals(efficAdapter)) ){
							efficAdapter.notifyDataSetChanged();
						}else{
							efficAdapter = new EfficAdapter(ViolationCitiesAct.this);
							listView.setAdapter(efficAdapter);
						}						
					}
					break;
				case EXCEPTION:
					emptyAdapter = new EmptyAdapter(ViolationCitiesAct.this,getString(R.string.err_load_data));
					listView.setAdapter(emptyAdapter);
					break;
			}
			mProgressBar.setVisibility(View.GONE);
		}

	};

	private EditText editText;

	@Override
	public String initTitle() {
		return "选择城市";
	}

	@Override
	public void initContext() {
		// The layout must be set before the findViewById calls below, or they return null.
		this.setContentView(R.layout.violation_city_edit);
		editText = (EditText)findViewById(R.id.editId);
		listView = (ListView)findViewById(R.id.list);
		this.mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar01);
		
		editText.addTextChangedListener(new TextWatcher() {
			
			// String.contains is case-sensitive. For example, with names "Beijing", "Nanjing" and
			// "Beihai", the query "jing" keeps Beijing and Nanjing.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(cityList != null){
				    // new list so the current cityList is not cleared while it is being filtered
				    filteredCities = new ArrayList<CityBean>();
					for(int i = 0; i < allCities.size(); i++){
						// Matching is a plain substring test on the name. An empty query keeps
						// every downloaded city.
						if(allCities.get(i).getName().contains(s.toString())){
							filteredCities.add(allCities.get(i));
						}
					}
					// Each keystroke filters the whole download again.
					cityList = filteredCities;
					// Filtering always ends with an EfficAdapter on screen. After a failed load,
					// allCities is empty, so the error view is replaced by an empty list.
					if( (efficAdapter != null) && (listView.getAdapter().equals(efficAdapter)) ){
						efficAdapter.notifyDataSetChanged();
					}else{
						efficAdapter = new EfficAdapter(ViolationCitiesAct.this);
						listView.setAdapter(efficAdapter);						
					}						
				}else{
					// Reached only when cityList is null; the text is then not filtered and a new
					// download starts instead.
					work(Configuration.BREAKRULE_GET_CITIES+"&userid="+LanmebexUtil.getUserID(ViolationCitiesAct.this));
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
			 
			}
			
			public void afterTextChanged(Editable s) {
			 
			}
		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i = new Intent();
		        i.putExtra("cityId", cityList.get(position).getId());
		        i.putExtra("cityName", cityList.get(position).getName());
		        setResult(RESULT_OK, i);
				finish();
			}
		});
		// The first download starts only after both listeners are attached.
		work(Configuration.VIOLATION_GET_CITIES+"&userid="+LanmebexUtil.getUserID(this));
	}

	/**
	 * Each call starts a separate thread and nothing cancels an earlier one; if two are running,
	 * the last message to arrive decides the list.
	 */
	private void work(String path) {
		Task task = new Task(path);
		task.start();
	}
	
	/**
	 * Downloads and parses off the UI thread and never touches views; results reach the screen
	 * only through handler messages.
	 */
	class Task extends Thread{

		private String path = "";
		
		public Task(String path){
			this.path = path;
		}
		
		@Override
		public void run() {
			try {
				URL url = new URL(path);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				BreakRuleCityHandler cityHandler = new BreakRuleCityHandler();
				xr.setContentHandler(cityHandler);
				// The stream is opened only once the parser is ready, and the finally block closes
				// it even when parse throws.
				InputStream in = url.openStream();
				try {
					xr.parse(new InputSource(in));
				} finally {
					in.close();
				}
				// Handed to OK2, which puts the new list in place on the UI thread.
				handler.obtainMessage(OK2, cityHandler.getList()).sendToTarget();
			} catch (Exception e) {
				// Any failure here becomes EXCEPTION: a malformed URL, a network error or invalid
				// XML.
				handler.sendEmptyMessage(EXCEPTION);
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each call reads the current cityList, so reassigning that field and notifying is all it
	 * takes to change what is drawn.
	 */
	private class EfficAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater myInflater;

		public EfficAdapter(Context context) {
			this.context = context;
			this.myInflater = LayoutInflater.from(this.context);
		}

		public int getCount() {
			return cityList.size();
		}

		/**
		 * Returns the position rather than the CityBean; callers read cityList.get(position)
		 * themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled. A row is inflated, and its TextView cached in a HolderView tag, only
		 * when convertView is null; otherwise the cached view is rebound.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = myInflater.inflate(R.layout.city_edit_detail, null);
				holderView.cityName = (TextView) convertView.findViewById(R.id.city_name);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}									
			holderView.cityName.setText(cityList.get(position).getName());
			return convertView;
		}

		private class HolderView {
			private TextView cityName;
		}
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
