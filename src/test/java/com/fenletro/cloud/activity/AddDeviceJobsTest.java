/*
 * Runs the add-camera wizards through their screens for a signed-in user and the cloud's cameras.
 * Each step is reached by tap, and each result is checked both on screen and in the cloud's device
 * and account records. QR scanning feeds a drawn code to ZXingView as a camera preview frame. The
 * Wi-Fi steps capture the broadcast through ShadowMEncrypt and hand it to the cloud, whose camera
 * then joins the network and comes online.
 */
package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.shownMessage;
import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.tap;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.ShadowMEncrypt;
import com.fenletro.standin.StartApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** Adding a camera: by its number, by its QR code, an offline one through Wi-Fi configuration. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest extends Screens {

	/** The main screen's add button, then "Enter the device ID". */
	static Activity addBySerialNumber() throws InterruptedException {
		Activity main = signedIn();
		StartApp.settle(50);
		Activity capture = tap(main, "title_add_layout");
		assertTrue(capture instanceof McldActivityCapture);
		return tap(capture, "button_manual");
	}

	/**
	 * Types the number and the password, taps next, and returns the screen that follows.
	 */
	static Activity next(Activity screen, String sn, String pass) throws InterruptedException {
		StartApp.type(screen, "edittext_sn", sn);
		StartApp.type(screen, "edittext_pass", pass);
		return tap(screen, "button_next");
	}

	/**
	 * After settling, the grid inside the pull-to-refresh view gives the number of cameras listed.
	 */
	static int devicesShown(Activity main) throws InterruptedException {
		StartApp.settle(100);
		GridView grid = (GridView) view(main, "pull_refresh_grid").findViewById(android.R.id.list);
		return grid.getAdapter().getCount();
	}

	@Test
	public void theWaitingCameraIsAddedByItsNumberAndPassword() throws Exception {
		Activity addSn = addBySerialNumber();
		// The password is asked for once the camera refuses the empty one.
		assertSame(addSn, next(addSn, "1jfiegbqa0003", ""));
		// The password field appears only after the empty password is refused.
		assertEquals(View.VISIBLE, view(addSn, "password_layout").getVisibility());
		Activity configWifi = next(addSn, "1jfiegbqa0003", "cam3pass");
		assertTrue(configWifi instanceof McldActivityWizardConfigWifi);
		Activity finish = tap(configWifi, "button_skip");
		assertEquals("1. Camera added", text(finish, "textview_action_1"));
		Activity main = tap(finish, "button_ok");
		// Four cameras plus the new one.
		assertEquals(5, devicesShown(main));
	}

	@Test
	public void aCameraWhosePasswordChangedAsksForTheNewOneWhichLetsItPlayAgain() throws Exception {
		// Its password was changed at the camera.
		cloud.devices.get("1jfiegbqa0001").pass = CloudStandIn.md5("changed12");
		Activity main = signedIn();
		GridView grid = Screens.deviceList(main);
		// Tapping the first camera, whose stored password no longer matches, asks for the new one.
		Activity pass = item(main, grid, 0);
		assertTrue(pass instanceof McldActivityWizardAddDevPass);
		StartApp.type(pass, "edittext_pass", "changed12");
		tap(pass, "button_add");
		((com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView) view(main, "pull_refresh_grid")).setRefreshing();
		StartApp.settle(100);
		assertTrue(item(main, grid, 0) instanceof McldActivityPlay);
	}

	@Test
	public void addingRefusesAnEmptyNumberAWrongPasswordAndKeepsAnAddedCameraOnce() throws Exception {
		Activity addSn = addBySerialNumber();
		next(addSn, "", "");
		assertEquals("Please enter the device ID", shownMessage(addSn));
		next(addSn, "1jfiegbqa0003", "");
		// A wrong password keeps the screen open, with a notice.
		assertSame(addSn, next(addSn, "1jfiegbqa0003", "wrongpass"));
		assertEquals("Wrong password", shownMessage(addSn));
		next(addSn, "1jfiegbqa0001", "cam1pass");
		// Adding a camera that the account already has leaves it with four devices, not five.
		assertEquals(4, cloud.accounts.get(CloudStandIn.USER).devices.size());
	}

	@Test
	public void scanningTheCamerasQrCodeFillsInItsNumberAndPassword() throws Exception {
		Activity main = signedIn();
		StartApp.settle(50);
		Activity capture = tap(main, "title_add_layout");
		// The phone's camera looks at the code on the camera's label.
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code fills a matrix exactly the size of the preview, so it covers the whole frame.
		BitMatrix code = new QRCodeWriter().encode("ID:1jfiegbqa0003 password:cam3pass", BarcodeFormat.QR_CODE,
				size.width, size.height);
		// A 4:2:0 preview frame is width*height luma bytes plus half as many again for chroma; at
		// 640x480 that is 307200 and 460800 in all. Only the luma plane is drawn, with dark
		// modules as 0 and light ones as 255, and the chroma bytes stay zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		((ZXingView) view(capture, "zxingview")).onPreviewFrame(frame, camera);
		// The decoded text leads to the add screen with the number filled in.
		Activity addSn = StartApp.follow(capture);
		assertEquals("1jfiegbqa0003", text(addSn, "edittext_sn"));
		// The password comes from the code, so next goes straight to Wi-Fi configuration and the
		// camera is added to the account.
		assertTrue(tap(addSn, "button_next") instanceof McldActivityWizardConfigWifi);
		assertTrue(cloud.accounts.get(CloudStandIn.USER).devices.contains("1jfiegbqa0003"));
	}

	@Test
	public void anOfflineCameraJoinsTheWifiAndGetsANewPassword() throws Exception {
		// The phone is on the home Wi-Fi.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity, the SSID and the DHCP gateway are set so that the wizard finds a connected
		// Wi-Fi network.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo home = ShadowWifiInfo.newInstance();
		shadowOf(home).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(home);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		// This camera is offline, so its number leads to the network connection screen instead of
		// the password.
		Activity connect = next(addBySerialNumber(), "1jfiegbqa0004", "");
		assertTrue(connect instanceof McldActivityConnectNetwork);
		Activity wifiPass = tap(connect, "select_wifi_cfg");
		StartApp.type(wifiPass, "edittext_ssid", "HomeNet");
		StartApp.type(wifiPass, "edittext_pass", "homepass1");
		Activity prepare = tap(wifiPass, "button_next");
		Activity wifiCfg = tap(prepare, "button_next");
		assertTrue(wifiCfg instanceof McldActivityWifiCfg);

		// The camera hears the settings that the phone sends out, joins the network, comes online.
		assertNotNull(ShadowMEncrypt.wifiBroadcast);
		cloud.hearWifi(ShadowMEncrypt.wifiBroadcast);
		// After 3000 ms of app time, the wizard has seen the camera come online.
		StartApp.later(3000);
		assertEquals(View.VISIBLE, view(wifiCfg, "success_layout").getVisibility());
		Activity addSn = tap(wifiCfg, "wifi_cfg_btn");
		// The camera's current password leads on to the step that changes it.
		StartApp.type(addSn, "edittext_pass", "admin");
		Activity changePass = tap(addSn, "button_next");
		assertTrue(changePass instanceof McldActivityWizardChangePass);
		StartApp.type(changePass, "edittext_newpass", "porch123");
		StartApp.type(changePass, "edittext_newpass_again", "porch123");
		Activity finish = tap(changePass, "button_apply");
		assertTrue(finish instanceof McldActivityWizardFinish);
		assertEquals("2. Password changed", text(finish, "textview_action_2"));
		// The cloud keeps the camera's password as an md5 hash.
		assertEquals(CloudStandIn.md5("porch123"), cloud.devices.get("1jfiegbqa0004").pass);
	}

	@Test
	public void aWifiIsPickedFromTheCamerasListAndJoined() throws Exception {
		Activity configWifi = next(addBySerialNumber(), "1jfiegbqa0003", "");
		configWifi = next(configWifi, "1jfiegbqa0003", "cam3pass");
		Activity list = tap(configWifi, "imageView_ssid");
		StartApp.settle(50);
		ListView networks = (ListView) view(list, "wifi_list");
		// The camera reports two networks.
		assertEquals(2, networks.getAdapter().getCount());
		// Picking the first network fills the SSID field on the configuration screen.
		pick(configWifi, list, 0);
		assertEquals("HomeNet", text(configWifi, "edittext_ssid"));
		StartApp.type(configWifi, "edittext_pass", "homepass1");
		view(configWifi, "button_apply").performClick();
		// After 6000 ms of app time the configuration is done and moves on to its finish screen.
		StartApp.later(6000);
		Activity finish = StartApp.follow(configWifi);
		// substring(3) drops the step's three-character number prefix, like the "1. " on the first
		// step.
		assertEquals("Wi-Fi setup", text(finish, "textview_action_3").substring(3));
	}

	@Test
	public void theResetWizardExplainsTheResetAndCloses() throws Exception {
		Activity addSn = addBySerialNumber();
		next(addSn, "1jfiegbqa0003", "");
		// The forgot-password link is used once the empty password has been refused.
		Activity reset = tap(addSn, "forgot_password");
		assertTrue(reset instanceof McldActivityResetWizard);
		assertEquals("Reset the camera", text(reset, "title_text"));
		assertTrue(tap(reset, "button_close").isFinishing());
	}
}
