package com.fenletro.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.fenletro.cloud.activity.Screens.shownMessage;
import static com.fenletro.cloud.activity.Screens.signIn;
import static com.fenletro.cloud.activity.Screens.view;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;
import com.fenletro.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in and the main screen's device list, driven through the screens from the start. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends Screens {

	@Test
	public void signingInShowsTheAccountsDevicesAndTheirState() throws Exception {
		Activity main = signIn(StartApp.launch(), CloudStandIn.USER, CloudStandIn.PASS);
		assertTrue(main instanceof FragmentManageActivity);
		GridView grid = deviceList(main);
		assertEquals(4, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals("Front door", ((TextView) view(first, "textview_info")).getText().toString());
		assertEquals("Garage", ((TextView) view(second, "textview_info")).getText().toString());
		// Online shows the picture as it is; offline covers it with the offline mark.
		assertEquals(View.GONE, view(first, "imageview_status_vt").getVisibility());
		assertEquals(View.VISIBLE, view(second, "imageview_status_vt").getVisibility());
	}

	@Test
	public void theEngineRefusesTheAppsKeySoTheLiveViewSaysTheLicenceKeyIsInvalid() throws Exception {
		Activity main = signIn(StartApp.launch(), CloudStandIn.USER, CloudStandIn.PASS);
		GridView grid = deviceList(main);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The message shows as the screen is made, before it asks the camera to play (which then fails too).
		Activity play = org.robolectric.Robolectric.buildActivity(McldActivityPlay.class, shadowOf(main).getNextStartedActivity()).create().get();
		assertEquals("invalid licence key", shownMessage(play));
	}

	@Test
	public void aWrongPasswordOrAnEmptyUserKeepsTheSignInScreen() throws Exception {
		Activity screen = StartApp.launch();
		assertSame(screen, signIn(screen, CloudStandIn.USER, "wrong"));
		assertFalse(screen.isFinishing());
		assertEquals("Wrong password", shownMessage(screen));

		assertSame(screen, signIn(screen, "", CloudStandIn.PASS));
		assertEquals("Please enter the user name", shownMessage(screen));
		assertFalse(((McldApp) screen.getApplication()).isLogin);
	}

	@Test
	public void aRememberedAccountSignsInByItselfAtTheNextStart() throws Exception {
		assertTrue(signIn(StartApp.launch(), CloudStandIn.USER, CloudStandIn.PASS) instanceof FragmentManageActivity);
		((McldApp) RuntimeEnvironment.getApplication()).isLogin = false;

		Activity next = StartApp.follow(StartApp.launch());
		assertTrue(next instanceof FragmentManageActivity);
		assertTrue(((McldApp) next.getApplication()).isLogin);
	}

	@Test
	public void signingOutFromMineLeadsBackToSignIn() throws Exception {
		Activity main = signIn(StartApp.launch(), CloudStandIn.USER, CloudStandIn.PASS);
		view(main, "layout_mine").performClick();
		StartApp.settle(10);
		assertEquals(CloudStandIn.USER, ((TextView) view(main, "txt_login")).getText().toString());

		view(main, "layout_exit").performClick();
		SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.findViewById(MResource.getViewIdByName(main, "confirm_button")).performClick();
		StartApp.settle(10);
		McldApp app = (McldApp) main.getApplication();
		assertFalse(app.isLogin);
		assertEquals(true, app.GetParam(McldApp.PARAM_KEY_EXIT_MARK));
		assertEquals("Tap to sign in", ((TextView) view(main, "txt_login")).getText().toString());
		// The app's settings stay, without the account's rows.
		Activity options = Screens.tap(main, "rl_setting");
		assertTrue(options instanceof McldActivityOption);
		assertEquals(null, view(options, "email_viewgroup"));
		assertNotNull(view(options, "switcherButtonSound"));

		view(main, "layout_login").performClick();
		Activity signIn = StartApp.start(shadowOf(main).getNextStartedActivity());
		assertTrue(signIn instanceof McldActivitySignIn);
		assertEquals(CloudStandIn.USER, ((TextView) view(signIn, "user_edittext")).getText().toString());
	}
}
