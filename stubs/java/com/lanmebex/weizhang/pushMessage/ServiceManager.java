package com.lanmebex.weizhang.pushMessage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the push-notification client (outside code talking to a push server, not rebuilt
 * here): it keeps the notification icon and whether the service runs in its preferences.
 */
public class ServiceManager {
	public static final String PREFERENCES = "push_client";
	public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";
	public static final String RUNNING = "RUNNING";

	private SharedPreferences preferences;

	public ServiceManager(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public void setNotificationIcon(int iconId) {
		preferences.edit().putInt(NOTIFICATION_ICON, iconId).commit();
	}

	public void startService() {
		preferences.edit().putBoolean(RUNNING, true).commit();
	}

	public void stopService() {
		preferences.edit().putBoolean(RUNNING, false).commit();
	}
}
