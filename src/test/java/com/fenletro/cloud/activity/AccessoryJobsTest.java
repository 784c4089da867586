/*
 * Drives a camera's accessory screens through Robolectric. Each test starts from the camera's
 * settings menu, reached through DeviceSettingsJobsTest.open and settingsMenu, and checks two
 * things: what the screens show, and what the cloud object's record for device "1jfiegbqa0001"
 * holds afterwards. Changes are checked by opening the screen again through
 * DeviceSettingsJobsTest.again, so a value only passes if the camera's settings give it back, not
 * if it merely stayed in the edited view. The helpers accessories, shown, accessory and
 * alertsInQuiet are static so that AlarmJobsTest can reuse accessories and accessory.
 * StartApp.settle and StartApp.later are called between steps, before the screens are read.
 */
package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.open;
import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.settingsMenu;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenletro.cloud.custom.view.HourSelectView;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A camera's accessories: listed, added, renamed, deleted, and what they do in each scene. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryJobsTest extends Screens {

	/** "Front door"'s settings, then "Accessory". */
	static Activity accessories() throws InterruptedException {
		Activity list = open(settingsMenu(), "Accessory");
		// The label must open McldActivityExdev, so a wrong screen fails here rather than in a
		// later view lookup.
		assertTrue(list instanceof McldActivityExdev);
		// The pause comes before returning, so callers read the grid only after it.
		StartApp.settle(50);
		return list;
	}

	/** The names shown in the accessory list, the last tile being the one that adds. */
	static String shown(Activity list) {
		GridView grid = (GridView) view(list, "attachmentlist");
		StringBuilder names = new StringBuilder();
		// Each tile is built afresh from the adapter with no recycled view, so the text comes from
		// the adapter's data and not from what happens to be laid out.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			// Each tile adds "name/nick;". The add tile has an empty nick, so it reads "Add
			// accessory/;".
			names.append(text(tile, "devicename")).append('/').append(text(tile, "devicenick")).append(';');
		}
		return names.toString();
	}

	@Test
	public void aCamerasAccessoriesAreListedWithTheScenesHelp() throws Exception {
		Activity list = accessories();
		// Two accessories come before the add tile: the camera's own motion detection, and the
		// magnetic sensor named "Back door".
		assertEquals("Motion detection/motion;Magnetic/Back door;Add accessory/;", shown(list));
		// The door sensor's tile: nothing in Quiet mode (the first row), its actions when Active (the last).
		GridView grid = (GridView) view(list, "attachmentlist");
		// Position 1 is the door sensor. Its tile holds a ListView with one row per scene.
		ListView rows = (ListView) view(grid.getAdapter().getView(1, null, grid), "listview");
		// No background on view1 means no action is marked in that scene.
		assertEquals(null, view(rows.getAdapter().getView(0, null, rows), "view1").getBackground());
		assertTrue(view(rows.getAdapter().getView(2, null, rows), "view1").getBackground() != null);
		view(list, "button_help").performClick();
		// The help opens as a dialog, and its parts are looked up in the latest dialog's decor
		// view.
		View help = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The tip's text has no id of its own, so it is found as the first child of the parent of
		// tip_img.
		assertEquals("A scene says what each accessory does when it raises an alarm: alert, record, take a picture.",
				((android.widget.TextView) ((android.view.ViewGroup) view(help, "tip_img").getParent()).getChildAt(0)).getText().toString());
		view(help, "i_know_btn").performClick();
		// i_know_btn must close the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDoorSensorIsFoundAddedAndNamed() throws Exception {
		Activity list = accessories();
		GridView grid = (GridView) view(list, "attachmentlist");
		// The add tile is the last one, so its position is the count minus one (2 with the list
		// above).
		int add = grid.getAdapter().getCount() - 1;
		Activity types = item(list, grid, add);
		assertTrue(types instanceof McldActivityTypeSelect);
		GridView kinds = (GridView) view(types, "accessorytype");
		// Kind 0 is the type picked here. It must lead to the search screen.
		Activity search = item(types, kinds, 0);
		assertTrue(search instanceof McldActivityExdevSearch);
		view(search, "search_layout").performClick();
		StartApp.settle(20);
		// The camera is asked what it found five seconds after the search starts.
		StartApp.later(5000);
		GridView found = (GridView) view(search, "search_exdevlist");
		// The search must find exactly one accessory.
		assertEquals(1, found.getAdapter().getCount());
		view(found.getAdapter().getView(0, null, found), "add").performClick();
		// follow returns the screen that search started.
		Activity adding = StartApp.follow(search);
		assertTrue(adding instanceof McldActivityExdevAdd);
		// It asks the camera a second later whether the accessory is in.
		StartApp.later(1000);
		// The check a second later moves on to naming the new accessory.
		Activity nick = StartApp.follow(adding);
		assertTrue(nick instanceof McldActivityExdevNick);
		StartApp.type(nick, "edit_nick", "Garage door");
		Activity done = tap(nick, "button_apply");
		assertTrue(done instanceof McldActivityExdevAddComplete);
		// ok_layout returns to an accessory list that is read afresh.
		Activity again = tap(done, "ok_layout");
		StartApp.settle(50);
		// The new sensor is listed after "Back door" and before the add tile.
		assertEquals("Motion detection/motion;Magnetic/Back door;Magnetic/Garage door;Add accessory/;", shown(again));
	}

	/** Opens the accessory at position of the list. */
	static Activity accessory(Activity list, int position) throws InterruptedException {
		GridView grid = (GridView) view(list, "attachmentlist");
		// Any accessory tile must open McldActivityParameterSet.
		Activity settings = item(list, grid, position);
		assertTrue(settings instanceof McldActivityParameterSet);
		StartApp.settle(50);
		return settings;
	}

	/** Whether the accessory alerts in the scene of the first row (Quiet) of its settings. */
	static boolean alertsInQuiet(Activity settings) {
		ListView scenes = (ListView) view(settings, "attachmentlist");
		View quiet = scenes.getAdapter().getView(0, null, scenes);
		// The first row is checked to be Quiet before its alert button is read, so a change in
		// scene order fails here.
		assertEquals("Quiet mode", text(quiet, "scenename"));
		return view(quiet, "alert").isSelected();
	}

	@Test
	public void anAccessoryIsRenamedAndAlertsInAnotherScene() throws Exception {
		Activity settings = accessory(accessories(), 1);
		assertFalse(alertsInQuiet(settings));
		ListView scenes = (ListView) view(settings, "attachmentlist");
		// This clicks the alert button of the Quiet row, which the first check found unselected.
		view(scenes.getAdapter().getView(0, null, scenes), "alert").performClick();
		StartApp.type(settings, "edit_nick", "Cellar door");
		StartApp.type(settings, "edit_video_time", "30");
		view(settings, "button_apply").performClick();
		StartApp.settle(50);
		// "Saved" must be shown after apply and before the screen is opened again.
		assertEquals("Saved", shownMessage(settings));
		// Opening the screen again reads the values back, rather than from the edited views.
		Activity again = DeviceSettingsJobsTest.again(settings);
		StartApp.settle(50);
		assertTrue(alertsInQuiet(again));
		assertEquals("Cellar door", text(again, "edit_nick"));
		assertEquals("30", text(again, "edit_video_time"));
	}

	@Test
	public void anAccessoryIsDeleted() throws Exception {
		Activity list = accessories();
		Activity settings = accessory(list, 1);
		view(settings, "button_delete").performClick();
		// The deletion only goes ahead once it is confirmed, and then the screen finishes.
		Screens.confirm(settings);
		assertTrue(settings.isFinishing());
		// Of the two accessories, only one is left in the camera's record.
		assertEquals(1, cloud.devices.get("1jfiegbqa0001").exdevs.size());
	}

	@Test
	public void aSceneIsPickedAndTheAutoPlanKeepsItsHours() throws Exception {
		Activity list = accessories();
		Activity scenes = tap(list, "button_set");
		assertTrue(scenes instanceof McldActivityExdevScenes);
		view(scenes, "quietLayout").performClick();
		StartApp.settle(50);
		// Picking Quiet is stored as "quiet" under the scene info's "select".
		assertEquals("quiet", cloud.devices.get("1jfiegbqa0001").settings.get("scene").getJSONObject("info").getString("select"));
		// Picking changes only the selection: the four scenes and their actions stay.
		assertEquals(4, cloud.devices.get("1jfiegbqa0001").settings.get("scene").getJSONObject("info").getJSONArray("scene").length());

		Activity plan = tap(scenes, "btn_auto_set");
		assertTrue(plan instanceof McldActivityExdevAutoSet);
		view(plan, "activeLayout").performClick();
		// A drag over Monday 8:00 (row 1, column 8) marks that hour active.
		StartApp.layout(plan);
		HourSelectView hours = (HourSelectView) view(plan, "hourselect");
		hours.draw(new Canvas(Bitmap.createBitmap(hours.getWidth(), hours.getHeight(), Bitmap.Config.ARGB_8888)));
		// These coordinates aim at the centre of a cell: 8.5 of 24 hour columns and 1.5 of 7 day
		// rows. For example, a width of 480 gives x = 480 / 24 * 8.5 = 170, which lies inside
		// column 8 (160 to 180).
		float x = hours.getWidth() / 24f * 8.5f, y = hours.getHeight() / 7f * 1.5f;
		long now = SystemClock.uptimeMillis();
		// A single ACTION_MOVE with no ACTION_DOWN is enough to mark the hour.
		hours.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		view(plan, "button_ok").performClick();
		StartApp.settle(50);
		Activity again = DeviceSettingsJobsTest.again(plan);
		StartApp.settle(50);
		int[][] kept = ((HourSelectView) view(again, "hourselect")).getmodeSelect();
		// Choosing Active stores 3 in the touched cell. The next hour, column 9, stays 0, so the
		// drag marked only that cell.
		assertEquals(3, kept[1][8]);
		assertEquals(0, kept[1][9]);
	}

	@Test
	public void theScenesThatRecordAreKept() throws Exception {
		Activity record = open(settingsMenu(), "Record");
		assertTrue(record instanceof McldActivityExdevRecord);
		StartApp.settle(50);
		SwitcherButton quiet = (SwitcherButton) view(record, "quiet");
		// Quiet starts without recording.
		assertFalse(quiet.isChecked());
		// Quiet does not record, so the week is not whole.
		SwitcherButton week = (SwitcherButton) view(record, "week");
		assertFalse(week.isChecked());
		// The whole week, turned on and off again, leaves each scene on, as its switch shows.
		week.setChecked(true);
		week.setChecked(false);
		assertTrue(quiet.isChecked());
		view(record, "button_apply").performClick();
		StartApp.settle(50);
		Activity again = DeviceSettingsJobsTest.again(record);
		StartApp.settle(50);
		assertTrue(((SwitcherButton) view(again, "quiet")).isChecked());
		// Once every scene records, the week switch reads as whole when the screen is opened
		// again.
		assertTrue(((SwitcherButton) view(again, "week")).isChecked());
		// The scene at index 1 of the stored list must now have flag 1.
		assertEquals(1, cloud.devices.get("1jfiegbqa0001").settings.get("scene").getJSONObject("info").getJSONArray("scene").getJSONObject(1).getInt("flag"));
	}
}
