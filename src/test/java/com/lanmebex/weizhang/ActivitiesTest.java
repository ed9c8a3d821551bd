/*
 * Robolectric tests that drive the call-for-gift, latest-activity and phone-keyboard screens
 * against the test server. The server is toggled down to check the loading, failure and cached
 * views. Screens open through open, which adds the array_Weather and params extras and settles.
 * withPhoneAndPicture supplies both inputs the join step needs by answering the started activities
 * with results, so the join tests begin from a filled form.
 */
package com.lanmebex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmebex.weizhang.callforpresent.CallForPresentAct;
import com.lanmebex.weizhang.lastactivities.LastActiveAct;
import com.lanmebex.weizhang.lastactivities.PhoneNumberValidator;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.Host;

public class ActivitiesTest extends AppTest {

	/**
	 * Builds and runs the activity through setup, then Host.settle(200) gives background loading
	 * time before the caller reads views.
	 */
	private <T extends Activity> T open(Class<T> cls) {
		Intent intent = new Intent(context, cls).putExtra("array_Weather", new ArrayList<Object>()).putExtra("params", 20110324);
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		Host.settle(200);
		return act;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void callForGiftShowsTheGiftCachesItAndDialsItsNumber() {
		// Phase one: with the server down, the name keeps its loading text and a call tap starts
		// nothing. Phase two loads and dials. Phase three shows the title that phase two cached.
		server.setDown(true);
		CallForPresentAct loading = open(CallForPresentAct.class);
		assertEquals("数据加载中...", text(loading, R.id.text_present_name));
		loading.findViewById(R.id.btn_call_for_present).performClick();
		assertNull(shadowOf(loading).getNextStartedActivity());

		server.reset();
		CallForPresentAct act = open(CallForPresentAct.class);
		// The title is awaited rather than read at once because it arrives only after the load.
		assertTrue(Host.until(() -> text(act, R.id.topTitile).equals("拨打热线领取洗车券")));
		assertTrue(text(act, R.id.text_present_name).startsWith("车主拨打服务热线"));
		act.findViewById(R.id.btn_call_for_present).performClick();
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008000000", call.getDataString());

		server.setDown(true);
		CallForPresentAct cached = open(CallForPresentAct.class);
		assertEquals("拨打热线领取洗车券", text(cached, R.id.topTitile));
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(R.id.list);
	}

	@Test
	public void latestActivityShowsAndCachesItsTextAndRowsOpenThePhoneAndPictureInputs() {
		LastActiveAct act = open(LastActiveAct.class);
		assertEquals("冬季爱车摄影大赛", text(act, R.id.topTitile));
		assertTrue(text(act, R.id.text_advert_name).startsWith("上传您与爱车的合影"));
		// Rows are clicked through the listener directly: row 0 must start PhoneNumberValidator,
		// and row 1 must show a popup window.
		list(act).getOnItemClickListener().onItemClick(list(act), null, 0, 0);
		assertEquals(PhoneNumberValidator.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		list(act).getOnItemClickListener().onItemClick(list(act), null, 1, 1);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// With the server down, the reopened screen can only get its title from the cache.
		server.setDown(true);
		assertEquals("冬季爱车摄影大赛", text(open(LastActiveAct.class), R.id.topTitile));
	}

	/** Gives the activity a phone number and a picked picture, as the two inputs return them. */
	private LastActiveAct withPhoneAndPicture() {
		LastActiveAct act = open(LastActiveAct.class);
		list(act).getOnItemClickListener().onItemClick(list(act), null, 0, 0);
		Intent phone = shadowOf(act).getNextStartedActivity();
		// The phone result alone must leave homeBtn invisible; it becomes visible only after the
		// picture result as well.
		shadowOf(act).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("phoneNumber", "13800138000"));
		assertEquals(View.INVISIBLE, act.findViewById(R.id.homeBtn).getVisibility());
		list(act).getOnItemClickListener().onItemClick(list(act), null, 1, 1);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.text_takeAlbum).performClick();
		Intent album = shadowOf(act).getNextStartedActivity();
		assertEquals("image/*", album.getType());
		// A 340 by 200 bitmap is returned as the data extra, and the activity must write it to the
		// image file before homeBtn appears.
		Bitmap picture = Bitmap.createBitmap(340, 200, Bitmap.Config.ARGB_8888);
		shadowOf(act).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertTrue(new File("/data/data/com.lanmebex.weizhang/android_xingshizheng_image.jpg").length() > 0);
		assertEquals(View.VISIBLE, act.findViewById(R.id.homeBtn).getVisibility());
		return act;
	}

	@Test
	public void joiningUploadsThePictureWithThePhoneAndShowsTheAnswer() {
		LastActiveAct act = withPhoneAndPicture();
		act.findViewById(R.id.homeBtn).performClick();
		// The dialog must start with the success text, and the server must hold an upload file
		// named with the typed phone number.
		assertTrue(Host.until(() -> message(dialog()).startsWith("报名成功")));
		assertTrue(new File(server.uploadDir(), "7_13800138000.jpg").length() > 0);
	}

	@Test
	public void aFailedUploadAsksToSendAgain() {
		LastActiveAct act = withPhoneAndPicture();
		// The server goes down only after the form is filled, so the failure comes from the upload
		// itself.
		server.setDown(true);
		act.findViewById(R.id.homeBtn).performClick();
		assertTrue(Host.until(() -> message(dialog()).equals("提交失败，请重新提交")));
	}

	private static void key(PhoneNumberValidator act, int code) throws Exception {
		KeyboardView view = (KeyboardView) act.findViewById(R.id.keyboard_view);
		// The listener getter is not public, so reflection reaches it; key then calls onKey as a
		// keyboard press would.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		((KeyboardView.OnKeyboardActionListener) listener.invoke(view)).onKey(code, null);
	}

	private static void type(PhoneNumberValidator act, String digits) throws Exception {
		for (char c : digits.toCharArray()) {
			// Each char is sent as its own character code, e.g. '1' as 49.
			key(act, c);
		}
	}

	@Test
	public void phoneKeyboardTypesDeletesHidesAndReturnsOnlyAValidNumber() throws Exception {
		PhoneNumberValidator act = Robolectric.buildActivity(PhoneNumberValidator.class).setup().get();
		EditText edit = (EditText) act.findViewById(R.id.edit_phone_number_id);
		assertEquals(View.VISIBLE, act.findViewById(R.id.keyboard_view).getVisibility());
		// Key -5 is Keyboard.KEYCODE_DELETE and -3 is Keyboard.KEYCODE_CANCEL. After key 23223, a
		// four-digit entry gets an error and the screen stays open, while an eleven-digit one
		// finishes with it as the phoneNumber result.
		type(act, "12345");
		assertEquals("12345", edit.getText().toString());
		key(act, -5);
		assertEquals("1234", edit.getText().toString());
		key(act, 23223);
		assertEquals("请输入正确的手机号", edit.getError().toString());
		assertTrue(!act.isFinishing());
		edit.setText("");
		type(act, "13800138000");
		key(act, 23223);
		assertTrue(act.isFinishing());
		assertEquals("13800138000", shadowOf(act).getResultIntent().getStringExtra("phoneNumber"));
		key(act, -3);
		assertEquals(View.GONE, act.findViewById(R.id.keyboard_view).getVisibility());
	}
}
