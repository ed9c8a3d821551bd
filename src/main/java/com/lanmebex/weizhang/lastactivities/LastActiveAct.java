/*
 * Shows the latest-activity screen. At start it displays the title and content cached in Storage,
 * or a loading text. A worker thread then fetches the activity list, has Dispatcher parse it, and
 * searchHandler shows and caches the first entry. A two-row list collects a phone number from
 * PhoneNumberValidator and a cropped gallery image saved to uploadDir + newName; once both slots
 * of lastActiveDataArry are non-blank, updateJoinButton reveals the join button. Its click runs
 * SendTask, which POSTs the saved image with the phone number and activity_id in the URL, parses
 * the reply, and joinHandler shows the outcome. A bottom bar switches to sibling screens,
 * forwarding the array_Weather and params extras.
 */
package com.lanmebex.weizhang.lastactivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.Storage;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.comsumption.ConsumptionQueryAct;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;
import com.lanmebex.weizhang.callforpresent.CallForPresentAct;
import com.lanmebex.weizhang.lastactivities.bean.LastActs;
import com.lanmebex.weizhang.lastactivities.parser.JoinActivityHandler;
import com.lanmebex.weizhang.pushMessage.NotificationSettingsActivity;
import com.lanmebex.weizhang.weather.PaWeatherAct;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 最新活动页面
 **/
public class LastActiveAct extends Activity {

	public final static String LAST_ACTIVITES = "last_activites_";

	/**
	 * Request code for the PhoneNumberValidator screen; onActivityResult matches it to fill row 0.
	 */
	public static final int REQ_CODE_PHONE_NUMBER = 4664;

	/** 拍照*/
	protected static final int PICK_FROM_CAMERA = 20100819;
	/** 相册*/
	protected static final int ACTIVITY_GET_IMAGE = 20100817;

	/**
	 * Name used both for the saved image file under uploadDir and as the multipart filename;
	 * because it has no ".png", saveLocalBitmap writes JPEG.
	 */
	private String newName = "android_xingshizheng_image.jpg";

	/**
	 * Built once in initPopupWindow with camera, album and cancel options; clicking list row 1
	 * opens it.
	 */
	private PopupWindow popup;

	private View view;

	private ImageButton lastActiveBtn;

	/**
	 * Last bitmap returned by the crop; getView draws it into the image view whenever it is
	 * non-null.
	 */
	private Bitmap bitmap;
	/**
	 * These message codes are shared by searchHandler and joinHandler.
	 */
	private final int OK = 20110324;
	private final int EXCEPTION = -1;

	/**
	 * Row labels loaded in initView; getCount returns its length, so this array sets how many rows
	 * exist.
	 */
	private String[] lastActiveArry = new String[] {};
	/**
	 * User input indexed by row: slot 0 holds the phone number, slot 1 marks that an image was
	 * saved. getView reads it at the same position as the labels.
	 */
	private String[] lastActiveDataArry = new String[] {};

	/**
	 * Static flag selecting the multipart branch of uploadFile; it starts true and saveLocalBitmap
	 * sets it true again.
	 */
	private static boolean isUploadPic = true;
	private ProgressBar progressBar;
	
	
	/**
	 * Joined to newName by plain concatenation, so it must end with a path separator.
	 */
	private String uploadDir = "/data/data/com.lanmebex.weizhang/";

	private ImageView pic_data;
	
	/**
	 * Replaced on the search thread from Dispatcher.lastActivityHandler before searchHandler is
	 * messaged to read it.
	 */
	private LastActs lastActs = new LastActs();
	private TextView titleView;
	private TextView contentView;
	ListView listView;
	
