package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.R;
import com.lanmebex.weizhang.assistant.violation.ViolationAddCarAct;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app under Robolectric (not app code): starts the API stand-in,
 * registers the launch sound, makes the app's data folder the device would have, sets a location,
 * and lets the app's threads and main looper run.
 */
public class Host {

	/**
	 * Prepares the host for the app; call at the start of every run. Each run is a new process
	 * on a device, so the app's static state starts as at class load, and the stand-in answers
	 * normally again.
	 */
	public static ApiServer prepare() throws Exception {
		until(() -> !appBusy());
		ApiServer server = ApiServer.start();
		server.reset();
		LanmebexUtil.myLatitude = 0;
		LanmebexUtil.myLongitude = 0;
		LanmebexUtil.isFirstTimeWeather = true;
		LanmebexUtil.isGPSRequest = true;
		LanmebexUtil.isFirstTimeUpdate = true;
		for (Field field : Dispatcher.class.getFields()) {
			field.set(null, null);
		}
		ViolationQueryAct.stores.clear();
		ViolationAddCarAct.stores.clear();
		Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.start),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		new File("/data/data/com.lanmebex.weizhang/").mkdirs();
		return server;
	}

	/** Gives the device a last known position, or none with null. */
	public static void locate(Double lat, Double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, lat != null);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, lat != null);
		Location location = null;
		if (lat != null) {
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lng);
			location.setTime(System.currentTimeMillis());
		}
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Lets the app run for the given time and until its threads are done, for screens that load on their own. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() >= end && !appBusy());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a thread other than the main one is running the app's code. */
	public static boolean appBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.lanmebex.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Waits for the activity to start another one and returns that intent, or null. */
	public static Intent nextStarted(Activity from) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Creates, starts and resumes the activity of the intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The texts a person sees on the activity: every shown text view, list rows included. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), sb);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
