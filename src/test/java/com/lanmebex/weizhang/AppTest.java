package com.lanmebex.weizhang;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.ApiServer;
import host.Host;

/**
 * Every test starts the app as a new process on the host, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;
	protected Context context;

	@Before
	public void startHost() throws Exception {
		server = Host.prepare();
		context = RuntimeEnvironment.getApplication();
	}

	/** The alert dialog shown last, once one is showing. */
	protected static AlertDialog dialog() {
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.settle(100);
	}
}
