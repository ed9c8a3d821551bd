/*
 * Covers the weather tab and its city picker. It checks that a passed-in three-day list is shown,
 * that the day buttons switch days, what is fetched by position or by the fallback city when no
 * list is passed, and how a city is picked through CitiesAct with its database cache. days builds
 * the list. weatherWithList opens the tab with it after clearing isFirstTimeWeather, and
 * weatherWithoutList opens it with no extras, so the activity has to fetch. The AppTest server can
 * report its request count and be taken down or held, and the tests use this to check whether and
 * when a request is made.
 */
package com.lanmebex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanmebex.util.CitiesConst;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.util.db.CityDBHelper;
import com.lanmebex.weizhang.city.CitiesAct;
import com.lanmebex.weizhang.city.bean.CityBean;
import com.lanmebex.weizhang.pushMessage.NotificationSettingsActivity;
import com.lanmebex.weizhang.weather.PaWeatherAct;
import com.lanmebex.weizhang.weather.bean.WeatherBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

public class WeatherTest extends AppTest {

	private static ArrayList<WeatherBean> days() {
		ArrayList<WeatherBean> list = new ArrayList<WeatherBean>();
		// Three days with different dates, weekdays and image ids, all for one city with the same
		// weather and car-wash texts.
		String[][] values = { { "1月1日", "星期一", "1" }, { "1月2日", "星期二", "4" }, { "1月3日", "星期三", "10" } };
		for (String[] v : values) {
			WeatherBean bean = new WeatherBean();
			bean.setDate(v[0]);
			bean.setXq(v[1]);
			bean.setImg_id(v[2]);
			bean.setCt("测试城");
			bean.setWai("适宜洗车");
			bean.setTq("晴");
			list.add(bean);
		}
		return list;
	}

	private PaWeatherAct weatherWithList() {
		LanmebexUtil.isFirstTimeWeather = false;
		Intent intent = new Intent(context, PaWeatherAct.class).putExtra("array_Weather", days()).putExtra("params", 20110324);
		PaWeatherAct act = Robolectric.buildActivity(PaWeatherAct.class, intent).setup().get();
		Host.settle(100);
		return act;
	}

	private PaWeatherAct weatherWithoutList() {
		return Robolectric.buildActivity(PaWeatherAct.class, new Intent(context, PaWeatherAct.class)).setup().get();
	}

	@Test
	public void openedWithAListShowsThreeDaysWithoutARequest() {
		// The request count is read before and after. Equal counts show that a passed list is
		// shown without asking the server.
		int before = server.requests();
		PaWeatherAct act = weatherWithList();
		String texts = Host.texts(act);
		// Each day is shown as its date, three spaces, then its weekday.
		assertTrue(texts.contains("1月1日   星期一") && texts.contains("1月2日   星期二") && texts.contains("1月3日   星期三"));
		assertTrue(texts.contains("测试城"));
		assertNotNull(((ImageView) act.findViewById(R.id.weather_image_f)).getDrawable());
		assertNotNull(((ImageView) act.findViewById(R.id.weather_image_ssss)).getDrawable());
		assertEquals(before, server.requests());
	}

