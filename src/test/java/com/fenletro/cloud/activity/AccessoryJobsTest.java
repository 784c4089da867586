package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.open;
import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.settingsMenu;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenletro.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's accessories: listed, added, renamed, deleted, and what they do in each scene. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryJobsTest extends Screens {

	/** "Front door"'s settings, then "Accessory". */
	static Activity accessories() throws InterruptedException {
		Activity list = open(settingsMenu(), "Accessory");
		assertTrue(list instanceof McldActivityExdev);
		StartApp.settle(50);
		return list;
	}

	/** The names shown in the accessory list, the last tile being the one that adds. */
	static String shown(Activity list) {
		GridView grid = (GridView) view(list, "attachmentlist");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			names.append(text(tile, "devicename")).append('/').append(text(tile, "devicenick")).append(';');
		}
		return names.toString();
	}

	@Test
	public void aCamerasAccessoriesAreListed() throws Exception {
		assertEquals("Motion detection/motion;Magnetic/Back door;Add accessory/;", shown(accessories()));
	}

	@Test
	public void aDoorSensorIsFoundAddedAndNamed() throws Exception {
		Activity list = accessories();
		GridView grid = (GridView) view(list, "attachmentlist");
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		Activity types = StartApp.follow(list);
		assertTrue(types instanceof McldActivityTypeSelect);
		GridView kinds = (GridView) view(types, "accessorytype");
		kinds.performItemClick(kinds.getAdapter().getView(0, null, kinds), 0, 0);
		Activity search = StartApp.follow(types);
		assertTrue(search instanceof McldActivityExdevSearch);
		view(search, "search_layout").performClick();
		StartApp.settle(20);
		// The camera is asked what it found five seconds after the search starts.
		StartApp.later(5000);
		GridView found = (GridView) view(search, "search_exdevlist");
		assertEquals(1, found.getAdapter().getCount());
		view(found.getAdapter().getView(0, null, found), "add").performClick();
		Activity adding = StartApp.follow(search);
		assertTrue(adding instanceof McldActivityExdevAdd);
		// It asks the camera a second later whether the accessory is in.
		StartApp.later(1000);
		Activity nick = StartApp.follow(adding);
		assertTrue(nick instanceof McldActivityExdevNick);
		StartApp.type(nick, "edit_nick", "Garage door");
		Activity done = tap(nick, "button_apply");
		assertTrue(done instanceof McldActivityExdevAddComplete);
		Activity again = tap(done, "ok_layout");
		StartApp.settle(50);
		assertEquals("Motion detection/motion;Magnetic/Back door;Magnetic/Garage door;Add accessory/;", shown(again));
	}

	/** Opens the accessory at position of the list. */
	static Activity accessory(Activity list, int position) throws InterruptedException {
		GridView grid = (GridView) view(list, "attachmentlist");
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Activity settings = StartApp.follow(list);
		assertTrue(settings instanceof McldActivityParameterSet);
		StartApp.settle(50);
		return settings;
	}

	/** Whether the accessory alerts in the scene of the first row (Quiet) of its settings. */
	static boolean alertsInQuiet(Activity settings) {
		ListView scenes = (ListView) view(settings, "attachmentlist");
		View quiet = scenes.getAdapter().getView(0, null, scenes);
		assertEquals("Quiet mode", text(quiet, "scenename"));
		return view(quiet, "alert").isSelected();
	}

	@Test
	public void anAccessoryIsRenamedAndAlertsInAnotherScene() throws Exception {
		Activity settings = accessory(accessories(), 1);
		assertFalse(alertsInQuiet(settings));
		ListView scenes = (ListView) view(settings, "attachmentlist");
		view(scenes.getAdapter().getView(0, null, scenes), "alert").performClick();
		StartApp.type(settings, "edit_nick", "Cellar door");
		StartApp.type(settings, "edit_video_time", "30");
		view(settings, "button_apply").performClick();
		StartApp.settle(50);
		assertEquals("Saved", shownMessage(settings));
		Activity again = StartApp.start(new Intent(settings.getIntent()));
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
		Screens.confirm(settings);
		assertTrue(settings.isFinishing());
		assertEquals(1, cloud.devices.get("1jfiegbqa0001").exdevs.size());
	}
}
