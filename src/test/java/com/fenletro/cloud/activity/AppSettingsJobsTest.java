/*
 * Tests the screens reached from the "mine" tab and from the main screen: the app options and what
 * they keep, the developer options behind a password, web pages with their script bridges, the
 * crash report sent from troubleshooting, orders and the update offer. Each test signs in through
 * the Screens helpers mine and signedIn, then works the screens through views found by name. Web
 * pages are checked through Robolectric's WebView shadow. The last loaded URL shows what the app
 * sent to the page, and bridge methods are called by reflection through call, as the page's script
 * would call them. Some tests first give the app something to answer, such as a second cloud, a
 * media provider or an app version offer.
 */
package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.shownMessage;
import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;
import com.fenletro.util.MResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The app's options, developer options, ringtone, help and web pages, orders and app update. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobsTest extends Screens {

	@Test
	public void theNotificationSwitchesAreKeptAtTheNextStart() throws Exception {
		Activity options = mine("rl_setting");
		assertTrue(options instanceof McldActivityOption);
		SwitcherButton sound = (SwitcherButton) view(options, "switcherButtonSound");
		// The switch is flipped from whatever it was, so the test does not depend on the default.
		boolean was = sound.isChecked();
		sound.setChecked(!was);
		// mine opens the options as a new screen, so the value must have been saved, not just held
		// in the view.
		Activity again = mine("rl_setting");
		assertEquals(!was, ((SwitcherButton) view(again, "switcherButtonSound")).isChecked());
	}

	@Test
	public void aRingtoneIsPickedAndKept() throws Exception {
		Activity options = mine("rl_setting");
		Activity tones = tap(options, "notify_ringtone");
		assertTrue(tones instanceof McldActivityRingtone);
		ListView list = (ListView) view(tones, "list_ringtone");
		// Seven ringtones are offered.
		assertEquals(7, list.getAdapter().getCount());
		// Choosing position 3 makes the options show "3" as the chosen ringtone.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals("3", text(mine("rl_setting"), "ringtone_choose"));
	}

	/** Three long presses on the version row open the password check of the developer options. */
	static Activity developerOptions(Activity options, String password) throws InterruptedException {
		View version = view(options, "ipc_version_viewgroup");
		for (int i = 0; i < 3; i++) {
			version.performLongClick();
		}
		// The third press starts the check screen, and follow returns that started screen.
		Activity check = StartApp.follow(options);
		assertTrue(check instanceof McldActivityDevelopOptionPwdValidate);
		StartApp.type(check, "pass_edittext", password);
		// tap returns whatever screen follows confirm: the check itself for a wrong password, or
		// the developer options for the right one.
		return tap(check, "btn_confirm");
	}

	@Test
	public void theDeveloperOptionsNeedThePasswordAndTheirServersAreUsedAtTheNextSignIn() throws Exception {
		Activity refused = developerOptions(mine("rl_setting"), "wrong1");
		// A wrong password keeps the check open and shows "Wrong password".
		assertTrue(refused instanceof McldActivityDevelopOptionPwdValidate);
		assertEquals("Wrong password", shownMessage(refused));

		// The account's password opens the options.
		Activity develop = developerOptions(mine("rl_setting"), CloudStandIn.PASS);
		assertTrue(develop instanceof McldActivityDevelopOption);
		// A second cloud is started so the test can see which server the next sign-in reaches.
		CloudStandIn other = CloudStandIn.start();
		try {
			StartApp.type(develop, "textview_portal_address", other.url());
			StartApp.type(develop, "textview_signal_server", other.url());
			view(develop, "button_apply").performClick();
			// Applying alone opens no session on the new servers.
			assertEquals(0, other.sessionCount());
			signedIn();
			// The sign-in after apply is the first to reach them.
			assertTrue(other.sessionCount() > 0);
		} finally {
			// Stopped in finally so that a failed assertion does not leave the second cloud
			// running.
			other.stop();
		}
	}

	@Test
	public void inWebModeTheAddButtonOpensTheWebAddPage() throws Exception {
		// Signed in without "keeplogin", the developer options still know the password.
		((McldApp) RuntimeEnvironment.getApplication()).SetParam(McldApp.PARAM_KEY_REMEMBER_ME, false);
		Activity develop = developerOptions(mine("rl_setting"), CloudStandIn.PASS);
		((android.widget.CheckBox) view(develop, "web_mode_checkbox")).setChecked(true);
		view(develop, "button_apply").performClick();
		// The main screen is reached through a fresh sign-in, after web mode was applied.
		Activity main = signedIn();
		StartApp.settle(50);
		Activity web = tap(main, "title_add_layout");
		assertTrue(web instanceof McldActivityWebHybrid);
		assertEquals("Choose device type", text(web, "textview_title"));
		WebView page = (WebView) view(web, "hybrid_webview");
		// The add page is loaded from the app's bundled assets.
		assertEquals("file:///android_asset/add_device_html/add_device_choose_device_type.html", shadowOf(page).getLastLoadedUrl());
		// The page asks for the app's parameters as it loads, and gets them.
		call(shadowOf(page).getJavascriptInterface("McldActivityWebHybrid"), "getUrlJson",
				"file:///android_asset/add_device_html/add_device_choose_device_type.html&loadweb=add_device_choose_device_type");
		StartApp.settle(10);
		// The reply is a javascript: URL that calls index.get_native_param with JSON whose first
		// key is "language".
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:index.get_native_param('{\"language\""));
	}

	@Test
	public void afterTheHomeTabTheNextScreenStillOpens() throws Exception {
		Activity main = signedIn();
		view(main, "layout_home").performClick();
		StartApp.settle(10);
		// A link to another server is not opened where the mall's pages get the payment bridge.
		WebView mall = (WebView) view(main, "webView");
		String index = shadowOf(mall).getLastLoadedUrl();
		// shouldOverrideUrlLoading is called directly. The loaded URL staying the same shows that
		// the link was not loaded into this view.
		shadowOf(mall).getWebViewClient().shouldOverrideUrlLoading(mall, "http://example.com/pay.htm");
		assertEquals(index, shadowOf(mall).getLastLoadedUrl());
		view(main, "layout_mine").performClick();
		StartApp.settle(10);
		// The help row must still open the FAQ after the home tab was shown.
		assertTrue(tap(main, "layout_help") instanceof McldActivityFaq);
	}

	@Test
	public void theHelpAndTroubleshootingScreensOpen() throws Exception {
		Activity faq = mine("layout_help");
		assertTrue(faq instanceof McldActivityFaq);
		// The FAQ page is faq.htm on the cloud's own server.
		assertEquals(cloud.url() + "/faq.htm", shadowOf((WebView) view(faq, "webView")).getLastLoadedUrl());
		Activity trouble = mine("layout_trouble_shooting");
		assertTrue(trouble instanceof McldActivityTroubleShooting);
		assertEquals(View.VISIBLE, view(trouble, "button_submit").getVisibility());
	}

	@Test
	public void aCrashOnAThreadLeavesTheReportThatTroubleshootingSends() throws Exception {
		Activity trouble = mine("layout_trouble_shooting");
		// The thread throws with no handler of its own, so the exception reaches the default
		// uncaught-exception handler, which must write the report.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		// Reports land in "Cloud Camera_Crash" on external storage. Exactly one is expected, so no
		// other crash in this run may have written there.
		java.io.File[] reports = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Cloud Camera_Crash").listFiles();
		assertEquals(1, reports.length);
		assertTrue(new String(java.nio.file.Files.readAllBytes(reports[0].toPath())).contains("IllegalStateException: boom"));
		// The report goes to the log server that the code names, which is not reachable here.
		view(trouble, "button_submit").performClick();
		// The submission answers asynchronously, so this polls up to 100 rounds of settle(10)
		// until a message is shown.
		for (int wait = 0; wait < 100 && shownMessage(trouble) == null; wait++) {
			StartApp.settle(10);
		}
		assertEquals(MResource.getStringValueByName(trouble, "mcs_feedback_submit_success"), shownMessage(trouble));
	}

	@Test
	public void theFeedbackPageGetsItsServerAndItsSubmissionIsShown() throws Exception {
		Activity feedback = mine("layout_feedback");
		assertTrue(feedback instanceof McldActivityUserFeedback);
		WebView page = (WebView) view(feedback, "feedback_webview");
		assertEquals("file:///android_asset/add_device_html/user_feedback.html", shadowOf(page).getLastLoadedUrl());
		Object bridge = shadowOf(page).getJavascriptInterface("McldActivityUserFeedback");
		// As the page does when it loads, then when its form is sent.
		call(bridge, "getUrlJson", "file:///android_asset/add_device_html/user_feedback.html&loadweb=class_user_feedback");
		StartApp.settle(10);
		// This page's parameters begin with {language: and no quotes around the key, unlike those
		// of the add page.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:index.get_native_param('{language:"));
		// A photo picked from the gallery reaches the page as one line of script.
		java.io.File photo = new java.io.File(feedback.getCacheDir(), "photo.png");
		// A 64 by 48 PNG is written to the cache for the provider to point at.
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The provider answers any MediaStore query with one row: the photo's path, in whatever
		// column was asked for.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor rows = new MatrixCursor(projection);
				rows.addRow(new Object[] { photo.getPath() });
				return rows;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// accessPhoto takes no argument, so call, which always passes one text, cannot be used
		// here.
		java.lang.reflect.Method access = bridge.getClass().getMethod("accessPhoto");
		access.setAccessible(true);
		access.invoke(bridge);
		// The gallery's answer is delivered by hand: the intent the bridge started, RESULT_OK, and
		// an image URI with id 1, which the provider resolves to the photo.
		shadowOf(feedback).receiveResult(shadowOf(feedback).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		String script = shadowOf(page).getLastLoadedUrl();
		// The script passes the photo's path first, then the image as a data: URI.
		assertTrue(script, script.startsWith("javascript:index.feedback_image_get_from_android('" + photo.getPath() + "','data:"));
		// Any line break in the encoded image would fail this check.
		assertFalse(script.contains("\n"));
		// submitResult turns "success" and "fail" into two different messages.
		call(bridge, "submitResult", "success");
		StartApp.settle(10);
		assertEquals("Thank you, the feedback was sent", shownMessage(feedback));
		call(bridge, "submitResult", "fail");
		StartApp.settle(10);
		assertEquals("The feedback was not sent", shownMessage(feedback));
	}

	@Test
	public void anOrderPaidWithAlipayComesBackUnpaid() throws Exception {
		Activity orders = mine("layout_my_order");
		assertTrue(orders instanceof McldActivityMyOrder);
		WebView page = (WebView) view(orders, "my_order_webview");
		// A link to another server is not opened where the pages get the payment bridge; one to the order pages is.
		String order = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.com/pay.htm");
		assertEquals(order, shadowOf(page).getLastLoadedUrl());
		// A link that only swaps my_order for order_detail stays on the order pages' server, so it
		// is loaded.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, order.replace("my_order", "order_detail"));
		assertEquals(order.replace("my_order", "order_detail"), shadowOf(page).getLastLoadedUrl());
		// The order's trade number and fee go to Alipay. Its answer comes back to the page as
		// script.
		call(shadowOf(page).getJavascriptInterface("JsCallAndroid"), "getOrderParamForAliPay", "out_trade_no=1&total_fee=9.90");
		// This polls up to 50 rounds until a javascript:product URL is loaded.
		for (int wait = 0; wait < 50 && !shadowOf(page).getLastLoadedUrl().startsWith("javascript:product"); wait++) {
			StartApp.settle(10);
		}
		// 6001: the payment was not made.
		assertEquals("javascript:product.get_alipay_mark('6001')", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aNewerAppVersionIsOfferedWithItsNotes() throws Exception {
		// The offer is version 1.1 with two notes.
		cloud.offerApp("1.1", "Faster start", "Longer battery life");
		Activity main = signedIn();
		// The update offer appears once the device list is shown.
		Screens.deviceList(main);
		android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		View dialog = offer.getWindow().getDecorView();
		assertEquals("1.1", text(dialog, "version"));
		ListView notes = (ListView) view(dialog, "update_msg");
		assertEquals(2, notes.getAdapter().getCount());
		// Notes are numbered from 1, so the second one starts with "2. ".
		assertEquals("2. Longer battery life", text(notes.getAdapter().getView(1, null, notes), "item"));
		// Download: the package arrives with its progress, and the phone is asked to install it.
		view(dialog, "download_btn").performClick();
		// This advances time 200 at a time, at most 50 times, until the dialog closes when the
		// download ends.
		for (int wait = 0; wait < 50 && offer.isShowing(); wait++) {
			StartApp.later(200);
		}
		android.content.Intent install = shadowOf(main).getNextStartedActivity();
		// The install is asked for by the package archive MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved package must hold all 4096 bytes.
		assertEquals(4096, new java.io.File(install.getData().getPath()).length());
	}

	/** Calls the bridge method name with one text, as the page's script does. */
	static void call(Object bridge, String name, String argument) throws Exception {
		// getMethod finds only public methods. setAccessible is still needed to invoke one when
		// the class that declares it is not public.
		java.lang.reflect.Method method = bridge.getClass().getMethod(name, String.class);
		method.setAccessible(true);
		method.invoke(bridge, argument);
	}
}