	@Test
	public void dayButtonsSwitchTheVisibleDay() {
		PaWeatherAct act = weatherWithList();
		// Each day button shows its own day and hides the day shown before.
		act.findViewById(R.id.third_btn).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.third_day).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.first_day).getVisibility());
		act.findViewById(R.id.second_btn).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.second_day).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.third_day).getVisibility());
	}

	@Test
	public void openedWithoutAListOrWithAnEmptyOneFetchesByPositionAndForwardsWhatItShows() {
		// The static position is set to 31.23, 121.47, and the fetch for it shows 上海.
		LanmebexUtil.myLatitude = 31.23;
		LanmebexUtil.myLongitude = 121.47;
		PaWeatherAct act = weatherWithoutList();
		assertTrue(Host.until(() -> Host.texts(act).contains("上海")));
		// a tab opened from here hands the fetched days back, and they show again
		act.findViewById(R.id.search_br).performClick();
		// The extras of the intent the tab button started are copied into a new weather intent. It
		// shows 上海 right after settling, so the fetched days were forwarded.
		Intent back = new Intent(context, PaWeatherAct.class).putExtras(shadowOf(act).getNextStartedActivity());
		PaWeatherAct again = Robolectric.buildActivity(PaWeatherAct.class, back).setup().get();
		Host.settle(100);
		assertTrue(Host.texts(again).contains("上海"));

		// An empty list is treated like no list, and the tab fetches by position again.
		Intent empty = new Intent(context, PaWeatherAct.class).putExtra("array_Weather", new ArrayList<WeatherBean>());
		PaWeatherAct fetched = Robolectric.buildActivity(PaWeatherAct.class, empty).setup().get();
		assertTrue(Host.until(() -> Host.texts(fetched).contains("上海")));
	}

	@Test
	public void noPositionAsksCancelLoadsCityOneAndSwitchOpensThePicker() {
		PaWeatherAct act = weatherWithoutList();
		AlertDialog ask = dialog();
		assertTrue(message(ask).contains("没有获取到您的位置"));
		// With no position, the dialog's negative button loads 北京 and clears isFirstTimeWeather.
		// With the flag set again, the positive button opens CitiesAct with the weather picker
		// type.
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Host.until(() -> Host.texts(act).contains("北京")));
		assertTrue(!LanmebexUtil.isFirstTimeWeather);

		LanmebexUtil.isFirstTimeWeather = true;
		PaWeatherAct second = weatherWithoutList();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent picker = shadowOf(second).getNextStartedActivity();
		assertEquals(CitiesAct.class.getName(), picker.getComponent().getClassName());
		assertEquals(CitiesConst.paWeatherCity, picker.getStringExtra("type"));
	}

	private static int rows(Activity act) {
		return ((ListView) act.findViewById(R.id.list)).getAdapter().getCount();
	}

	private CitiesAct cities() {
		Intent intent = new Intent(context, CitiesAct.class).putExtra("type", CitiesConst.paWeatherCity);
		return Robolectric.buildActivity(CitiesAct.class, intent).setup().get();
	}

	@Test
	public void changeCityListsServerCitiesCachesThemFiltersAndShowsThePickedCity() {
		PaWeatherAct weather = weatherWithList();
		weather.findViewById(R.id.homeBtn).performClick();
		Intent pick = shadowOf(weather).getNextStartedActivity();
		assertEquals(CitiesAct.class.getName(), pick.getComponent().getClassName());

		CitiesAct act = cities();
		assertTrue(Host.until(() -> act.findViewById(R.id.mProgressBar01).getVisibility() == View.GONE));
		assertEquals(5, rows(act));
		assertEquals(5, new CityDBHelper(context).getCities().size());
		EditText edit = (EditText) act.findViewById(R.id.editId);
		edit.setText("shang");
		assertEquals(1, rows(act));
		edit.setText("020");
		assertEquals(1, rows(act));
		ListView list = (ListView) act.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("3", result.getStringExtra("cityId"));
		assertEquals("广州", result.getStringExtra("cityName"));

		// Returning the pick for 广州, id "3", to the weather tab fetches that city, whose weather
		// shows 雷阵雨.
		shadowOf(weather).receiveResult(pick, Activity.RESULT_OK, result);
		assertTrue(Host.until(() -> Host.texts(weather).contains("雷阵雨")));
		assertTrue(Host.texts(weather).contains("广州"));
	}

	@Test
	public void cachedCitiesShowFirstAndAFailedLoadWithoutThemShowsTheError() throws Exception {
		// With the server down and nothing cached, the list's only item is the load-error string.
		// After one city is cached, that city shows even while the server is still down.
		server.setDown(true);
		CitiesAct failed = cities();
		assertTrue(Host.until(() -> failed.findViewById(R.id.mProgressBar01).getVisibility() == View.GONE));
		assertEquals(context.getString(R.string.err_load_data), ((ListView) failed.findViewById(R.id.list)).getAdapter().getItem(0));

		CityBean cached = new CityBean();
		cached.setId("9");
		cached.setName("缓存城");
		new CityDBHelper(context).insertOrUpdate(Arrays.asList(cached));
		CitiesAct act = cities();
		assertTrue(Host.until(() -> act.findViewById(R.id.mProgressBar01).getVisibility() == View.GONE));
		assertEquals(1, rows(act));
		assertTrue(Host.texts(act).contains("缓存城"));

		// the server's list reaches the rows only with the message that tells the list of it
		server.setDown(false);
		// While the server holds its answer, the cached row shows first. After release, and after
		// waiting up to 10 seconds for the app to go idle, the list still has 1 row until its
		// update message arrives, and only then shows 5.
		server.setHeld(true);
		CitiesAct fresh = cities();
		assertTrue(Host.until(() -> ((ListView) fresh.findViewById(R.id.list)).getAdapter() != null && rows(fresh) == 1));
		server.setHeld(false);
		for (long end = System.currentTimeMillis() + 10000; Host.appBusy() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertEquals(1, rows(fresh));
		assertTrue(Host.until(() -> rows(fresh) == 5));
	}

	@Test
	public void settingsMenuOpensNotificationSettings() {
		PaWeatherAct act = weatherWithList();
		shadowOf(act).clickMenuItem(Menu.FIRST);
		Intent settings = shadowOf(act).getNextStartedActivity();
		assertEquals(NotificationSettingsActivity.class.getName(), settings.getComponent().getClassName());
	}
}
