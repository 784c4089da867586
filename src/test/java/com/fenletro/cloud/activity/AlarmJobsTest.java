package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.open;
import static com.fenletro.cloud.activity.DeviceSettingsJobsTest.settingsMenu;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.SeekBar;

import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A camera's alarms: the motion notification, the alerting plan, the alarm settings and the motion detection. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest extends Screens {

	/**
	 * Turns the switch named id off on the screen that label opens from the settings menu of
	 * "Back yard", then opens that screen again.
	 */
	static Activity turnOff(String label, String id, String apply) throws InterruptedException {
		Activity screen = open(settingsMenu(2), label);
		StartApp.settle(50);
		SwitcherButton switcher = (SwitcherButton) view(screen, id);
		assertTrue(switcher.isChecked());
		switcher.setChecked(false);
		if (apply != null) {
			view(screen, apply).performClick();
		}
		StartApp.settle(50);
		Activity again = DeviceSettingsJobsTest.again(screen);
		StartApp.settle(50);
		return again;
	}

	/** Slides the bar named id of screen to value, applies, and opens the screen again. */
	static Activity slide(Activity screen, String id, int value) throws InterruptedException {
		SeekBar bar = (SeekBar) view(screen, id);
		bar.setProgress(value);
		((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(bar);
		view(screen, "button_apply").performClick();
		StartApp.settle(50);
		Activity again = DeviceSettingsJobsTest.again(screen);
		StartApp.settle(50);
		return again;
	}

	@Test
	public void theMotionNotificationTurnedOffIsReadBack() throws Exception {
		assertFalse(((SwitcherButton) view(turnOff("Motion notification", "switcher_notify_motion", null), "switcher_notify_motion")).isChecked());
	}

	@Test
	public void theAlertingPlanTurnedOffIsReadBack() throws Exception {
		assertFalse(((SwitcherButton) view(turnOff("Scheduled alerting", "enable", "button_apply"), "enable")).isChecked());
	}

	@Test
	public void theAlertingPlanCannotBeAppliedWhenItsReadFails() throws Exception {
		Activity manage = settingsMenu(2);
		// The camera leaves the account before its alerting plan is read, so the read fails.
		cloud.accounts.get(CloudStandIn.USER).devices.remove("1jfiegbqa0005");
		Activity plan = open(manage, "Scheduled alerting");
		StartApp.settle(50);
		assertFalse(view(plan, "button_apply").isEnabled());
	}

	@Test
	public void theAlarmSensitivityIsSavedAndTheIoModesKept() throws Exception {
		Activity alarm = open(settingsMenu(2), "Alarm");
		StartApp.settle(50);
		assertEquals("Normally open", text(alarm, "input_view"));
		assertEquals("Normally closed", text(alarm, "output_view"));
		Activity again = slide(alarm, "seekbar_night", 30);
		assertEquals(30, ((SeekBar) view(again, "seekbar_night")).getProgress());
		assertEquals("50", text(again, "daytime_progress"));
		assertEquals("Normally open", text(again, "input_view"));
	}

	@Test
	public void theMotionDetectionSensitivityIsReadBack() throws Exception {
		// The camera's own motion detection is the first of its accessories.
		Activity motion = AccessoryJobsTest.accessory(AccessoryJobsTest.accessories(), 0);
		assertEquals(50, ((SeekBar) view(motion, "seekbar_daytime")).getProgress());
		Activity again = slide(motion, "seekbar_daytime", 80);
		assertEquals(80, ((SeekBar) view(again, "seekbar_daytime")).getProgress());
		assertEquals(50, ((SeekBar) view(again, "seekbar_night")).getProgress());
		// The IO alarm's modes, which this screen doesn't show, are kept.
		assertEquals("open", cloud.devices.get("1jfiegbqa0001").settings.get("alert_dev").optJSONObject("conf").optString("io_in_mode"));
	}
}
