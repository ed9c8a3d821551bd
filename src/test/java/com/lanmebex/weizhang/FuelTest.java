/*
 * Robolectric tests of the fuel consumption screen. It loads figures for this device, and refuel
 * records entered through a dialog bring updated totals. An empty field sends no request, and a
 * failed load shows the load error. Dispatcher routes the two fuel sections of one answer to two
 * separate handlers.
 */
package com.lanmebex.weizhang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmebex.util.Dispatcher;
import com.lanmebex.weizhang.assistant.comsumption.ConsumptionQueryAct;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.Host;

public class FuelTest extends AppTest {

	private ConsumptionQueryAct open() {
		Intent intent = new Intent(context, ConsumptionQueryAct.class).putExtra("array_Weather", new ArrayList<Object>())
				.putExtra("params", 20110324);
		return Robolectric.buildActivity(ConsumptionQueryAct.class, intent).setup().get();
	}

	private static String text(ConsumptionQueryAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/**
	 * Taps add, fills the three fields of the dialog that appears and confirms; any field may be
	 * passed empty.
	 */
	private void refuel(ConsumptionQueryAct act, String oil, String odometer, String price) {
		act.findViewById(R.id.add).performClick();
		AlertDialog dialog = dialog();
		View view = shadowOf(dialog).getView();
		((EditText) view.findViewById(R.id.edit_oil)).setText(oil);
		((EditText) view.findViewById(R.id.edit_mileage)).setText(odometer);
		((EditText) view.findViewById(R.id.edit_sum_price)).setText(price);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void showsThisDevicesFiguresAndARefuelRecordBringsTheNewOnes() {
		ConsumptionQueryAct act = open();
		assertTrue(Host.until(() -> text(act, R.id.avg_consumption).startsWith("0.0")));
		// Two records, 40 L at 10000 km and 30 L at 10500 km, give totals of 70 L and 10500-10000
		// = 500 km. The expected average 6.0 equals 30 L over those 500 km, per 100 km.
		refuel(act, "40", "10000", "300");
		assertTrue(Host.until(() -> text(act, R.id.total_consumption).startsWith("40.0")));
		refuel(act, "30", "10500", "225");
		assertTrue(Host.until(() -> text(act, R.id.avg_consumption).startsWith("6.0")));
		assertEquals("70.0 升", text(act, R.id.total_consumption));
		assertEquals("500.0 公里", text(act, R.id.total_mileage));
		// 6 of 20 litres per 100 km on a 240 degree dial that starts at -120
		assertEquals(-48f, act.findViewById(R.id.oil_point).getRotation(), 0.01f);
	}

	@Test
	public void anEmptyFieldSendsNothing() {
		ConsumptionQueryAct act = open();
		Host.until(() -> text(act, R.id.avg_consumption).length() > 0);
		// Counting requests before and after, with a settle in between, shows that the empty
		// odometer field stopped the send rather than merely delaying it.
		int before = server.requests();
		refuel(act, "40", "", "300");
		Host.settle(300);
		assertEquals(before, server.requests());
	}

	@Test
	public void aFailedLoadShowsTheLoadError() {
		server.setDown(true);
		ConsumptionQueryAct act = open();
		assertTrue(Host.until(() -> text(act, R.id.avg_consumption).equals(context.getString(R.string.err_load_data))));
	}

	@Test
	public void theTwoFuelSectionsOfOneAnswerLandInTheirOwnHandlers() {
		Dispatcher.sendToDifHandler("<eml><s d='1'><code>0</code></s>"
				+ "<pa_average_petrol_wear_query_v_2_1><avg>7.5</avg></pa_average_petrol_wear_query_v_2_1>"
				+ "<pa_total_fuel_consumption_v_2_1><oil>120</oil><mileage>1600</mileage></pa_total_fuel_consumption_v_2_1></eml>", context);
		assertEquals("7.5", Dispatcher.lookUpHandler.avg);
		// oil stays "" in lookUpHandler, so the total section's oil went only to totalFuelHandler.
		assertEquals("", Dispatcher.lookUpHandler.oil);
		assertEquals("120", Dispatcher.totalFuelHandler.oil);
		assertEquals("1600", Dispatcher.totalFuelHandler.mileage);
	}
}
