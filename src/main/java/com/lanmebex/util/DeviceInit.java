/*
 * Returns one device id for the app's whole install: the first call derives it from LanmebexUtil
 * and stores it, and later calls read the stored copy.
 */
package com.lanmebex.util;

import android.content.Context;

/**
 * 启动时初始化设备标识，保存后每次启动和请求都使用同一个标识
 */
public class DeviceInit {
	// 与 LanmebexUtil 相同的设备标识 key 和文件名称
	private static final String deviceKey = "deviceKey";
	private static final String deviceFile = "deviceFile";

	public static String getDeviceId(Context context) {
		String deviceId = Storage.gets(context, deviceKey, "", deviceFile);
		// An empty stored value is taken to mean the first run, so a stored empty id would be
		// derived and saved again.
		if ("".equals(deviceId)) {
			deviceId = LanmebexUtil.getDeviceId(context);
			Storage.save(context, deviceKey, deviceId, deviceFile);
		}
		return deviceId;
	}
}
