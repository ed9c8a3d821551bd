/*
 * Exercises behaviour that the bottom-bar tabs and the shared utilities have in common, under
 * Robolectric. It covers switching between tabs and the exit dialog on back, the local caches read
 * and written through CommonDBAdapter, how Dispatcher splits one server answer among its static
 * section handlers, and the validators and date helpers in LanmebexUtil. Tab tests build each
 * activity through open, which supplies the weather list and the params value that tabs forward to
 * one another. Each database test opens its own adapter and closes it at the end. The Dispatcher
 * test nulls static handler fields between its calls, so its steps only hold in the order written.
 */
package com.lanmebex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;

import com.lanmebex.util.CommonDBAdapter;
import com.lanmebex.util.Dispatcher;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.applist.bean.App;
import com.lanmebex.weizhang.assistant.comsumption.ConsumptionQueryAct;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;
import com.lanmebex.weizhang.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.weizhang.callforpresent.CallForPresentAct;
import com.lanmebex.weizhang.game.bean.GameBean;
import com.lanmebex.weizhang.lastactivities.LastActiveAct;
import com.lanmebex.weizhang.phoneservice.bean.PhoneCateBean;
import com.lanmebex.weizhang.phoneservice.bean.PhoneServiceBean;
import com.lanmebex.weizhang.weather.PaWeatherAct;
import com.lanmebex.weizhang.weather.bean.WeatherBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

public class SharedPartsTest extends AppTest {

	/**
	 * Maps each bottom-bar button id to the activity it should start. LinkedHashMap keeps
	 * insertion order, so the nested loops below visit the pairs in a fixed order and a failure
	 * repeats the same way.
	 */
	private static final Map<Integer, Class<? extends Activity>> TABS = new LinkedHashMap<Integer, Class<? extends Activity>>();
	static {
		TABS.put(R.id.wash_index, PaWeatherAct.class);
		TABS.put(R.id.search_br, ViolationQueryAct.class);
		TABS.put(R.id.count_oil, ConsumptionQueryAct.class);
		TABS.put(R.id.call_for_present_btn, CallForPresentAct.class);
		TABS.put(R.id.last_active_btn, LastActiveAct.class);
	}

	/**
	 * Builds the given tab with the extras every tab is started with. isFirstTimeWeather is static
	 * and WeatherTest sets it true, so it is cleared first to keep an earlier test from changing
	 * how the weather tab starts.
	 */
	private Activity open(Class<? extends Activity> cls) {
		LanmebexUtil.isFirstTimeWeather = false;
		WeatherBean day = new WeatherBean();
		day.setCt("北京");
		// The same bean is added three times; the forwarding test checks only that the list
		// arrives with size 3, so shared elements are enough.
		ArrayList<WeatherBean> days = new ArrayList<WeatherBean>(Arrays.asList(day, day, day));
		Intent intent = new Intent(context, cls).putExtra("array_Weather", days).putExtra("params", 20110324);
		Activity act = Robolectric.buildActivity(cls, intent).setup().get();
		Host.settle(100);
		return act;
	}

	@Test
	public void everyBottomBarButtonOpensItsTabForwardingTheDataAndClosesTheCurrentOne() {
		// Every ordered pair of distinct tabs is tried: 5 entries give 5 × 4 = 20 pairs. A fresh
		// source activity is built for each pair because the click is expected to finish the
		// current one.
		for (Class<? extends Activity> from : TABS.values()) {
			for (Map.Entry<Integer, Class<? extends Activity>> to : TABS.entrySet()) {
				if (to.getValue() == from) {
					continue;
				}
				Activity act = open(from);
				act.findViewById(to.getKey()).performClick();
				Intent next = shadowOf(act).getNextStartedActivity();
				// The source class name is the failure message, so a failed pair names the tab it
				// started from. The params value and the three-day list must reach the started tab
				// unchanged.
				assertEquals(from.getSimpleName(), to.getValue().getName(), next.getComponent().getClassName());
				assertEquals(20110324, next.getIntExtra("params", -1));
				assertEquals(3, ((ArrayList<?>) next.getSerializableExtra("array_Weather")).size());
				assertTrue(act.isFinishing());
			}
		}
	}

	@Test
	public void backOnATabAsksToExitAndCancelStays() {
		for (Class<? extends Activity> cls : TABS.values()) {
			Activity act = open(cls);
			// A full back press is sent, down then up, on each tab. The negative button of the
			// exit dialog must leave the activity running.
			act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			AlertDialog exit = dialog();
			assertTrue(cls.getSimpleName(), message(exit).contains("退出"));
			click(exit, AlertDialog.BUTTON_NEGATIVE);
			assertFalse(cls.getSimpleName(), act.isFinishing());
		}
	}

