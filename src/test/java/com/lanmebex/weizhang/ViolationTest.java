/*
 * Drives the traffic-violation flow under Robolectric against the test server from AppTest. It
 * covers the add-car form with its picker rows and text-dialog rows, the result screen, and the
 * tab that lists saved cars. The helpers build on each other: addCar sets the static position and
 * waits for the nearest city's form, pick and type fill one row each, fill does rows 1 to 4 in
 * order, and query presses the query button and launches the result screen. The query flow and
 * save both write saved cars to the database that CommonDBAdapter reads. Host.until returns
 * whether its condition came true, and every caller asserts that result.
 */
package com.lanmebex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.util.CommonDBAdapter;
import com.lanmebex.util.LanmebexUtil;
import com.lanmebex.weizhang.assistant.violation.ViolationAddCarAct;
import com.lanmebex.weizhang.assistant.violation.ViolationCitiesAct;
import com.lanmebex.weizhang.assistant.violation.ViolationQueryAct;
import com.lanmebex.weizhang.assistant.violation.ViolationResultAct;
import com.lanmebex.weizhang.breakrules.bean.BreakRuleFormBean;
import com.lanmebex.weizhang.common.CarTypeAct;
import com.lanmebex.weizhang.common.CarlicenseAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

public class ViolationTest extends AppTest {