	/**
	 * title and content are filled as a side effect of isFirstLaunched.
	 */
	private String title = "";
	private String content = "";
	/**
	 * Taken from the first search entry and sent in the join request; it stays "" if the search
	 * never succeeded.
	 */
	private String activity_id = "";
	/**
	 * Written by parseJoinResult on the upload thread before OK is posted, then shown by
	 * joinHandler.
	 */
	private String desc = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(this, "最新活动");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.last_activie);

        // Must run before the search thread starts, because searchHandler writes into titleView
        // and contentView, which are looked up here.
        initView();
		
		// Network work stays off the UI thread; the result comes back through searchHandler.
		new Thread(new SearchTask()).start();
		
	}

	private void initView() {
		ImageButton backBtn=(ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dispatches a back key press and release, then finishes this activity.
				dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK) );
				dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_BACK) );
				finish();
			}
		});
		// The button is hidden right after its listener is set, so that listener runs only if the
		// button is made visible again.
		backBtn.setVisibility(View.GONE);
		 
        progressBar = (ProgressBar) findViewById(R.id.last_activie_ProgressBar1);
        titleView = (TextView)findViewById(R.id.topTitile);
        contentView = (TextView)findViewById(R.id.text_advert_name);
		// Uses the values cached by the last successful search. isFirstLaunched is true when
		// either value is empty, and then a loading text is shown instead.
		if(isFirstLaunched()){
			titleView.setText("数据加载中...");
			contentView.setText("数据加载中...");
		}else{
			titleView.setText(Storage.getString(this, "XingcheZhushou_Launch", "last_activites_title"));
			contentView.setText(Storage.getString(this, "XingcheZhushou_Launch", "last_activites_content"));
		}
		initPopupWindow(R.layout.active_popupwindow);

		initMenuBar();

		listView = (ListView)findViewById(R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lastActiveArry = getResources().getStringArray(R.array.last_active);
		// Two slots, one per row, both null at first. updateJoinButton treats null as missing, so
		// the join button starts hidden.
		lastActiveDataArry = new String[2];
		mAdapter = new MyAdapter(this);
		listView.setAdapter(mAdapter);
	}

	private MyAdapter mAdapter;

	/**
	 * Binds two row kinds by position: row 0 shows the phone number as text, and row 1 shows the
	 * picked bitmap in an image view.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Row count follows the label array. Only positions 0 and 1 get holder.data in
			// getView, so the array must have no more than two entries.
			return lastActiveArry.length;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.last_actiive_item,
						null);

				// Creates a ViewHolder and store references to the children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.label);
				holder.imgData = (ImageView) convertView
						.findViewById(R.id.pic_data);
				// Row kind is decided by position, not by a view type, so every view, fresh or
				// recycled, must have its visibilities set for the position it now shows.
				if (position == 0) {
					holder.imgData.setVisibility(View.GONE);
					holder.data = (TextView) convertView.findViewById(R.id.data);
					holder.data.setVisibility(View.VISIBLE);

				} else if (position == 1) {

					holder.data = (TextView) convertView.findViewById(R.id.data);
					holder.data.setVisibility(View.GONE);
					holder.imgData.setVisibility(View.VISIBLE);
				}

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();

				// A recycled view may have come from the other row, so visibilities are set again
				// here. Without this, a former row 0 view reused for row 1 would keep its text
				// shown and its image hidden.
				if (position == 0) {
					holder.imgData.setVisibility(View.GONE);
					holder.data = (TextView) convertView
							.findViewById(R.id.data);
					holder.data.setVisibility(View.VISIBLE);
				} else if (position == 1) {
					holder.data = (TextView) convertView
							.findViewById(R.id.data);
					holder.data.setVisibility(View.GONE);
					holder.imgData.setVisibility(View.VISIBLE);
				}
			}
			// Bind the data efficiently with the holder.
			holder.name.setText(lastActiveArry[position]);
			// In row 1 the data view is hidden, so the "ok" marker stored in slot 1 never appears.
			holder.data.setText(lastActiveDataArry[position]);

			// The bitmap is set on any row with an image view, but row 0 hides its image view, so
			// only row 1 shows it.
			if (bitmap != null && holder.imgData != null) {
				holder.imgData.setImageBitmap(bitmap);
			}

			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView data;
			ImageView imgData;
		}
	}

	/**
	 * Inflates the chooser layout into a full-screen popup that outside touches do not close. Each
	 * option dismisses the popup after acting.
	 */
	private void initPopupWindow(int contentView) {
		LayoutInflater mInflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(contentView, null);
		popup = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		popup.setOutsideTouchable(false);
		popup.setAnimationStyle(android.R.style.Animation_Dialog);

		// 拍照
		view.findViewById(R.id.text_takePhoto).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// If no app handles image capture, an error dialog reports that no camera
						// was found. The popup closes either way.
						try {
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(i, PICK_FROM_CAMERA);
						} catch (ActivityNotFoundException e) {
							new AlertDialog.Builder(LastActiveAct.this).setTitle(
									"错误消息").setMessage("找不到相机").setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
						}

						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
					}
				});
		// 相册
		view.findViewById(R.id.text_takeAlbum).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						getImage();

						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
					}
				});
		// 取消
		view.findViewById(R.id.text_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popup != null && popup.isShowing()) {
							popup.dismiss();
						}
					}
				});

	}

	/** 显示弹出菜单 */
	private void showPopupWindow(View v) {
		// Skips showAtLocation when the popup is already visible.
		if (!popup.isShowing()) {
			popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Registered in onResume, so each resume sets a fresh listener that replaces the previous
		// one.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				switch (position) {
				case 0:
					Intent phoneIntent = new Intent(LastActiveAct.this,
							PhoneNumberValidator.class);

					// Passes the current phone number so the validator can prefill it; the extra
					// is omitted when the slot is null or empty.
					if (lastActiveDataArry[0] != null
							&& !lastActiveDataArry[0].equals("")) {
						phoneIntent.putExtra("nameOfPhoneNumber",
								lastActiveDataArry[0]);
					}

					startActivityForResult(phoneIntent, REQ_CODE_PHONE_NUMBER);

					break;
				case 1:
					// Anchors the chooser popup at the bottom of the main layout.
					showPopupWindow(findViewById(R.id.active_full_main));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 获取图片
	 */
	private void getImage() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
					null);
			intent.setType("image/*");
			// These extras ask the picking app to crop the image and return it in the result's
			// "data" extra, which onActivityResult reads for ACTIVITY_GET_IMAGE.
			intent.putExtra("crop", "true");
			// The crop ratio must match the output size: 340 / 200 = 17 / 10, so aspectX 17 against
			// aspectY 10 keeps the crop box and the 340x200 result the same shape.
			intent.putExtra("aspectX", 17);
			intent.putExtra("aspectY", 10);
			intent.putExtra("outputX", 340);
			intent.putExtra("outputY", 200);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, ACTIVITY_GET_IMAGE);
		} catch (ActivityNotFoundException e) {
			new AlertDialog.Builder(LastActiveAct.this).setTitle("错误消息")
					.setMessage("找不到相册").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results or null data are ignored, leaving both slots unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQ_CODE_PHONE_NUMBER:

				try {
					Bundle bundle = data.getExtras();
					String phoneNumber = "";

					// A missing phoneNumber extra stores "", which keeps the join button hidden. A
					// null bundle throws inside the try and changes nothing.
					if (bundle.getString("phoneNumber") != null) {
						phoneNumber = bundle.getString("phoneNumber");
					}
					lastActiveDataArry[0] = phoneNumber;
					mAdapter.notifyDataSetChanged();
					updateJoinButton();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case ACTIVITY_GET_IMAGE:

				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The field is assigned before the save. If saving throws, bitmap already
						// holds the new image, but slot 1 is not marked.
						bitmap = (Bitmap) extras.get("data");

						saveLocalBitmap(bitmap, uploadDir + newName);
						
						// Slot 1 only marks that an image was picked and saved. updateJoinButton()
						// checks that the slot is non-blank and never reads its text.
						lastActiveDataArry[1] = "ok";
						
						mAdapter.notifyDataSetChanged();
						
						updateJoinButton();
					}
				} catch (Exception e) {
					showDialog("错误消息", "图片保存失败，请重新选择");
				}
				

				break;
			// Any data returned by the camera is not read; a successful capture result just opens
			// the gallery crop flow through getImage.
			case PICK_FROM_CAMERA:
				getImage();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * 保存图片
	 * 
	 * @param bmp
	 * @param filePath
	 * @throws IOException
	 */
	private static void saveLocalBitmap(Bitmap bmp, String filePath)
			throws IOException {

		// Format follows the file name: PNG if it contains ".png", otherwise JPEG, both at quality
		// 100. For example, "android_xingshizheng_image.jpg" takes the JPEG branch.
		File file = new File(filePath);

		// IO errors go to the caller, which tells the user.
		FileOutputStream fos = new FileOutputStream(file);

		if (filePath.indexOf(".png") != -1) {
			// The stream is flushed and closed only when compress returns true.
			if (bmp.compress(CompressFormat.PNG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		} else {
			if (bmp.compress(CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				fos.close();
			}
		}

		isUploadPic = true;

	}

	@Override
	public void onBackPressed() {

		// A back press first closes an open popup. Otherwise, confirming the dialog ends the whole
		// process through System.exit(0), not only this activity.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else {

			new AlertDialog.Builder(LastActiveAct.this).setTitle("提示消息").setMessage(
					"您确定要退出平安随行行车助手版吗？").setPositiveButton("确 定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							System.exit(0);
						}
					}).setNegativeButton("取 消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).show();

		}

	}

	/**
	 * Re-checks both slots on each call. For example, once a phone number is returned but no image
	 * has been picked, slot 1 is null, so the button is hidden and the method returns before
	 * attaching a listener. When both slots are filled, the button is shown and wired to SendTask.
	 */
	private void updateJoinButton() {
		ImageButton joinBtn = (ImageButton) findViewById(R.id.homeBtn);
		joinBtn.setImageResource(R.drawable.btn_join);

		for (int i = 0; i < lastActiveDataArry.length; i++) {
			if (lastActiveDataArry[i] == null
					|| (lastActiveDataArry[i].trim()).equals("")) {
				joinBtn.setVisibility(View.INVISIBLE);
				return;
			}
		}

		joinBtn.setVisibility(View.VISIBLE);

		joinBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown here and hidden by joinHandler on every message it receives, whether
				// success or failure.
				progressBar.setVisibility(View.VISIBLE);
				new Thread(new SendTask()).start();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lastActiveDataArry != null) {
			lastActiveDataArry = null;
		}
	}

	private ImageButton washIndexBtn;

	private ImageButton searchBrBtn;

	private ImageButton countOilBtn;

	private ImageButton callForPresentBtn;

	/**
	 * Clears every tab background so that only the button highlighted afterwards looks selected.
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
		countOilBtn = (ImageButton) findViewById(R.id.count_oil);
		searchBrBtn = (ImageButton) findViewById(R.id.search_br);
		callForPresentBtn = (ImageButton) findViewById(R.id.call_for_present_btn);
		lastActiveBtn = (ImageButton) findViewById(R.id.last_active_btn);
		initBtn();
		lastActiveBtn.setBackgroundResource(R.drawable.bottom_selected);

		// Each tab highlights itself, forwards array_Weather and params (defaulting to -1) from
		// this activity's intent, starts its screen, and finishes this one. The intent must carry
		// extras, because getExtras() is dereferenced directly.
		washIndexBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				washIndexBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(LastActiveAct.this, PaWeatherAct.class);
				i.putExtra("array_Weather", getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});

		searchBrBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchBrBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(LastActiveAct.this, ViolationQueryAct.class);
				i.putExtra("array_Weather", getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});

		countOilBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				countOilBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(LastActiveAct.this, ConsumptionQueryAct.class);
				i.putExtra("array_Weather", getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});

		callForPresentBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callForPresentBtn.setBackgroundResource(R.drawable.bottom_selected);
				Intent i = new Intent();
				i.setClass(LastActiveAct.this, CallForPresentAct.class);
				i.putExtra("array_Weather", getIntent().getExtras().getSerializable("array_Weather"));
				i.putExtra("params", getIntent().getIntExtra("params", -1));
				startActivity(i);
				finish();
			}
		});
	}
	/**
	 * Reads the cached title and content into the fields and returns true if either is empty.
	 */
	public boolean isFirstLaunched() {
		title = Storage.getString(this, "XingcheZhushou_Launch","last_activites_title");
		content = Storage.getString(this, "XingcheZhushou_Launch","last_activites_content");
		if (title.equals("") || title == null) {
			return true;
		}
		if (content.equals("") || content == null) {
			return true;
		}
		return false;
	}
	/**
	 * Worker thread for the search: builds the request XML, fetches it, lets Dispatcher parse it,
	 * then posts to searchHandler.
	 */
	private class SearchTask implements Runnable {
		public void run() {
			try {

				String param = "<il><i n='pa_helpdriver_new_activity' v='2.3'></i></il>";
				String url = getUrl(param);
				String xmlStr = LanmebexUtil.getContent(url);
				Dispatcher.sendToDifHandler(xmlStr,LastActiveAct.this);

				// lastActs is written before the message is sent, so the handler reads the new
				// value.
				lastActs = Dispatcher.lastActivityHandler.getLastActs();
				searchHandler.sendEmptyMessage(OK);

			} catch (Exception e) {
				e.printStackTrace();
				// searchHandler has no case for EXCEPTION, so a failed search leaves the cached or
				// loading text on screen.
				searchHandler.sendEmptyMessage(EXCEPTION);
			
			}
		}
	}
	/**
	 * Appends the current latitude, longitude and URL-encoded request XML to the API base. For
	 * example, "<il>" becomes "%3Cil%3E". Both the search and the join requests use it.
	 */
	private String getUrl(String xmlStr) {
		return Configuration.API2_URL + "&lat=" + LanmebexUtil.myLatitude
				+ "&lng=" + LanmebexUtil.myLongitude + "&args="
				+ URLEncoder.encode(xmlStr);
	}
	/**
	 * Runs on the UI thread. Only the first bean is shown and cached. If the bean list is empty,
	 * the title is already set when get(0) throws, so the content keeps its old text and nothing
	 * is cached.
	 */
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				try {
					if(lastActs!=null){
						titleView.setText(lastActs.getA_t());
						contentView.setText(lastActs.getBean().get(0).getD());
						activity_id = lastActs.getBean().get(0).getI();
						// These keys are what initView and isFirstLaunched read on the next start.
						Storage.saveString(LastActiveAct.this, "XingcheZhushou_Launch",
							"last_activites_title", lastActs.getA_t());
						Storage.saveString(LastActiveAct.this, "XingcheZhushou_Launch",
							"last_activites_content", lastActs.getBean().get(0).getD());
						Storage.saveString(LastActiveAct.this, "XingcheZhushou_Launch",
							"last_activites_id", lastActs.getBean().get(0).getI());
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			
			}
		}
	};
	/**
	 * The phone number and activity_id travel inside the URL's args XML; the image, if any, goes
	 * in the POST body.
	 */
	private class SendTask implements Runnable {

		String path = "";

		public void run() {

			String param = "<il><i n='pa_helpdriver_join_activitiy' v='2.3'><phone>"
					+ lastActiveDataArry[0]
					+ "</phone><activity_id>"
					+ activity_id
					+ "</activity_id></i></il>";

			String url = getUrl(param);

			uploadFile(url);
		}
	}

	/**
	 * Runs on the UI thread. It hides the progress bar for any message, then shows desc on OK or a
	 * retry prompt on EXCEPTION.
	 */
	private Handler joinHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);

			switch (msg.what) {
			case OK:

				new AlertDialog.Builder(LastActiveAct.this).setTitle("提示").setMessage(
						desc).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
				break;

			case EXCEPTION:

				new AlertDialog.Builder(LastActiveAct.this).setTitle("提示").setMessage(
						"提交失败，请重新提交").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();

				break;
			}
		}
	};

	/**
	 * This runs on the sending thread. It posts OK with the server's desc, or EXCEPTION on any
	 * parse failure, so joinHandler shows the dialog on the UI thread.
	 */
	private void parseJoinResult(String xml) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			JoinActivityHandler joinActivityHandler = new JoinActivityHandler();
			xr.setContentHandler(joinActivityHandler);
			xr.parse(new InputSource(new StringReader(xml)));

			// desc is set before OK is posted, so the handler reads the reply for this request.
			desc = joinActivityHandler.getJoinActivity().getDesc();
			joinHandler.sendEmptyMessage(OK);

		} catch (Exception e) {
			joinHandler.sendEmptyMessage(EXCEPTION);
		}
	}

	/**
	 * 文件上传上传服务器
	 * 
	 * @param actionUrl
	 */
	private void uploadFile(String actionUrl) {

		// 成功或失败都关闭文件并断开连接
		HttpURLConnection con = null;
		FileInputStream fStream = null;
		try {
			// Body layout: CRLF, then "--*****" CRLF, a Content-Disposition line naming field
			// "file" with newName, a blank line, the raw file bytes, CRLF, and a closing
			// "--*****--" CRLF.
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			URL url = new URL(actionUrl);
			con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");

			if (isUploadPic) {
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());
				ds.writeBytes(end + (twoHyphens + boundary + end));
				ds
						.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
								+ newName + "\"" + end);
				ds.writeBytes(end);

				fStream = new FileInputStream(uploadDir + newName);

				// Copies the file in 1024-byte chunks. Each read's length bounds the write, so a
				// final partial chunk is written without padding.
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];

				int length = -1;

				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}

				ds.writeBytes(end);
				ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

				fStream.close();
				ds.flush();

				// Reads the reply as UTF-8 one character at a time until end of stream, then trims
				// it before parsing.
				InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
				int ch;
				StringBuffer response = new StringBuffer();
				while ((ch = is.read()) != -1) {
					response.append((char) ch);
				}

				// parseJoinResult posts its own OK or EXCEPTION message. The outer catch posts
				// EXCEPTION for connection or file errors.
				parseJoinResult(response.toString().trim());

				ds.close();

			} else {

				// With no picture, the POST body stays empty, and only the URL carries the
				// request.
				DataOutputStream ds = new DataOutputStream(
						con.getOutputStream());

				ds.flush();

				InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
				int ch;
				StringBuffer response = new StringBuffer();
				while ((ch = is.read()) != -1) {
					response.append((char) ch);
				}

				parseJoinResult(response.toString().trim());

				ds.close();
			}

		} catch (Exception e) {

			e.printStackTrace();
			joinHandler.sendEmptyMessage(EXCEPTION);
		} finally {
			try {
				if (fStream != null) {
					fStream.close();
				}
			} catch (IOException e) {
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Simple message dialog with one dismiss button; used when saving the picked image fails.
	 */
	private void showDialog(String title, String message) {
		new AlertDialog.Builder(LastActiveAct.this).setTitle(title).setMessage(
				message).setNegativeButton("确 定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics agent can track time on this screen.
		MobclickAgent.onPause(this);		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		
		// Single settings item with id Menu.FIRST; onOptionsItemSelected matches that id to open
		// NotificationSettingsActivity.
		menu.add(0, Menu.FIRST, 0, "设置");		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(LastActiveAct.this,NotificationSettingsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
