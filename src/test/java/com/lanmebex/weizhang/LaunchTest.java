/*
 * Robolectric tests of the launch path through KaijiAct: locating the device, shifting the fix,
 * asking the server for weather off the main thread and opening PaWeatherAct with the days. They
 * also cover first-run setup, network and location failures, optional and forced update dialogs,
 * and DownLoadAct's checked download. Each test sets the server through setVersions, setDown or
 * setHeld, and the device through Host.locate, before launching.
 */
package com.lanmebex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.Storage;
import com.lanmebex.weizhang.first.KaijiAct;
import com.lanmebex.weizhang.pushMessage.ServiceManager;
import com.lanmebex.weizhang.update.DownLoadAct;
import com.lanmebex.weizhang.weather.PaWeatherAct;
import com.lanmebex.weizhang.weather.bean.WeatherBean;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.Host;

public class LaunchTest extends AppTest {

	private KaijiAct launch() {
		return Robolectric.buildActivity(KaijiAct.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void launchWithLocationEndsOnNearestCityWeather() throws Exception {
		Host.locate(39.91, 116.40);
		// Three days must come in the array_Weather extra. The weather screen must show 北京, and
		// each day's date and xq joined by three spaces.
		Intent next = Host.nextStarted(launch());
		assertEquals(PaWeatherAct.class.getName(), next.getComponent().getClassName());
		ArrayList<WeatherBean> days = (ArrayList<WeatherBean>) next.getSerializableExtra("array_Weather");
		assertEquals(3, days.size());
		Activity weather = Host.launch(next);
		Host.settle(200);
		String texts = Host.texts(weather);
		assertTrue(texts.contains("北京"));
		for (WeatherBean day : days) {
			assertTrue(texts.contains(day.getDate() + "   " + day.getXq()));
		}
	}

	@Test
	public void weatherRequestWaitsOnItsOwnThreadNotOnTheMainOne() {
		Host.locate(39.91, 116.40);
		// The launch returns to the test while the held request is still unanswered, so the wait
		// is not on the main thread; releasing it must still lead to PaWeatherAct.
		server.setHeld(true);
		int before = server.requests();
		KaijiAct kaiji = launch();
		assertTrue(Host.until(() -> server.requests() > before));
		assertTrue(Host.appBusy());
		server.setHeld(false);
		assertEquals(PaWeatherAct.class.getName(), Host.nextStarted(kaiji).getComponent().getClassName());
	}

	@Test
	public void firstLaunchAddsShortcutOnceKeepsDeviceIdAndStartsPush() {
		Host.locate(39.91, 116.40);
		launch();
		String id = Storage.gets(context, "deviceKey", "", "deviceFile");
		// Launching twice must broadcast exactly one shortcut install and keep the device key from
		// the first launch.
		launch();
		long shortcuts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
		assertEquals(1, shortcuts);
		assertTrue(id.length() > 0);
		assertEquals(id, Storage.gets(context, "deviceKey", "", "deviceFile"));
		// The push service preferences must show it running with the notification icon.
		assertTrue(context.getSharedPreferences(ServiceManager.PREFERENCES, 0).getBoolean(ServiceManager.RUNNING, false));
		assertEquals(R.drawable.notification, context.getSharedPreferences(ServiceManager.PREFERENCES, 0).getInt(ServiceManager.NOTIFICATION_ICON, 0));
	}

	@Test
	public void noNetworkAsksForGpsOrWifiAndRequestsNothing() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the dialog must ask for GPS or WiFi, and after Host.settle(800)
		// no request may have been made.
		shadowOf(cm).setActiveNetworkInfo(null);
		int before = server.requests();
		launch();
		assertTrue(message(dialog()).contains("请打开您的GPS或者WIFI"));
		Host.settle(800);
		assertEquals(before, server.requests());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void fixIsShiftedToMapDatumBeforeTheWeatherRequest() {
		double lat = 31.2304, lng = 121.4737;
		Host.locate(lat, lng);
		Intent next = Host.nextStarted(launch());
		// Expected coordinates subtract the deltas GPSCorrect gives for the same fix, e.g. stored
		// latitude equals lat minus getDeltalat(); the weather must be for 上海.
		GPSData shift = GPSCorrect.getGPSData(context, lat, lng);
		assertEquals(lat - shift.getDeltalat(), LanmebexUtil.myLatitude, 1e-9);
		assertEquals(lng - shift.getDeltalong(), LanmebexUtil.myLongitude, 1e-9);
		assertEquals("上海", ((ArrayList<WeatherBean>) next.getSerializableExtra("array_Weather")).get(0).getCt());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void noFixPromptsForLocationSettingsAndAsksForCityOne() {
		// With no fix, a dialog must offer location settings, myLatitude must stay 0.0, and the
		// weather must still arrive with 北京 as the first day's ct.
		Host.locate(null, null);
		Intent next = Host.nextStarted(launch());
		assertTrue(message(dialog()).contains("开启定位服务"));
		assertEquals(0.0, LanmebexUtil.myLatitude, 0);
		assertEquals("北京", ((ArrayList<WeatherBean>) next.getSerializableExtra("array_Weather")).get(0).getCt());
	}

	@Test
	public void datumShiftAppliesInChinaOnlyAndIsReusedWithinItsRadius() {
		GPSData beijing = GPSCorrect.getGPSData(context, 39.91, 116.40);
		// Near Beijing both deltas must be negative, with latitude's size between 0.0005 and 0.005
		// and longitude's between 0.003 and 0.01.
		assertTrue(-beijing.getDeltalat() > 0.0005 && -beijing.getDeltalat() < 0.005);
		assertTrue(-beijing.getDeltalong() > 0.003 && -beijing.getDeltalong() < 0.01);
		// a fix within the radius reuses the cached deltas
		Storage.saveString(context, Storage.GPSCorrent, Storage.deltalat, "0.5");
		// At 0.001 degrees from the first fix, the planted 0.5 comes back unchanged.
		assertEquals(0.5, GPSCorrect.getGPSData(context, 39.911, 116.401).getDeltalat(), 0);
		// one outside it computes anew; outside China there is no shift
		GPSData paris = GPSCorrect.getGPSData(context, 48.85, 2.35);
		assertEquals(0, paris.getDeltalat(), 0);
		assertEquals(0, paris.getDeltalong(), 0);
		// Storing 48.85 as the center means later fixes are measured from this one.
		assertEquals("48.85", Storage.getString(context, Storage.GPSCorrent, Storage.centerlat));
	}

	@Test
	public void optionalUpdateSkipOpensWeatherConfirmOpensDownloadAndOnceSkippedIsNotAskedAgain() throws Exception {
		// Round one declines the optional dialog and must reach PaWeatherAct. Round two, after a
		// fresh Host.prepare(), confirms and must start DownLoadAct with the 2.4 package URL and a
		// 32-character MD5. Round three clears isFirstTimeUpdate and must go straight to weather
		// with no dialog.
		server.setVersions("2.4", "2.0");
		KaijiAct kaiji = launch();
		AlertDialog update = dialog();
		assertEquals(context.getString(R.string.is_update_to_new_version), message(update));
		click(update, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(PaWeatherAct.class.getName(), shadowOf(kaiji).getNextStartedActivity().getComponent().getClassName());

		Host.prepare();
		server.setVersions("2.4", "2.0");
		kaiji = launch();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent download = shadowOf(kaiji).getNextStartedActivity();
		assertEquals(DownLoadAct.class.getName(), download.getComponent().getClassName());
		assertEquals(Configuration.ruby_domain + "download/weizhang-2.4.apk", download.getStringExtra("URL"));
		assertEquals(32, download.getStringExtra("MD5").length());

		Host.prepare();
		server.setVersions("2.4", "2.0");
		LanmebexUtil.isFirstTimeUpdate = false;
		assertEquals(PaWeatherAct.class.getName(), Host.nextStarted(launch()).getComponent().getClassName());
	}

	@Test
	public void forcedUpdateShowsTheForcedDialog() {
		// With 2.5 and 2.4, the forced-update text must show instead of the optional one.
		server.setVersions("2.5", "2.4");
		launch();
		assertEquals(context.getString(R.string.is_force_update_to_new_version), message(dialog()));
	}

	@Test
	public void serverUnreachableShowsNetworkError() {
		server.setDown(true);
		launch();
		assertTrue(message(dialog()).contains("网络出现异常"));
	}

	@Test
	public void backOnLaunchAsksToExit() {
		KaijiAct kaiji = launch();
		// The back key on the launch screen must raise an exit question.
		kaiji.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(message(dialog()).contains("退出"));
	}

	private DownLoadAct download(String url, String md5) {
		// Opens DownLoadAct with the given extras, checks its confirmation text and confirms,
		// which starts the download.
		Intent intent = new Intent(context, DownLoadAct.class).putExtra("URL", url).putExtra("MD5", md5);
		DownLoadAct act = Robolectric.buildActivity(DownLoadAct.class, intent).setup().get();
		AlertDialog confirm = dialog();
		assertEquals(context.getString(R.string.is_sure_to_update), message(confirm));
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		return act;
	}

	@Test
	public void downloadCheckedByMd5OpensTheInstaller() throws Exception {
		server.setVersions("2.4", "2.0");
		String url = Configuration.ruby_domain + "download/weizhang-2.4.apk";
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		// The expected MD5 is built in the same %032x form as md5sum, so plain string equality
		// holds.
		String md5 = String.format("%032x", new java.math.BigInteger(1, md.digest(server.updatePackage())));
		DownLoadAct act = download(url, md5);
		Intent install = Host.nextStarted(act);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file must hash to the same MD5, showing it is the checked download.
		assertEquals(md5, DownLoadAct.md5sum(new java.io.File(install.getData().getPath())));
	}

	@Test
	public void wrongMd5OrFailedDownloadShowsTheReasonAndInstallsNothing() {
		// A checksum that does not match must show 校验失败 and start nothing; with the server down,
		// 下载失败 must show and nothing may start either.
		DownLoadAct act = download(Configuration.ruby_domain + "download/weizhang-2.4.apk", "00000000000000000000000000000000");
		View err = act.findViewById(R.id.errText);
		Host.until(() -> err.getVisibility() == View.VISIBLE);
		assertTrue(((android.widget.TextView) err).getText().toString().contains("校验失败"));
		assertNull(shadowOf(act).getNextStartedActivity());

		server.setDown(true);
		DownLoadAct failed = download(Configuration.ruby_domain + "download/weizhang-2.4.apk", "x");
		View err2 = failed.findViewById(R.id.errText);
		Host.until(() -> err2.getVisibility() == View.VISIBLE);
		assertTrue(((android.widget.TextView) err2).getText().toString().contains("下载失败"));
		assertNull(shadowOf(failed).getNextStartedActivity());
	}
}
