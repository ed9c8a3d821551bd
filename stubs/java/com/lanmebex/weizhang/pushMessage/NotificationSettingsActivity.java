/*
 * Builds its screen in code, one checkbox per key, each starting checked when unset and committed
 * to the push-client preferences on every change.
 */
package com.lanmebex.weizhang.pushMessage;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * Stand-in for the push client's settings screen: three switches (notifications, sound,
 * vibrate) kept in the push client's preferences.
 */
public class NotificationSettingsActivity extends Activity {
	public static final String[] KEYS = { "SETTINGS_NOTIFICATION_ENABLED", "SETTINGS_SOUND_ENABLED",
			"SETTINGS_VIBRATE_ENABLED" };
	private static final String[] LABELS = { "接收通知", "声音", "振动" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("通知设置");
		final SharedPreferences preferences = getSharedPreferences(ServiceManager.PREFERENCES, MODE_PRIVATE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < KEYS.length; i++) {
			final String key = KEYS[i];
			CheckBox box = new CheckBox(this);
			box.setText(LABELS[i]);
			box.setChecked(preferences.getBoolean(key, true));
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					preferences.edit().putBoolean(key, checked).commit();
				}
			});
			layout.addView(box);
		}
		setContentView(layout);
	}
}