	@Test
	public void routeHistoryKeepsTheThreeNewest() {
		// Four destinations go in, but only three rows come back and the first of them is the last
		// one inserted.
		CommonDBAdapter db = new CommonDBAdapter(context).open();
		for (int i = 1; i <= 4; i++) {
			db.create_his("终点" + i, i + ",1");
		}
		Cursor his = db.getall_his();
		assertEquals(3, his.getCount());
		his.moveToFirst();
		assertEquals("终点4", his.getString(0));
		db.close();
	}

	/**
	 * Three cars are inserted and the newest is listed first. Updating by the first row's id
	 * changes 1 row, and an unknown id "999" changes 0. Deleting that id leaves 2 rows, and
	 * delete-all reports those 2.
	 */
	@Test
	public void savedCarsListNewestFirstUpdateTheirCountAndDelete() {
		CommonDBAdapter db = new CommonDBAdapter(context).open();
		for (String num : new String[] { "A1", "A2", "A3" }) {
			BreakRuleFormBean car = new BreakRuleFormBean();
			car.setCar_card_num(num);
			car.setCity_name("北京");
			db.insert_breakrule(car);
		}
		Cursor cars = db.get_breakrule_his();
		assertEquals(3, cars.getCount());
		cars.moveToFirst();
		assertEquals("A3", cars.getString(cars.getColumnIndex(CommonDBAdapter.B_CAR_NUM)));
		// Column 0 is read as the row id that the update and delete calls take.
		String id = cars.getString(0);
		assertEquals(1, db.update_breakruleForResultNumber(id, "北京 (4)"));
		assertEquals(0, db.update_breakruleForResultNumber("999", "x"));
		cars = db.get_breakrule_his();
		cars.moveToFirst();
		assertEquals("北京 (4)", cars.getString(cars.getColumnIndex(CommonDBAdapter.B_CITY_NAME)));
		assertEquals(1, db.delete_breakruleById(id));
		assertEquals(2, db.get_breakrule_his().getCount());
		assertEquals(2, db.delete_breakruleAll());
		db.close();
	}

	@Test
	public void phoneGameAndAppCachesReadBackSkipARepeatedIdAndClear() {
		CommonDBAdapter db = new CommonDBAdapter(context).open();
		PhoneCateBean cate = new PhoneCateBean();
		cate.setId("1");
		cate.setName("救援");
		// Each cache is fed one bean twice, or just once, and must end up with one row. Inserting
		// a repeated id adds nothing.
		db.insertCate(Arrays.asList(cate, cate));
		assertEquals(1, db.getAllCates().getCount());
		PhoneServiceBean phone = new PhoneServiceBean();
		phone.setId("5");
		phone.setPhone("122");
		db.insertList(Arrays.asList(phone), "1");
		// Phone entries are filtered by their category id. The phone number is read from column 2,
		// and an unknown category "2" gives no rows.
		Cursor list = db.getALLListByCate("1");
		assertTrue(list.moveToFirst());
		assertEquals("122", list.getString(2));
		assertEquals(0, db.getALLListByCate("2").getCount());
		db.insertOrders(Arrays.asList(phone, phone));
		assertEquals(1, db.getALLOrder().getCount());
		GameBean game = new GameBean();
		game.setId("g");
		game.setName("赛车");
		db.insertGameList(Arrays.asList(game));
		Cursor games = db.getALLGameList();
		assertTrue(games.moveToFirst());
		assertEquals("赛车", games.getString(games.getColumnIndex(CommonDBAdapter.GAME_NAME)));
		App app = new App();
		app.setId("a");
		app.setClass_name("com.example.Main");
		db.insertApp(Arrays.asList(app, app));
		Cursor apps = db.getALLApp();
		assertEquals(1, apps.getCount());
		apps.moveToFirst();
		assertEquals("com.example.Main", apps.getString(apps.getColumnIndex(CommonDBAdapter.APP_CLASSNAME)));
		// Each delete reports 1 row, because every cache holds exactly one entry at this point.
		assertEquals(1, db.deleteCates());
		assertEquals(1, db.deleteList());
		assertEquals(1, db.deleteOrder());
		assertEquals(1, db.deleteGameList());
		assertEquals(1, db.deleteAPP());
		db.close();
	}

	/**
	 * Each constant is one answer section. WEATHER lacks its closing tag, so the first call
	 * appends it and the second call leaves that section unclosed.
	 */
	private static final String CITIES = "<pa_weather_cities_v_2_1><c><id>1</id><name>北京</name></c></pa_weather_cities_v_2_1>";
	private static final String WEATHER = "<pa_weather_v_2_1><w><date>1月1日</date><ct>北京</ct></w>";
	private static final String ACTIVITY = "<pa_helpdriver_new_activity_v_2_3><act><a_t>活动</a_t></act></pa_helpdriver_new_activity_v_2_3>";
	private static final String GIFT = "<pa_helpdriver_call_gift_v_2_3><act><act_new><p>110</p></act_new></act></pa_helpdriver_call_gift_v_2_3>";

