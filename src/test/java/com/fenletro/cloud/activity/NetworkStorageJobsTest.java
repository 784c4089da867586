/*
 * Robolectric tests that drive the Network, SD card, storage device and recording plan screens,
 * then check what reached the in-memory cloud: the Front door camera's net JSON, its card fields,
 * or a setting read back on a reopened screen. Each test opens its screen from the settings menu.
 * It lays the screen out and lets it settle before looking rows up by label, because row() only
 * walks laid-out children.
 */
package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.open;
import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.settingsMenu;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's network, SD card and recording plan. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStorageJobsTest extends Screens {
	/**
	 * The Front door device from the cloud's device map. Tests read its net JSON and card fields
	 * after the app's requests have changed them.
	 */
	CloudStandIn.Device camera;

	@Before
	public void frontDoor() {
		camera = cloud.devices.get("1jfiegbqa0001");
	}

	/**
	 * Builds a fresh view for each adapter row without recycling, so it works on a list that is
	 * not laid out. It joins the text of each known field with '|' and ends each row with a
	 * newline.
	 */
	static String rows(View list) {
		ListView rows = (ListView) list;
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			for (String id : new String[] { "textview_name", "textview_value", "key", "value", "editText_key", "editText" }) {
				View field = view(row, id);
				if (field instanceof TextView) {
					shown.append(((TextView) field).getText()).append('|');
				}
			}
			shown.append('\n');
		}
		return shown.toString();
	}

	/** The row of a laid-out list whose label (editText_key) is label. */
	static View row(View list, String label) {
		android.view.ViewGroup rows = (android.view.ViewGroup) list;
		// Only children already laid out are searched, so callers run StartApp.layout first. A
		// missing label fails with an AssertionError naming it.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View key = view(rows.getChildAt(i), "editText_key");
			if (key instanceof TextView && label.equals(((TextView) key).getText().toString())) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	@Test
	public void theCameraJoinsAWifiPickedFromItsList() throws Exception {
		// A password with a quote in it reaches the camera as typed.
		cloud.routers.put("HomeNet", "Joe's pass1");
		Activity network = open(settingsMenu(), "Network");
		StartApp.layout(network);
		StartApp.settle(100);
		view(network, "wifi_btn").performClick();
		StartApp.layout(network);
		StartApp.settle(100);
		ListView choose = (ListView) view(network, "wifi_check");
		Activity list = item(network, choose, 0);
		StartApp.settle(50);
		// Index 0 is HomeNet. ccm_net_get lists routers in insertion order, and putting the new
		// key kept HomeNet ahead of Office.
		pick(network, list, 0);
		// Lays the screen out again so row() can find the Password row among laid-out children.
		StartApp.layout(network);
		((TextView) view(row(choose, "Password"), "editText")).setText("Joe's pass1");
		// The Wi-Fi page's own apply button.
		view((View) choose.getParent(), "button_apply").performClick();
		Screens.confirm(network);
		StartApp.settle(50);
		// ccm_net_set merged the ra0 settings, and joinWifi compared the sent key with the routers
		// entry "Joe's pass1". Stat is ok only on an exact match and fail otherwise.
		assertTrue(camera.net.toString().contains("\"ssid\":\"HomeNet\""));
		assertTrue(camera.net.toString().contains("\"stat\":\"ok\""));
		// The camera's two networks, listed once after the reloads.
		assertEquals(2, ((ListView) view(item(network, choose, 0), "wifi_list")).getAdapter().getCount());
	}

	@Test
	public void theEthernetGetsAFixedAddressOnlyWhenItIsValid() throws Exception {
		Activity network = open(settingsMenu(), "Network");
		StartApp.layout(network);
		StartApp.settle(100);
		ListView mode = (ListView) view(network, "ether_listview_ip");
		Activity modes = item(network, mode, 0);
		// "static", the second choice.
		pick(network, modes, 1);
		StartApp.layout(network);
		View fixed = view(network, "static_ip");
		((TextView) view(row(fixed, "IP address"), "editText")).setText("192.168.1.300");
		View apply = view((View) fixed.getParent(), "button_apply");
		apply.performClick();
		assertEquals("The address is not valid", Screens.shownMessage(network));
		((TextView) view(row(fixed, "IP address"), "editText")).setText("192.168.1.50");
		apply.performClick();
		Screens.confirm(network);
		StartApp.settle(50);
		// ccm_net_set merges into eth0 and, in static mode, copies static_ip into the ipv4 info.
		// No other part of net carries mode "static".
		assertTrue(camera.net.toString().contains("\"mode\":\"static\""));
		assertTrue(camera.net.toString().contains("\"addr\":\"192.168.1.50\""));
	}

	@Test
	public void theSdCardShowsItsSizesAndIsFormatted() throws Exception {
		Activity card = open(settingsMenu(), "SD card");
		StartApp.settle(50);
		// Front door's card is 7600 MB with 1200 MB used, as ccm_disk_get sends them.
		assertEquals("Mounted", text(card, "status"));
		assertEquals("7600MB", text(card, "content"));
		assertEquals("1200MB", text(card, "size"));
		DeviceSettingsJobsTest.row(view(card, "button_group"), "Erase everything on the card", "button1").performClick();
		Screens.confirm(card);
		StartApp.settle(20);
		// A ccm_disk_ctl whose type contains "format" zeroes cardUsed and clears the recordings at
		// once.
		assertEquals(0, camera.cardUsed);
		// For two wall-clock seconds after formatStarted the card reports "formating". Only after
		// that can the status read Mounted again with 0MB used.
		StartApp.later(6000);
		assertEquals("Mounted", text(card, "status"));
		assertEquals("0MB", text(card, "size"));
	}

	@Test
	public void theStorageDeviceOfACameraThatRecordsToItsCardIsShown() throws Exception {
		// The recorder box records "Back yard" too.
		cloud.devices.get("1jfiegbqa0006").boxed.add("1jfiegbqa0005");
		// ccm_box_conf_get reports connect 1 when any online device's boxed list holds the camera.
		// The Recorder is online, so the added entry makes it Connected, while the factory
		// box_conf enable 0 shows as Close.
		Activity storage = open(settingsMenu(2), "Storage device");
		StartApp.settle(50);
		assertEquals("Close", text(storage, "textview_enable"));
		assertEquals("Connected", text(storage, "textview_connect"));
	}

	@Test
	public void theRecordingPlanIsSavedAndReadBack() throws Exception {
		// Factory record_task has enable 1 and full_time 1. Apply merges the sent fields into that
		// group, and the reopened screen's get reads the merged group, so the switch stays off
		// only if the set was kept.
		Activity plan = open(settingsMenu(2), "Scheduled recording");
		StartApp.settle(50);
		com.fenletro.cloud.custom.view.SwitcherButton enable = (com.fenletro.cloud.custom.view.SwitcherButton) view(plan, "enable");
		assertTrue(enable.isChecked());
		assertTrue(((com.fenletro.cloud.custom.view.SwitcherButton) view(plan, "week")).isChecked());
		enable.setChecked(false);
		view(plan, "button_apply").performClick();
		StartApp.settle(50);
		Activity again = DeviceSettingsJobsTest.again(plan);
		StartApp.settle(50);
		assertTrue(!((com.fenletro.cloud.custom.view.SwitcherButton) view(again, "enable")).isChecked());
	}
}
