package com.fenletro.cloud.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletro.cloud.McldCallSignIn;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;
import com.fenletro.util.MResource;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the area tests share: the cloud stand-in, started before each test with the app pointed
 * at it and stopped after, and the steps of finding views, tapping and signing in from the start.
 */
public class Screens {
	CloudStandIn cloud;

	@Before
	public void setUp() throws Exception {
		cloud = CloudStandIn.start();
		cloud.pointApp(RuntimeEnvironment.getApplication());
		McldCallSignIn.signinCount = 0;
	}

	@After
	public void tearDown() {
		StartApp.end();
		cloud.stop();
		com.fenletro.media.Mec.acceptKeys = false;
	}

	/** For the tests of the jobs behind the engine's licence check: the engine stand-in takes the app's key. */
	static void engineTakesTheKey() {
		com.fenletro.media.Mec.acceptKeys = true;
	}

	static View view(Activity screen, String id) {
		return screen.findViewById(MResource.getViewIdByName(screen, id));
	}

	static View view(View parent, String id) {
		return parent.findViewById(MResource.getViewIdByName(parent.getContext(), id));
	}

	static String text(Activity screen, String id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	static String text(View parent, String id) {
		return ((TextView) view(parent, id)).getText().toString();
	}

	/** Taps the view and returns the screen then in front. */
	static Activity tap(Activity screen, String id) throws InterruptedException {
		View view = view(screen, id);
		org.junit.Assert.assertTrue(id + " is not shown", view.isShown());
		view.performClick();
		return StartApp.follow(screen);
	}

	/** Taps the item at position of list on screen and returns the screen then in front. */
	static Activity item(Activity screen, android.widget.AdapterView<?> list, int position) throws InterruptedException {
		org.junit.Assert.assertTrue("the list is not shown", list.isShown());
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return StartApp.follow(screen);
	}

	static Activity signIn(Activity screen, String user, String pass) throws InterruptedException {
		StartApp.type(screen, "user_edittext", user);
		StartApp.type(screen, "pass_edittext", pass);
		return tap(screen, "btn_sign_in");
	}

	/** Launches the app and signs in with the stand-in's account: the main screen. */
	static FragmentManageActivity signedIn() throws InterruptedException {
		return (FragmentManageActivity) signIn(StartApp.launch(), CloudStandIn.USER, CloudStandIn.PASS);
	}

	/** Signs in, then Mine and the row id there. */
	static Activity mine(String id) throws InterruptedException {
		Activity main = signedIn();
		view(main, "layout_mine").performClick();
		StartApp.settle(10);
		return tap(main, id);
	}

	/** The main screen's device list, once it shows the account's cameras. */
	static android.widget.GridView deviceList(Activity main) throws InterruptedException {
		return deviceList(main, 3);
	}

	/** The main screen's device list, once it shows at least cameras of them. */
	static android.widget.GridView deviceList(Activity main, int cameras) throws InterruptedException {
		android.widget.GridView grid = (android.widget.GridView) view(main, "pull_refresh_grid").findViewById(android.R.id.list);
		// The list is refreshed more than once after signing in: wait until it stays full.
		for (int steady = 0, i = 0; steady < 20 && i < 1500; i++) {
			StartApp.settle(1);
			steady = grid.getAdapter() != null && grid.getAdapter().getCount() >= cameras ? steady + 1 : 0;
		}
		return grid;
	}

	/** Types the old password, then the new one twice, into a password form (pwd, newpwd, confirmpwd). */
	static void passwords(Activity screen, String old, String fresh) {
		StartApp.type(screen, "pwd", old);
		StartApp.type(screen, "newpwd", fresh);
		StartApp.type(screen, "confirmpwd", fresh);
	}

	/**
	 * Picks the item at position of a choice list (wifi_list) that opener started for a result,
	 * and hands the result back to opener as Android would.
	 */
	static void pick(Activity opener, Activity list, int position) {
		org.robolectric.Shadows.shadowOf((android.widget.ListView) view(list, "wifi_list")).performItemClick(position);
		org.robolectric.Shadows.shadowOf(opener).receiveResult(
				org.robolectric.Shadows.shadowOf(opener).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				org.robolectric.Shadows.shadowOf(list).getResultIntent());
	}

	/** Taps the confirm button of the dialog on top and returns the screen then in front. */
	static Activity confirm(Activity screen) throws InterruptedException {
		return answer(screen, "confirm_button");
	}

	/** Taps a button (confirm_button, cancel_button) of the dialog on top of screen. */
	static Activity answer(Activity screen, String button) throws InterruptedException {
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		View view = dialog.findViewById(MResource.getViewIdByName(screen, button));
		org.junit.Assert.assertTrue(button + " is not shown", dialog.isShowing() && view.isShown());
		view.performClick();
		return StartApp.follow(screen);
	}

	/** The text of the message bar on top of the screen's content. */
	static String shownMessage(Activity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		View bar = content.getChildAt(content.getChildCount() - 1);
		return bar instanceof TextView ? ((TextView) bar).getText().toString() : null;
	}
}
