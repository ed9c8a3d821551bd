/*
 * Static helpers used across the app: regex format checks on phone numbers, plates, emails and ID
 * numbers; the user id and a device id from SharedPreferences or TelephonyManager; screen-scaled
 * bitmaps; plain HTTP fetches of images and text; and date reformatting. The public static fields
 * hold location and first-run flags that other classes read and write directly, so they last as
 * long as the process. getDeviceId ends at getSelfDeviceId, which saves its generated id through
 * Storage so the fallback id stays the same.
 */
package com.lanmebex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanmebexUtil {
	private static final String IS_FIRST_NAVIGATION = "is_first_navigation";
	private static final String NAVI_COUNT = "navi_count";
	/**
	 * 上传文件需要用到的路径
	 */
	private static String uploadFile = "/data/data/com.lanmebex.pingan.abc/";
	public static boolean isFirstTimeWeather = true;// 首次访问天气
	public static boolean isGPSRequest = true;// GPS授权
	public static double myLatitude = 0;// 我的纬度
	public static double myLongitude = 0;// 我的经度
	public static double pointedLat = 0;// 选点纬度
	public static double pointedLng = 0;// 选点经度
	public static boolean isPointed = false;// 是否选点
	public static boolean isFirstTimeUpdate = true;// 是否首次搜索

	/**
	 * 获取用户id
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserID(Context context) {
		// Reads User_Id from the private Regist_Setting preferences; a missing key gives the empty
		// default, and the null guard keeps the result non-null.
		String rString = context.getSharedPreferences("Regist_Setting", Context.MODE_PRIVATE)
				.getString("User_Id", "");
		return rString == null ? "" : rString;
	}

	/**
	 * 按scale将double值四舍五入
	 * 
	 * @param val
	 * @param scale
	 * @return
	 */
	public static double setScale(double val, double scale) {
		// Rounds val*scale to a whole number, then divides back: val 3.14159 with scale 100 gives
		// round(314.159) = 314, then 3.14, so scale 10^n keeps n decimals.
		int temp = (int) Math.round(val * scale);
		return temp / scale;
	}

	/**
	 * 根据性别值返回对应文字
	 * 
	 * @param name
	 * @return
	 */
	public static String getGender(String name) {
		// Only the exact strings "0" and "1" get the fixed labels; null and every other value fall
		// through to "ta".
		if ("0".equals(name)) {
			return "\ufffd\ufffd";
		} else if ("1".equals(name)) {
			return "\ufffd\ufffd";
		} else {
			return "ta";
		}
	}

	/**
	 * 根据性别值返回对应文字
	 * 
	 * @param gender
	 * @return
	 */
	public static String getGender0(String gender) {
		// "0", null and any unmatched value share one label; only "1" returns the other.
		if ("0".equals(gender)) {
			return "Ů";
		} else if ("1".equals(gender)) {
			return "\ufffd\ufffd";
		} else {
			return "Ů";
		}
	}

	/**
	 * 获取本机号码
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getPhoneNumber(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * 判断是否为手机号码
	 * 
	 * @param pno
	 * @return
	 */
	public static boolean isPhone(CharSequence pno) {
		// Exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more digits; a second digit of 7
		// fails.
		String phoneReg = "^(1[3458]\\d{9})$";
		Pattern p = Pattern.compile(phoneReg);
		Matcher m = p.matcher(pno);
		return m.matches();
	}

	/**
	 * 判断是否为车牌号
	 * 
	 * @param pno
	 * @return
	 */
	public static boolean isCarNumber(CharSequence pno) {
		// Seven characters: one CJK ideograph in U+4E00 to U+9FA5, one Latin letter, four letters,
		// digits or underscores, then a letter, digit, underscore or ideograph.
		String phoneReg = "^[\\u4e00-\\u9fa5]{1}[a-zA-Z]{1}[a-zA-Z_0-9]{4}[a-zA-Z_0-9_\\u4e00-\\u9fa5]$";
		Pattern p = Pattern.compile(phoneReg);
		Matcher m = p.matcher(pno);
		return m.matches();
	}

	/**
	 * 判断字符串是否为数值
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isInteger(String str) {
		try {
			// Anything parseInt rejects, including null, blanks, decimals and values beyond the
			// int range, gives false; a signed value such as "-5" gives true.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 验证sd 是否可用
	 * 
	 * @return
	 */
	public static boolean checkSdard() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取手机唯一标识
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId;
		// Tried in order, each only when the one before is empty: telephony device id, Android ID,
		// then the generated id; an exception from the Android ID lookup counts as empty.
		if (!TextUtils.isEmpty(tManager.getDeviceId())) {
			deviceId = tManager.getDeviceId();
		} else {
			String tempStr = "";
			try {
				tempStr = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
			// 判断tempStr是否为空
			if (!TextUtils.isEmpty(tempStr)) {
				deviceId = tempStr;
			} else {

				deviceId = getSelfDeviceId(context);
			}
		}

		return deviceId;
	}

	public static String getSelfDeviceId(Context context) {
		// 设备标识 key
		String deviceKey = "deviceKey";
		// 设备文件名称
		String deviceFile = "deviceFile";
		String temp = Storage.gets(context, deviceKey, "", deviceFile);
		if ("".equals(temp)) {
			// The empty default means nothing is stored yet; the new UUID gets the ega prefix and
			// is saved before returning, so later calls read it back instead of generating
			// another.
			String deviceid = UUID.randomUUID().toString();
			// 保存
			Storage.save(context, deviceKey, "ega" + deviceid, deviceFile);
			temp = "ega" + deviceid;
		}

		return temp;
	}

	/**
	 * 判断邮箱是否合法
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		// The local part needs at least two characters: a letter or digit, then letters or digits,
		// each optionally preceded by -, | or a dot. The domain ends in a letters-only part of two
		// or more, after labels with at most one inner hyphen each.
		String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.matches();
	}

	/**
	 * 判断驾驶证号码是否合法
	 * 
	 * @param card
	 * @return
	 */
	public static boolean isIdCard(String card) {
		// matches() needs the whole string to fit: 17 digits, then a digit, x or X.
		String check = "(\\d{17})[0-9xX]";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(card);
		return matcher.matches();
	}

	/**
	 * 验证身份证
	 * 
	 * @param card
	 * @return
	 */
	public static boolean isPersonCard(String card) {
		String check = null;
		// Only lengths 15 and 18 reach a regex; at 15 only the fifteen-digit alternative can
		// match.
		if (card.length() == 15) {
			check = "\\d{15}|\\d{18}|[0-9]{17,}[x]";
		} else if (card.length() == 18) {
			// The first alternative is 15 characters and cannot match 18, so only the second
			// applies: six digits, a year starting 18, 19 or 20, month 01 to 12, a digit 0 to 3
			// plus four digits, and a final digit, X or x.
			check = "^(?:\\d{8}(?:0[1-9]|1[0-2])[0123]\\d{4}|\\d{6}(?:18|19|20)\\d{2}(?:0[1-9]|1[0-2])[0123]\\d{4}[0-9Xx])?$";
		} else
			return false;

		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(card);
		return matcher.matches();
	}

	/**
	 * 检查以逗号分隔的手机号码是否合法，不合法时返回提示信息，合法时返回空串
	 * @param phone
	 * @return
	 */
	public static String  regExPhone(String phone){
		    // Null or empty input returns one fixed message; otherwise the first entry that is not
		    // 1 plus ten digits returns a message built around it, and only when every entry
		    // passes is the result empty.
		    if(phone!=null&&!"".equals(phone)){
		    	String reg= "1\\d{10}";
				Pattern p = Pattern.compile(reg);
		    	// Entries are not trimmed, so a space after a comma fails; split drops trailing
		    	// empty strings, so a trailing comma adds nothing, but ",," gives an empty entry
		    	// that fails.
		    	String[] array=phone.split(",");
		    	for(int i=0;i<array.length;i++){
		    		Matcher m=p.matcher(array[i]);
		    		if(!m.matches()){
		    			return "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0121\ufffd"+array[i]+"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd\ub8ec\ufffd\ufffd\ufffd\ufffd";
		    		}
		    	}
		    }else{
		    	return"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd";
		    }
		    return "";
	}

	/**
	 * 按屏幕尺寸缩放图片
	 * 
	 * @param bitmap
	 * @param context
	 * @return
	 */
	public static Bitmap setSuiteBitmap(Bitmap bitmap, Context context) {
		// 原本的图片的宽高
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();

		Matrix matrix = new Matrix();
		// 图片的压缩比
		float SCALE_WIDTH = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth()
				/ (float) 320;
		// The context must be an Activity. Factors are the display size over a 320x480 base, times
		// 1.5: on 720x1280 that is 3.375 wide and 4.0 high, so a 100x100 bitmap becomes about
		// 338x400, changing its aspect ratio unless the display is 2:3.
		float SCALE_HEIGHT = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getHeight()
				/ (float) 480;
		// 对图片进行放大
		SCALE_WIDTH *= 1.5;
		SCALE_HEIGHT *= 1.5;
		matrix.postScale(SCALE_WIDTH, SCALE_HEIGHT);

		return Bitmap.createBitmap(bitmap, 0, 0, bWidth, bHeight, matrix, true);
	}

	/**
	 * 获取网络图片一（ImageView 加载网络路径查询图片）
	 * 
	 * @param imagePath
	 * @param context
	 * @return
	 */
	public static Drawable returnNotSaveDrawable(String imagePath, Context context) {

		if (!"".equals(imagePath) && imagePath != null) {

			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				// Null or empty paths return null before any network call; otherwise the path is
				// appended to Configuration.ruby_domain.
				URL myFileUrl = new URL(Configuration.ruby_domain + imagePath);
				conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// decodeStream returns null for undecodable data; setSuiteBitmap then throws, and
				// the catch turns that into null.
				Bitmap tempBitmap = BitmapFactory.decodeStream(is);
				Drawable image = new BitmapDrawable(setSuiteBitmap(tempBitmap,
						context));

				return image;
			} catch (Exception e1) {
				return null;
			} finally {
				// 成功或失败都关闭流并断开连接
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else
			return null;
	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param mBitmap
	 * @param strFileName
	 * @throws IOException
	 */
	private static void saveLocalBitmap(Bitmap mBitmap, String strFileName)
			throws IOException {
		// Any name containing .png anywhere is written as PNG, all others as JPEG, both at quality
		// 100.
		File file = new File(strFileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			if (strFileName.indexOf(".png") != -1) {
				if (mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
					out.close();
				}
			} else {
				if (mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the body at strUrl as one string, or empty on any failure; readLine drops line
	 * terminators, so the joined result has no line breaks.
	 */
	public static String getContent(String strUrl) {
		BufferedReader br = null;
		try {
			URL url = new URL(strUrl);
			br = new BufferedReader(new InputStreamReader(url
					.openStream()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// 读取失败时也关闭流
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
		}

	}

	/**
	 * 获取R表中的Drawable文件
	 * 
	 * @return
	 */
	public static Drawable getDrawableByR(int drawable, Context context) {

		return context.getResources().getDrawable(drawable);

	}

	/**
	 * Expects "Day, DD Mon YYYY hh:mm:ss": the text after the first comma (the whole string if
	 * there is none) splits on spaces into ["", DD, Mon, YYYY, hh:mm:ss], so index 2 is the month,
	 * 3 the year, 1 the day, 4 the time.
	 */
	public static String getNormalData(String date) {
		String newDate = "";
		try {

			if (date.substring(date.indexOf(",") + 1).split(" ")[2] != null) {
				String month = date.substring(date.indexOf(",") + 1).split(" ")[2];

				if (month.equals("Jan"))
					month = "1";
				else if (month.equals("Feb"))
					month = "2";
				else if (month.equals("Mar"))
					month = "3";
				else if (month.equals("Apr"))
					month = "4";
				else if (month.equals("May"))
					month = "5";
				else if (month.equals("Jun"))
					month = "6";
				else if (month.equals("Jul"))
					month = "7";
				else if (month.equals("Aug"))
					month = "8";
				else if (month.equals("Sep"))
					month = "9";
				else if (month.equals("Oct"))
					month = "10";
				else if (month.equals("Nov"))
					month = "11";
				else if (month.equals("Dec"))
					month = "12";
				else
					return "";

				if (date.substring(date.indexOf(",") + 1).split(" ")[3] != null
						&& date.substring(date.indexOf(",") + 1).split(" ")[4] != null) {

					newDate = date.substring(date.indexOf(",") + 1)
							.split(" ")[3]
							+ "\ufffd\ufffd "
							+ month
							+ "\ufffd\ufffd "
							+ date.substring(date.indexOf(",") + 1).split(" ")[1]
							+ "\ufffd\ufffd "
							+ date.substring(date.indexOf(",") + 1).split(" ")[4];

				}

			}
		} catch (Exception e) {
			// Too few fields fall back to the text before the first dot with T made a space, so
			// YYYY-MM-DDThh:mm:ss.sss becomes YYYY-MM-DD hh:mm:ss; a null date or one without a
			// dot ends empty.
			try {
				newDate = date.substring(0, date.indexOf(".")).replace("T", " ");
				return newDate;
			} catch (Exception es) {

			}
			newDate = "";
			return newDate;
		}

		return newDate;
	}

}
