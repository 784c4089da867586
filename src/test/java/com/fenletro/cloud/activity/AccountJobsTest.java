/*
 * Walks the account screens end to end through their activities. tap and StartApp.type drive the
 * views by resource name. tap returns the screen that a click leads to, or the same one when the
 * click stays on it. shownMessage reads the notice shown to the user. The cloud's accounts and
 * sent mails are read to check each effect, and openActivationLink stands for the user opening a
 * mailed link. The helpers signUp, settings and open chain these steps into longer paths.
 */
package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.confirm;
import static com.fenletro.cloud.activity.Screens.shownMessage;
import static com.fenletro.cloud.activity.Screens.signIn;
import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.tap;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-up, forgotten passwords, e-mail binding, password change, try-it and links. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Screens {

	/**
	 * Fills in the user name and both password fields, taps sign-up, and returns the screen that
	 * follows.
	 */
	static Activity signUp(Activity screen, String user, String pass, String pass2) throws InterruptedException {
		StartApp.type(screen, "edittext_user", user);
		StartApp.type(screen, "edittext_pass", pass);
		StartApp.type(screen, "edittext_pass2", pass2);
		return tap(screen, "button_signup");
	}

	@Test
	public void aNewAccountSignsUpAndThenSignsIn() throws Exception {
		Activity signUp = tap(StartApp.launch(), "text_sign_up");
		assertTrue(signUp instanceof McldActivityRegist);
		// After the confirmation, sign-in shows with the new user name filled in, and the new
		// account signs in to the main screen.
		Activity signIn = confirm(signUp(signUp, "walter1", "secret12", "secret12"));
		assertTrue(signIn instanceof McldActivitySignIn);
		assertEquals("walter1", text(signIn, "user_edittext"));
		assertTrue(tap(signIn, "btn_sign_in") instanceof FragmentManageActivity);
	}

	@Test
	public void signUpRefusesATakenNameDifferentPasswordsAndEmptyFields() throws Exception {
		Activity signUp = tap(StartApp.launch(), "text_sign_up");
		cloud.addAccount("walter1", "secret12", "", false);
		// A taken name keeps the sign-up screen open, with a notice.
		assertSame(signUp, signUp(signUp, "walter1", "secret12", "secret12"));
		assertEquals("The user already exists", shownMessage(signUp));
		signUp(signUp, "walter2", "secret12", "secret13");
		assertEquals("The passwords do not match", shownMessage(signUp));
		signUp(signUp, "", "secret12", "secret12");
		assertEquals("Please enter the user name", shownMessage(signUp));
		assertEquals(2, cloud.accounts.size() - 1);
	}

	@Test
	public void aForgottenPasswordIsMailedToTheBoundAddressAndSignsIn() throws Exception {
		Activity signIn = StartApp.launch();
		// A failed sign-in comes first, so the forgotten-password link is used from that state.
		signIn(signIn, CloudStandIn.USER, "forgotten");
		Activity forgetUser = tap(signIn, "text_forget");
		StartApp.type(forgetUser, "user_edittext", CloudStandIn.USER);
		Activity forgetPass = tap(forgetUser, "btn_confirm");
		assertTrue(forgetPass instanceof McldActivityForgetPassword);
		StartApp.type(forgetPass, "email_edittext", "other@example.com");
		// The address typed here must match the one bound to the account.
		tap(forgetPass, "btn_confirm");
		assertEquals("The e-mail address does not match the account", shownMessage(forgetPass));
		StartApp.type(forgetPass, "email_edittext", CloudStandIn.EMAIL);
		tap(forgetPass, "btn_confirm");
		assertEquals("A mail has been sent, please check your mailbox", shownMessage(forgetPass));

		CloudStandIn.Mail mail = cloud.mailsSent.get(cloud.mailsSent.size() - 1);
		assertEquals(CloudStandIn.EMAIL, mail.to);
		// The mailed password replaces the old one: the old password stays on sign-in, while the
		// mailed one reaches the main screen.
		assertSame(signIn, signIn(signIn, CloudStandIn.USER, CloudStandIn.PASS));
		assertTrue(signIn(signIn, CloudStandIn.USER, mail.password) instanceof FragmentManageActivity);
	}

	@Test
	public void aForgottenUserWithoutABoundAddressIsTold() throws Exception {
		cloud.addAccount("walter1", "secret12", "", false);
		Activity signIn = StartApp.launch();
		signIn(signIn, "walter1", "forgotten");
		Activity forgetUser = tap(signIn, "text_forget");
		StartApp.type(forgetUser, "user_edittext", "walter1");
		// With no address bound, the flow stops at the user-name screen.
		assertSame(forgetUser, tap(forgetUser, "btn_confirm"));
		assertEquals("No e-mail address is bound to this account", shownMessage(forgetUser));
	}

	/**
	 * Opens the "mine" tab, lets it settle, then opens the settings row.
	 */
	static Activity settings(FragmentManageActivity main) throws InterruptedException {
		view(main, "layout_mine").performClick();
		StartApp.settle(10);
		return tap(main, "rl_setting");
	}

	@Test
	public void anAddressIsBoundAndActivatedByItsMail() throws Exception {
		cloud.addAccount("walter1", "secret12", "", false);
		FragmentManageActivity main = (FragmentManageActivity) signIn(StartApp.launch(), "walter1", "secret12");
		Activity bind = tap(settings(main), "email_viewgroup");
		// The bind screen opens with the notice that no address is bound.
		assertEquals("No e-mail address is bound to this account", shownMessage(bind));
		StartApp.type(bind, "edit_nick", "walter@example.com");
		tap(bind, "bind_email");
		assertEquals("A mail has been sent, please check your mailbox", shownMessage(bind));
		assertEquals("walter@example.com", cloud.mailsSent.get(cloud.mailsSent.size() - 1).to);

		cloud.openActivationLink("walter@example.com");
		// Reopened after activation, the screen shows the bound address and hides the bind button.
		Activity again = StartApp.start(new Intent(main, McldActivityBindEmail.class));
		assertEquals("walter@example.com", text(again, "edit_nick"));
		assertEquals(View.GONE, view(again, "bind_email").getVisibility());
	}

	@Test
	public void anAccountNamedByAnAddressShowsTheActivationScreenUntilItsLinkIsOpened() throws Exception {
		// A user name that is an e-mail address makes sign-in open the activation screen instead
		// of the main one.
		Activity signIn = confirm(signUp(tap(StartApp.launch(), "text_sign_up"), "ann@example.com", "secret12", "secret12"));
		Activity result = tap(signIn, "btn_sign_in");
		assertTrue(result instanceof McldActivityMailActivtate);
		assertEquals("ann@example.com", text(result, "edittext_user"));
		// Checking before the link is opened keeps the screen with its notice; after the link, the
		// same tap finishes it.
		assertSame(result, tap(result, "button_mailresult"));
		assertEquals("Account not activated", shownMessage(result));

		cloud.openActivationLink("ann@example.com");
		assertTrue(tap(result, "button_mailresult").isFinishing());
		assertTrue(tap(signIn, "btn_sign_in") instanceof FragmentManageActivity);
	}

	@Test
	public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
		Activity change = tap(settings(signedIn()), "user_admin_viewgroup");
		passwords(change, "wrongpass", "newpass12");
		assertSame(change, tap(change, "button_apply"));
		assertEquals("Wrong password", shownMessage(change));

		// Only the old password is typed again; the new one typed earlier stays in its field.
		StartApp.type(change, "pwd", CloudStandIn.PASS);
		tap(change, "button_apply");
		assertTrue(change.isFinishing());
		// The change signs the app out; the new password signs in.
		assertEquals(false, ((McldApp) change.getApplication()).isLogin);
		Activity signIn = StartApp.launch();
		assertSame(signIn, signIn(signIn, CloudStandIn.USER, CloudStandIn.PASS));
		assertTrue(signIn(signIn, CloudStandIn.USER, "newpass12") instanceof FragmentManageActivity);
	}

	@Test
	public void tryItEntersTheTryItAccountAndShowsItsCamera() throws Exception {
		// Signs out through the "mine" tab and the exit confirmation, so that the device tab
		// offers the try-it button.
		FragmentManageActivity main = signedIn();
		view(main, "layout_mine").performClick();
		StartApp.settle(10);
		view(main, "layout_exit").performClick();
		confirm(main);
		view(main, "layout_device").performClick();
		StartApp.settle(50);
		Activity tryIt = tap(main, "try_btn");
		assertTrue(tryIt instanceof McldActivityTryIt);
		StartApp.settle(100);
		// The pull-to-refresh view holds its grid under android.R.id.list.
		GridView grid = (GridView) view(tryIt, "pull_refresh_grid").findViewById(android.R.id.list);
		assertEquals(1, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Front door", ((TextView) view(first, "textview_info")).getText().toString());
	}

	/** Opens the link as Android would: the activity that its data leads to. */
	static Activity open(String uri) throws InterruptedException {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Resolving within the app's package and then naming the first matching activity mirrors
		// how Android routes the link; get(0) throws when no activity matches it.
		link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		link.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(link, 0).get(0).activityInfo.name);
		return StartApp.start(link);
	}

	@Test
	public void aCamerasLinkSignsInWithItsSerialNumberAndShowsThatCamera() throws Exception {
		// StartApp.follow steps from the link screen to sign-in, which signs in by itself, and
		// then on to the main screen.
		Activity signIn = StartApp.follow(open("fenletro://open?m=pv&u=1jfiegbqa0005&pass=cam5pass&save=0"));
		Activity main = StartApp.follow(signIn);
		assertTrue(main instanceof FragmentManageActivity);
		assertTrue(((McldApp) main.getApplication()).isLoginBySerial);
		// The serial number names the user, and no account is remembered for it.
		assertEquals("1jfiegbqa0005", ((McldApp) main.getApplication()).userName);
		assertEquals("", ((McldApp) main.getApplication()).GetParam(McldApp.PARAM_KEY_SIGN_USER1));
		GridView grid = deviceList(main, 1);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Back yard", text(grid.getAdapter().getView(0, null, grid), "textview_info"));

		// A wrong camera password ends on sign-in, with the refusal shown.
		Activity refused = StartApp.follow(open("fenletro://open?m=pv&u=1jfiegbqa0005&pass=wrong&save=0"));
		assertTrue(refused instanceof McldActivitySignIn);
		assertEquals("Wrong password", shownMessage(refused));
	}

	@Test
	public void aLinkOpensSignInWithItsAccountAndSettings() throws Exception {
		Activity link = open("fenletro://open?m=pc&u=demo&pass=demo1234&settings.nick=1");
		Activity signIn = StartApp.follow(link);
		assertTrue(signIn instanceof McldActivitySignIn);
		assertEquals(CloudStandIn.USER, text(signIn, "user_edittext"));
		// The link's settings.nick parameter is stored as disableSettingsNick.
		assertEquals("1", ((McldApp) signIn.getApplication()).settings.disableSettingsNick);
		assertTrue(tap(signIn, "btn_sign_in") instanceof FragmentManageActivity);

		// A link whose user is not a camera number closes the link screen.
		assertTrue(open("fenletro://open?m=pv&u=notacamera&pass=x").isFinishing());
	}
}
