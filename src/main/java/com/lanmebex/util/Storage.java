/*
 * Thin wrappers over private-mode SharedPreferences: each call opens the named preferences file
 * and reads or writes one key, with writes saved by commit. The public constants are key and file
 * names that callers pass in. getString falls back to the empty defValue, while gets takes a
 * caller-chosen default; gets and save are the pair LanmebexUtil.getSelfDeviceId uses to keep its
 * generated device id.
 */
package com.lanmebex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
	public static final String hasSearchLocation = "SEARCH_LOCATION";
	public static final String SearchLocationSetting = "SEARCH_SETTING";
	public static final String GPSCorrent = "GPS_CORRENT_SETTING";
	public static final String XingcheZhushou_Launch = "XingcheZhushou_Launch";
	public static final String INSURANCE_QUOTE = "INSURANCE_QUOTE";
	
	public static final String	centerlat						=	"CENTER_LAT";
	public static final String	centerlong						=	"CENTER_LONG";
	
	public static final String	deltalat						=	"DELTA_LAT";
	public static final String	deltalong						=	"DELTA_LONG";
	public static final String  deltaradius                   =   "DELTA_RADIUS";
	
	public static final String	defValue						=	"";

	private static SharedPreferences getSharedPreferences(Context context, String setting) {
		return context.getSharedPreferences(setting, Context.MODE_PRIVATE);

	}
	
	
	public static void saveString(Context context, String setting, String key, String value){
		SharedPreferences sharedPreferences = getSharedPreferences(context, setting);
		// commit writes synchronously on the calling thread; its boolean result is not returned to
		// the caller.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static void saveBoolean(Context context, String setting, String key, boolean value){
		SharedPreferences sharedPreferences = getSharedPreferences(context, setting);
		sharedPreferences.edit().putBoolean(key,value).commit();
	}
	
	public static String getString(Context context, String setting, String key) {
		SharedPreferences sharedPreferences = getSharedPreferences(context, setting);
		return sharedPreferences.getString(key, defValue);
	}
	

	/**
	 * Same lookup as getString, except the caller picks the default, which lets getSelfDeviceId
	 * spot an unsaved id through its empty default.
	 */
	public static String gets(Context context, String deviceKey,String defaultValue, String deviceFile) {
		// 使用设备文件
		SharedPreferences sharedPreferences = getSharedPreferences(context,
				deviceFile);
		// 获取设备标识
		return sharedPreferences.getString(deviceKey,
				defaultValue);
	}
	public static void save(Context context, String deviceKey,
			String deviceValue, String deviceFile) {
		// 使用设备文件
		SharedPreferences sharedPreferences = getSharedPreferences(context,
				deviceFile);
		// 保存设备标识
		sharedPreferences.edit().putString(deviceKey, deviceValue).commit();
	}
}
