package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.shownMessage;
import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.tap;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A camera's settings menu and the settings it leads to, each read back by a fresh screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobsTest extends Screens {
	CloudStandIn.Device camera;

	@Before
	public void frontDoor() {
		camera = cloud.devices.get("1jfiegbqa0001");
	}

	/** A long press on the first camera of the device list, then "Settings". */
	static Activity settingsMenu() throws InterruptedException {
		// The tests that use this check the camera field afterwards, so grid position 0 is
		// expected to show that same device.
		return settingsMenu(0);
	}

	/** A long press on the camera at position in the device list, then "Settings". */
	static Activity settingsMenu(int position) throws InterruptedException {
		Activity main = signedIn();
		GridView grid = Screens.deviceList(main);
		// The long-click listener is called directly with a row view built fresh from the adapter,
		// and position is passed as both the position and the id.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
		// The long press raises a dialog; the latest dialog is taken as its menu, and its row at
		// index 0 is tapped.
		Dialog menu = ShadowDialog.getLatestDialog();
		// The dialog's list is found by walking its window's view tree rather than by id.
		ListView items = findList(menu.getWindow().getDecorView());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		return StartApp.follow(main);
	}

	/**
	 * Depth-first: returns the view itself if it is a ListView, else the first ListView among its
	 * children in child order, or null when the tree holds none.
	 */
	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the settings menu's row that shows label. */
	static Activity open(Activity manage, String label) throws InterruptedException {
		// Rows are built anew from the adapter and matched by the exact text of "textview_name",
		// so rows off screen count too; the first match is clicked and any later duplicate is
		// never reached.
		ListView rows = (ListView) view(manage, "listview_infolux");
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (label.equals(((TextView) view(row, "textview_name")).getText().toString())) {
				rows.performItemClick(row, i, i);
				return StartApp.follow(manage);
			}
		}
		// A missing label fails the test with the label named, instead of returning null.
		throw new AssertionError("no row " + label);
	}

	/** The view named field in the row of list whose name shows label. */
	static TextView row(View list, String label, String field) {
		// Same matching as open, without a click; list must be a ListView or the cast throws
		// ClassCastException.
		ListView rows = (ListView) list;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (label.equals(((TextView) view(row, "textview_name")).getText().toString())) {
				return (TextView) view(row, field);
			}
		}
		throw new AssertionError("no row " + label);
	}

	static Activity again(Activity screen) throws InterruptedException {
		// A new instance starts from a copy of the screen's intent, so it loads its values afresh
		// instead of keeping the edited views; the read-back checks depend on this.
		return StartApp.start(new Intent(screen.getIntent()));
	}

	@Test
	public void theSettingsMenuOpensFromTheDeviceList() throws Exception {
		Activity manage = settingsMenu();
		assertTrue(manage instanceof McldActivityManage);
		Activity about = open(manage, "About");
		StartApp.settle(50);
		assertEquals(camera.version, row(view(about, "listview_info"), "Firmware version", "textview_value").getText().toString());
		assertEquals("fenletro", row(view(about, "listview_info"), "Manufacturer", "textview_value").getText().toString());
	}

	@Test
	public void theCameraIsRenamedButNotWithAQuote() throws Exception {
		Activity nick = open(settingsMenu(), "Nickname");
		// The apply with a quote in the name leaves camera.nick alone and shows the message
		// asserted next; the plain name that follows is accepted.
		StartApp.type(nick, "edit_nick", "Front 'door");
		tap(nick, "button_apply");
		assertEquals("Please enter the user name", shownMessage(nick));
		StartApp.type(nick, "edit_nick", "Porch camera");
		tap(nick, "button_apply");
		assertEquals("Porch camera", camera.nick);
		assertEquals("Porch camera", text(again(nick), "edit_nick"));
	}

	@Test
	public void theAdminPasswordNeedsTheOldOneAndTheGuestPasswordIsSet() throws Exception {
		Activity manage = settingsMenu();
		Activity admin = open(manage, "Admin password");
		passwords(admin, "wrongpass", "newcam12");
		tap(admin, "button_apply");
		assertEquals("Wrong password", shownMessage(admin));
		StartApp.type(admin, "pwd", "cam1pass");
		tap(admin, "button_apply");
		assertEquals(CloudStandIn.md5("newcam12"), camera.pass);

		// The guest screen is given "newcam12" as the admin password, so this step holds only if
		// the change above succeeded.
		Activity guest = open(manage, "Guest password");
		passwords(guest, "newcam12", "guest123");
		tap(guest, "button_apply");
		assertEquals(CloudStandIn.md5("guest123"), camera.guestPass);
	}

	@Test
	public void theTimeServerAndAutomaticTimeAreReadBack() throws Exception {
		Activity time = open(settingsMenu(), "Date and time");
		assertEquals("pool.ntp.org", text(time, "time_server"));
		// A host name is refused with "The address is not valid"; the dotted address typed next is
		// accepted and read back.
		StartApp.type(time, "time_server", "time.example.org");
		tap(time, "button_apply");
		assertEquals("The address is not valid", shownMessage(time));
		StartApp.type(time, "time_server", "127.0.0.1");
		tap(time, "button_apply");
		assertEquals("127.0.0.1", text(again(time), "time_server"));
	}

	@Test
	public void aTimeZoneAndAManualDateAreReadBack() throws Exception {
		Activity time = open(settingsMenu(), "Date and time");
		StartApp.settle(50);
		((com.fenletro.cloud.custom.view.SwitcherButton) view(time, "switcher_sync")).setChecked(false);
		view(time, "layout_timezone").performClick();
		// Item 1 of the time zone dialog is picked; the read-back expects "\nLondon", with its
		// leading newline.
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		view(time, "layout_date").performClick();
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2020, 0, 15 is 15 January 2020 and reads back as
		// "2020-01-15".
		date.onDateChanged(date.getDatePicker(), 2020, 0, 15);
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		StartApp.settle(1);
		// The time server is given as an address, as the screen asks.
		StartApp.type(time, "time_server", "127.0.0.1");
		tap(time, "button_apply");
		Activity again = again(time);
		assertEquals("\nLondon", text(again, "show_timezone"));
		assertEquals("2020-01-15", text(again, "date_view"));
	}

	@Test
	public void onScreenTextAndTheSpeakerVolumeAreReadBack() throws Exception {
		Activity manage = settingsMenu();
		Activity osd = open(manage, "On-screen text");
		StartApp.type(osd, "edit_name", "Hall");
		((CheckBox) view(osd, "week_enable")).setChecked(true);
		tap(osd, "button_apply");
		Activity osdAgain = again(osd);
		assertEquals("Hall", text(osdAgain, "edit_name"));
		assertTrue(((CheckBox) view(osdAgain, "week_enable")).isChecked());

		Activity other = open(manage, "Others");
		SeekBar speaker = (SeekBar) view(other, "speaker");
		// setProgress does not call onStopTrackingTouch, so it is called directly on the activity,
		// and the cast requires the activity to implement the listener.
		speaker.setProgress(30);
		((SeekBar.OnSeekBarChangeListener) other).onStopTrackingTouch(speaker);
		tap(other, "button_apply");
		assertEquals(30, ((SeekBar) view(again(other), "speaker")).getProgress());
	}

	@Test
	public void theSystemScreenUpgradesAndRestarts() throws Exception {
		Activity system = open(settingsMenu(), "System");
		StartApp.settle(50);
		// The "Upgrade v1.1.0" row's button opens a dialog whose text lists the notes, each line
		// starting with a tab; confirm then accepts it.
		row(view(system, "system_settings"), "Upgrade v1.1.0", "button1").performClick();
		StartApp.settle(50);
		assertEquals("\tFaster start\n\tClearer night picture", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "content_text"));
		Screens.confirm(system);
		StartApp.settle(50);
		assertTrue(camera.upgradeStarted > 0);
		row(view(system, "system_settings"), "Restart the camera", "button1").performClick();
		Screens.confirm(system);
		StartApp.settle(50);
		// Exactly one restart must have reached the camera.
		assertEquals(1, camera.reboots);
	}

	static String scene(CloudStandIn.Device camera) throws Exception {
		// Returns info.select from the stored "scene" setting, or "auto" when the device has no
		// "scene" entry; getJSONObject throws JSONException if "info" is absent.
		return camera.settings.containsKey("scene") ? camera.settings.get("scene").getJSONObject("info").optString("select") : "auto";
	}

	@Test
	public void aSceneButtonSetsTheCamerasAndSynchronizeCatchesOneThatDiffers() throws Exception {
		Activity main = signedIn();
		Screens.deviceList(main);
		view(main, "btn_away").performClick();
		// The away button's request is given 3000 ms through StartApp.later before the stored
		// scene is checked.
		StartApp.later(3000);
		assertEquals("out", scene(camera));

		// The camera's scene is changed elsewhere; the main screen then offers to synchronize.
		camera.settings.get("scene").getJSONObject("info").put("select", "active");
		((com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView) view(main, "pull_refresh_grid")).setRefreshing();
		// The pull-to-refresh reload is given time to settle so the main screen sees the scene
		// that now differs.
		StartApp.settle(200);
		Activity synchronize = tap(main, "title_help_layout");
		assertTrue(synchronize instanceof McldActivitySynchronize);
		// Exactly one row is listed, for the one camera whose scene differs.
		assertEquals(1, ((ListView) view(synchronize, "list")).getAdapter().getCount());
		// Synchronizing puts "out" back on the camera.
		view(synchronize, "synch").performClick();
		StartApp.settle(100);
		assertEquals("out", scene(camera));
	}
}