	@Test
	public void oneAnswerFillsEachSectionsHandlerUntilASectionLacksItsClosingTag() {
		// Every section here is closed, so the state, cities, weather, activity and gift handlers
		// are all filled. They are checked through the static fields of Dispatcher.
		Dispatcher.sendToDifHandler("<eml><s d='1'><code>2</code><url>u</url><md5>m</md5></s>" + CITIES + WEATHER
				+ "</pa_weather_v_2_1>" + ACTIVITY + GIFT + "</eml>", context);
		assertEquals("2", Dispatcher.stateBeanV2Handler.code);
		assertEquals("m", Dispatcher.stateBeanV2Handler.getStateBean().getMd5sum());
		assertEquals("北京", Dispatcher.weatherCitiesHandler.getCitiesList().get(0).getName());
		assertEquals("1月1日", Dispatcher.paWeatherHandler.getWeatherList().get(0).getDate());
		assertEquals("活动", Dispatcher.lastActivityHandler.getLastActs().getA_t());
		assertEquals("110", Dispatcher.callForPresentParser.getPresentGifts().getBean().get(0).getP());

		// The two handlers for sections that come after the weather section are nulled. After an
		// answer whose weather section is unclosed they must still be null, so dispatching stops
		// at that section.
		Dispatcher.lastActivityHandler = null;
		Dispatcher.callForPresentParser = null;
		Dispatcher.sendToDifHandler("<eml><s d='1'><code>0</code></s>" + CITIES + WEATHER + ACTIVITY + GIFT + "</eml>", context);
		assertEquals("0", Dispatcher.stateBeanV2Handler.code);
		assertNotNull(Dispatcher.weatherCitiesHandler);
		assertNull(Dispatcher.lastActivityHandler);
		assertNull(Dispatcher.callForPresentParser);

		// an answer without the state section still fills its sections
		Dispatcher.stateBeanV2Handler = null;
		// The cities handler is nulled as well, so the assertion below shows that this call
		// created it anew.
		Dispatcher.weatherCitiesHandler = null;
		Dispatcher.sendToDifHandler("<eml>" + CITIES + "</eml>", context);
		assertEquals("北京", Dispatcher.weatherCitiesHandler.getCitiesList().get(0).getName());
	}

	@Test
	public void validatorsAndFormatting() {
		assertTrue(LanmebexUtil.isPhone("13800138000") && LanmebexUtil.isPhone("18912345678"));
		assertFalse(LanmebexUtil.isPhone("17012345678") || LanmebexUtil.isPhone("1380013800"));
		assertTrue(LanmebexUtil.isCarNumber("京A12345") && LanmebexUtil.isCarNumber("粤BD1234"));
		assertFalse(LanmebexUtil.isCarNumber("京112345") || LanmebexUtil.isCarNumber("京A1234"));
		assertTrue(LanmebexUtil.isEmail("driver.one@mail.example.com"));
		assertFalse(LanmebexUtil.isEmail("driver@example") || LanmebexUtil.isEmail("@example.com"));
		// isIdCard takes 18 characters with a final X, but not 16. isPersonCard also takes 15
		// digits or a lowercase x, and rejects month 13 and a 10-digit value.
		assertTrue(LanmebexUtil.isIdCard("11010519491231002X") && !LanmebexUtil.isIdCard("1101051949123100"));
		assertTrue(LanmebexUtil.isPersonCard("110105491231002") && LanmebexUtil.isPersonCard("11010519491231002x"));
		assertFalse(LanmebexUtil.isPersonCard("11010519491331002X") || LanmebexUtil.isPersonCard("1101051949"));
		// regExPhone gives "" when every comma-separated number is a valid mobile number.
		// Otherwise it gives text that names the bad number, and null also yields non-empty text.
		assertEquals("", LanmebexUtil.regExPhone("13800138000,13900139000"));
		assertTrue(LanmebexUtil.regExPhone("13800138000,2390013900").contains("2390013900"));
		assertFalse(LanmebexUtil.regExPhone(null).isEmpty());
		// With 100 as its second argument, setScale keeps two decimals: 3.14159 becomes 3.14.
		assertEquals(3.14, LanmebexUtil.setScale(3.14159, 100), 0);
		// For the RFC-style date only pieces are checked: year first, then month 12, day 16 and
		// the time last. The ISO form with milliseconds becomes "2026-12-16 17:06:59", and an
		// unknown month name gives "".
		String date = LanmebexUtil.getNormalData("Wed, 16 Dec 2026 17:06:59 GMT");
		assertTrue(date.startsWith("2026") && date.contains(" 12") && date.contains(" 16") && date.endsWith("17:06:59"));
		assertEquals("2026-12-16 17:06:59", LanmebexUtil.getNormalData("2026-12-16T17:06:59.123"));
		assertEquals("", LanmebexUtil.getNormalData("Wed, 16 Foo 2026 17:06:59 GMT"));
	}
}