	/**
	 * The extras every tab activity is started with, here carrying an empty weather list.
	 */
	private Intent tab(Class<?> cls) {
		return new Intent(context, cls).putExtra("array_Weather", new java.util.ArrayList<Object>()).putExtra("params", 20110324);
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.list);
	}

	/**
	 * Calls the item-click listener directly, with a null view and the position as the id. This
	 * reaches rows that are not laid out on screen, then calls Host.settle.
	 */
	private static void tap(Activity act, int position) {
		ListView list = list(act);
		list.getOnItemClickListener().onItemClick(list, null, position, position);
		Host.settle(50);
	}

	/**
	 * Builds a fresh view for the row from the adapter and reads its data text. This binds the row
	 * as it goes, which the captcha test relies on.
	 */
	private static String row(Activity act, int position) {
		ListView list = list(act);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.data)).getText().toString();
	}

	/**
	 * The form counts as loaded once it has more than one row. The latitude and longitude pick the
	 * nearest city: 39.91, 116.40 gives 北京 with 5 rows.
	 */
	private ViolationAddCarAct addCar(double lat, double lng) {
		LanmebexUtil.myLatitude = lat;
		LanmebexUtil.myLongitude = lng;
		ViolationAddCarAct act = Robolectric.buildActivity(ViolationAddCarAct.class, tab(ViolationAddCarAct.class)).setup().get();
		assertTrue(Host.until(() -> list(act).getAdapter().getCount() > 1));
		return act;
	}

	/** Opens a picker row, picks the option at index and hands the result back. */
	private void pick(ViolationAddCarAct act, int row, Class<?> picker, int index) throws Exception {
		tap(act, row);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(picker.getName(), open.getComponent().getClassName());
		Activity screen = Host.launch(open);
		tap(screen, index);
		// Passes the picker's result code and intent back to the form against the same intent that
		// opened the picker, standing in for the normal result delivery.
		shadowOf(act).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Types the value in the dialog a text row opens. */
	private void type(Activity act, int row, String value) {
		tap(act, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View view = shadowOf(dialog).getView();
		// A text dialog holds either a dataText2 or a dataText field. dataText2 is used when it
		// exists.
		EditText edit = (EditText) (view.findViewById(R.id.dataText2) != null ? view.findViewById(R.id.dataText2) : view.findViewById(R.id.dataText));
		edit.setText(value);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Fills rows 1 to 4: car type option 1, plate prefix option 0, plate, then engine number. Row
	 * 5, when a city has one, is left to the caller.
	 */
	private void fill(ViolationAddCarAct act, String plate, String engine) throws Exception {
		pick(act, 1, CarTypeAct.class, 1);
		pick(act, 2, CarlicenseAct.class, 0);
		type(act, 3, plate);
		type(act, 4, engine);
	}

	/**
	 * The button must already be visible. It stays invisible while the form is incomplete, as the
	 * first test shows after only the plate is typed.
	 */
	private ViolationResultAct query(ViolationAddCarAct act) throws Exception {
		View queryBtn = act.findViewById(R.id.homeBtn);
		assertEquals(View.VISIBLE, queryBtn.getVisibility());
		queryBtn.performClick();
		return (ViolationResultAct) Host.launch(shadowOf(act).getNextStartedActivity());
	}

	private static int resultRows(Activity result) {
		LinearLayout parent = (LinearLayout) result.findViewById(R.id.parent);
		// Counts the child views of the result screen's parent layout, or gives 0 when that view
		// does not exist yet.
		return parent == null ? 0 : parent.getChildCount();
	}

	/**
	 * Opens a fresh adapter each call and returns its cursor of saved cars, newest first, without
	 * closing the adapter.
	 */
	private Cursor saved() {
		CommonDBAdapter db = new CommonDBAdapter(context).open();
		return db.get_breakrule_his();
	}

	@Test
	public void addingACarFillsTheNearestCitysFormAndTheQuerySavesItWithItsCount() throws Exception {
		ViolationAddCarAct act = addCar(39.91, 116.40);
		assertEquals(5, list(act).getAdapter().getCount());
		assertEquals("北京", row(act, 0));
		assertEquals(View.GONE, act.findViewById(R.id.myProgressBar1).getVisibility());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.homeBtn).getVisibility());
		pick(act, 1, CarTypeAct.class, 1);
		assertEquals("小型汽车", row(act, 1));
		pick(act, 2, CarlicenseAct.class, 0);
		assertEquals("京", row(act, 2));
		type(act, 3, "A12345");
		assertEquals(View.INVISIBLE, act.findViewById(R.id.homeBtn).getVisibility());
		// The engine number is typed with spaces around it and shows trimmed, as "123456".
		type(act, 4, " 123456 ");
		assertEquals("123456", row(act, 4));

		ViolationResultAct result = query(act);
		// The first result gives 10 child views under the parent layout, and the first heading is
		// numbered "第1条".
		assertTrue(Host.until(() -> resultRows(result) == 10));
		TextView heading = (TextView) ((LinearLayout) result.findViewById(R.id.parent)).getChildAt(0).findViewById(R.id.label);
		assertEquals("第1条", heading.getText().toString());
		Cursor cursor = saved();
		assertTrue(cursor.moveToFirst());
		// After the query the car is saved with its count added to the city name: "北京 (2)". The
		// prefix and plate are stored in separate columns.
		assertEquals("北京 (2)", cursor.getString(cursor.getColumnIndex(CommonDBAdapter.B_CITY_NAME)));
		assertEquals("京", cursor.getString(cursor.getColumnIndex(CommonDBAdapter.B_CAR_PRE_NAME)));
		assertEquals("A12345", cursor.getString(cursor.getColumnIndex(CommonDBAdapter.B_CAR_NUM)));
	}

	@Test
	public void aCarWithoutViolationsShowsTheServersDesc() throws Exception {
		ViolationAddCarAct act = addCar(39.91, 116.40);
		fill(act, "B99999", "111111");
		ViolationResultAct result = query(act);
		assertTrue(Host.until(() -> Host.texts(result).contains("没有违章记录")));
	}

	@Test
	public void aCityThatAsksForTheFileNumberSendsItInItsOwnField() throws Exception {
		// 23.13, 113.26 gives a city whose form has 6 rows. Row 5 takes the file number that is
		// sent in its own field.
		ViolationAddCarAct act = addCar(23.13, 113.26);
		assertEquals(6, list(act).getAdapter().getCount());
		fill(act, "C11111", "111111");
		type(act, 5, "440100123456");
		ViolationResultAct result = query(act);
		assertTrue(Host.until(() -> resultRows(result) == 5));
	}

	@Test
	public void cityRowOpensTheCityListWhosePickLoadsThatCitysFormWithItsCaptcha() throws Exception {
		ViolationAddCarAct act = addCar(39.91, 116.40);
		tap(act, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(ViolationCitiesAct.class.getName(), open.getComponent().getClassName());
		Activity cities = Host.launch(open);
		// The city list loads 5 cities. The filter uses only the latest text, so "上" leaves one
		// row, and picking it returns city id "2".
		assertTrue(Host.until(() -> list(cities).getAdapter() != null && list(cities).getAdapter().getCount() == 5));
		((EditText) cities.findViewById(R.id.editId)).setText("北");
		((EditText) cities.findViewById(R.id.editId)).setText("上");
		assertEquals(1, list(cities).getAdapter().getCount());
		tap(cities, 0);
		assertEquals("2", shadowOf(cities).getResultIntent().getStringExtra("cityId"));
		shadowOf(act).receiveResult(open, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		// After the pick the form reloads with the picked city's 6 rows, 上海 first. Row 5 carries a
		// left compound drawable on its data text.
		assertTrue(Host.until(() -> list(act).getAdapter().getCount() == 6));
		assertEquals("上海", row(act, 0));
		View codeRow = list(act).getAdapter().getView(5, null, list(act));
		assertNotNull(((TextView) codeRow.findViewById(R.id.data)).getCompoundDrawables()[0]);
		// the code dialog shows its own row's picture, whichever row was bound last
		row(act, 0);
		tap(act, 5);
		assertNotNull(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.pic_code).getBackground());
	}

	@Test
	public void pickingACityWithFewerFieldsLaysTheFormOutAgainAndStillQueries() throws Exception {
		// The test starts from the 6-row form at 31.23, 121.47 and picks 北京, whose form has 5
		// rows.
		ViolationAddCarAct act = addCar(31.23, 121.47);
		assertEquals(6, list(act).getAdapter().getCount());
		tap(act, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		Activity cities = Host.launch(open);
		assertTrue(Host.until(() -> list(cities).getAdapter() != null && list(cities).getAdapter().getCount() == 5));
		((EditText) cities.findViewById(R.id.editId)).setText("北");
		tap(cities, 0);
		shadowOf(act).receiveResult(open, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		// The list lays out the rows it was last told of once the new city's fields are loaded, before
		// the main looper runs again.
		for (long end = System.currentTimeMillis() + 10000; Host.appBusy() && System.currentTimeMillis() < end;) {
			// Waits in 10 ms steps while Host.appBusy reports work, for at most 10 seconds, then
			// goes on either way.
			Thread.sleep(10);
		}
		// Binding every row with row lays out the rows the list was last told of, before the
		// smaller form takes over.
		for (int i = 0; i < list(act).getCount(); i++) {
			row(act, i);
		}
		// A tap on the last old row in that moment still opens that row's own dialog.
		list(act).getOnItemClickListener().onItemClick(list(act), null, 5, 5);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Once the looper runs, the list shrinks to the new city's 5 rows. The form can then be
		// filled and queried as usual.
		assertTrue(Host.until(() -> list(act).getAdapter().getCount() == 5));
		assertEquals("北京", row(act, 0));
		fill(act, "A12345", "123456");
		ViolationResultAct result = query(act);
		assertTrue(Host.until(() -> resultRows(result) == 10));
	}

	@Test
	public void aWrongCodeBringsTheCodeDialogAndTheTypedCodeQueriesAgain() throws Exception {
		ViolationAddCarAct act = addCar(31.23, 121.47);
		fill(act, "B54321", "654321");
		// Row 5 of this city's form takes the code. The value typed is whichever of "0000" and
		// "1111" differs from the server's code, so the first query always fails.
		type(act, 5, server.captchaCode().equals("0000") ? "1111" : "0000");
		ViolationResultAct result = query(act);
		AlertDialog codeDialog = dialog();
		// The code dialog's layout holds its EditText as child 1. Typing the server's code and
		// confirming repeats the query, which then gives 5 rows.
		EditText code = (EditText) ((LinearLayout) shadowOf(codeDialog).getView()).getChildAt(1);
		code.setText(server.captchaCode());
		click(codeDialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.until(() -> resultRows(result) == 5));
	}

	@Test
	public void aRequestWithoutACodeGetsTheTypedCodeAppended() {
		// A request written by hand with no code element, started with ISADD false. The result
		// screen asks for the code, adds it to the request, and gets 5 rows.
		String url = "<il><i n='pa_wz_query' v='2.3'><city_id>2</city_id><car_card_pre>沪</car_card_pre>"
				+ "<car_card_num>B54321</car_card_num><car_engine_num>654321</car_engine_num></i></il>";
		Intent intent = new Intent(context, ViolationResultAct.class).putExtra("url", url).putExtra("ISADD", false);
		ViolationResultAct result = Robolectric.buildActivity(ViolationResultAct.class, intent).setup().get();
		AlertDialog codeDialog = dialog();
		((EditText) ((LinearLayout) shadowOf(codeDialog).getView()).getChildAt(1)).setText(server.captchaCode());
		click(codeDialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.until(() -> resultRows(result) == 5));
	}

	/**
	 * Inserts a car directly. The prefix fills both the prefix and the prefix-name columns, and
	 * the city name already carries a count.
	 */
	private void save(String pre, String num, String engine, String cityId, String cityName) {
		BreakRuleFormBean bean = new BreakRuleFormBean();
		bean.setCar_card_pre(pre);
		bean.setCar_card_pre_name(pre);
		bean.setCar_card_num(num);
		bean.setCar_engine_num(engine);
		bean.setCity_id(cityId);
		bean.setCity_name(cityName);
		CommonDBAdapter db = new CommonDBAdapter(context).open();
		db.insert_breakrule(bean);
		db.close();
	}

	@Test
	public void theTabListsSavedCarsOrTheEmptyMessageAndItsAddButtonOpensTheForm() {
		ViolationQueryAct empty = Robolectric.buildActivity(ViolationQueryAct.class, tab(ViolationQueryAct.class)).setup().get();
		Host.settle(50);
		// With no saved cars, the list's only item is the empty-message string. Its add button
		// opens the form.
		assertEquals(context.getString(R.string.load_data_empty_for_breakrule), list(empty).getAdapter().getItem(0));
		empty.findViewById(R.id.homeBtn).performClick();
		assertEquals(ViolationAddCarAct.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

		save("京", "A12345", "123456", "1", "北京 (0)");
		ViolationQueryAct act = Robolectric.buildActivity(ViolationQueryAct.class, tab(ViolationQueryAct.class)).setup().get();
		Host.settle(50);
		String texts = Host.texts(act);
		assertTrue(texts.contains("京A12345") && texts.contains("北京 (0)"));
	}

	@Test
	public void aTapQueriesASavedCarAgainAndUpdatesItsCount() throws Exception {
		save("京", "A12345", "123456", "1", "北京 (0)");
		ActivityController<ViolationQueryAct> controller = Robolectric.buildActivity(ViolationQueryAct.class, tab(ViolationQueryAct.class)).setup();
		ViolationQueryAct act = controller.get();
		Host.settle(50);
		// Tapping row 0 queries the saved car again. Its stored count goes from 0 to 2 while the
		// table keeps a single row, so the existing row is updated rather than a new one added.
		tap(act, 0);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(ViolationResultAct.class.getName(), open.getComponent().getClassName());
		Activity result = Host.launch(open);
		assertTrue(Host.until(() -> resultRows(result) == 10));
		Cursor cursor = saved();
		assertTrue(cursor.moveToFirst());
		assertEquals("北京 (2)", cursor.getString(cursor.getColumnIndex(CommonDBAdapter.B_CITY_NAME)));
		assertEquals(1, cursor.getCount());
		// Taking the activity through pause, stop, restart and resume reloads the list, which then
		// shows the updated count.
		controller.pause().stop().restart().start().resume();
		Host.settle(50);
		assertTrue(Host.texts(act).contains("北京 (2)"));
	}

	@Test
	public void aLongPressOffersQueryDeleteAndDeleteAllAndTheListFollows() {
		save("京", "A12345", "123456", "1", "北京 (0)");
		save("沪", "B54321", "654321", "2", "上海 (1)");
		save("粤", "C11111", "111111", "3", "广州 (0)");
		ViolationQueryAct act = Robolectric.buildActivity(ViolationQueryAct.class, tab(ViolationQueryAct.class)).setup().get();
		Host.settle(50);
		ListView list = list(act);
		// Row 0 is the newest car, 粤C11111, saved last. Long-press menu item 1 deletes it, item 0
		// queries it, and item 2 deletes every car, which brings back the empty message.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle(50);
		assertEquals(2, list(act).getAdapter().getCount());
		assertTrue(!Host.texts(act).contains("粤C11111"));

		list = list(act);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(ViolationResultAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		list = list(act);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.settle(50);
		assertEquals(context.getString(R.string.load_data_empty_for_breakrule), list(act).getAdapter().getItem(0));
	}
}
