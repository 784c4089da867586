package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.shownMessage;
import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.tap;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.utils.FileUtils;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live view: playing, snapshot and local recording, pan and tilt, cruise, quick settings, talk. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest extends Screens {

	@org.junit.Before
	public void engine() {
		engineTakesTheKey();
	}

	/** Signs in and taps the first camera of the device list ("Front door"). */
	static Activity liveView(CloudStandIn cloud, boolean online) throws InterruptedException {
		Activity main = signedIn();
		GridView grid = Screens.deviceList(main);
		// Set after the list has loaded but before the tap, so the list still shows the camera
		// while the play screen meets the new state.
		cloud.devices.get("1jfiegbqa0001").online = online;
		Activity play = item(main, grid, 0);
		assertTrue(play instanceof McldActivityPlay);
		StartApp.layout(play);
		return play;
	}

	@Test
	public void aCamerasLiveViewPlaysAndShowsItsSpeed() throws Exception {
		Activity play = liveView(cloud, true);
		assertEquals("Front door", text(play, "txt_devname"));
		// The real 1.5 s sleep lets at least one once-a-second update happen. The pattern needs a
		// positive whole number with no leading zero followed by "KB", so "0KB" fails.
		Thread.sleep(1500);
		StartApp.settle(20);
		// The stream's speed shows once a second while it plays.
		assertTrue(text(play, "text_downloadspeed"), text(play, "text_downloadspeed").matches("[1-9]\\d*KB"));
	}

	@Test
	public void aCameraThatWentOfflineShowsWhyItDoesNotPlay() throws Exception {
		Activity play = liveView(cloud, false);
		assertEquals("Offline", shownMessage(play));
		// An offline camera leaves the speed text empty.
		assertEquals("", text(play, "text_downloadspeed"));
	}

	@Test
	public void aSnapshotOpensAndARecordingIsSavedAsAFile() throws Exception {
		Activity play = liveView(cloud, true);
		Activity snapshot = tap(play, "imageview_snapshot");
		assertTrue(snapshot instanceof McldActivitySnapshot);
		StartApp.settle(100);
		assertTrue(((android.widget.ImageView) view(snapshot, "snopshot")).getDrawable() != null);

		CheckBox record = (CheckBox) view(play, "checkbox_record");
		// Two clicks 300 ms apart start and stop a recording; exactly one non-empty .mp4 with the
		// "LocalVideop2_" prefix must then be in the LOCAL_VIDEO folder.
		record.performClick();
		Thread.sleep(300);
		record.performClick();
		McldApp app = (McldApp) play.getApplication();
		File folder = new File(FileUtils.getInstance(play, play.getFilesDir().getPath()).getStorageDirectory(app.LOCAL_VIDEO));
		File[] videos = folder.listFiles((dir, name) -> name.startsWith("LocalVideop2_") && name.endsWith(".mp4"));
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);
	}

	@Test
	public void aPressOnTheCamerasButtonWhilePlayingOpensItsPicture() throws Exception {
		Activity play = liveView(cloud, true);
		// The app's services are started before the press so that they can receive it.
		StartApp.runServices();
		StartApp.settle(50);
		cloud.click("1jfiegbqa0001", 5000);
		// The picture opens three seconds after the press.
		Activity click = null;
		// Polls up to 60 times at 100 ms, about six seconds, which covers the three-second delay.
		for (int wait = 0; wait < 60 && !(click instanceof McldActivityClickSnapshot); wait++) {
			Thread.sleep(100);
			click = StartApp.follow(play);
		}
		assertTrue(click instanceof McldActivityClickSnapshot);
		StartApp.layout(click);
		StartApp.settle(100);
		assertTrue(((android.widget.ImageView) view(click, "snopshot0")).getDrawable() != null);
	}

	@Test
	public void aSwipeTurnsTheCameraAndACruisePointKeepsWhereItPoints() throws Exception {
		Activity play = liveView(cloud, true);
		View surface = view(play, "linearlayout_total");
		long now = SystemClock.uptimeMillis();
		// A swipe from x 600 to x 100 at the same y within 100 ms; afterwards panX must have moved
		// above 0 while tiltY stays 0.
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 600, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		StartApp.settle(50);
		CloudStandIn.Device camera = cloud.devices.get("1jfiegbqa0001");
		assertTrue(camera.panX > 0);
		assertEquals(0, camera.tiltY);

		// A free cruise point keeps where the camera now points.
		View popup = view(dayNight(play).getRootView(), "button_point_1");
		popup.performClick();
		StartApp.settle(50);
		// The cruise points are stored under the key "curise"; point 1 must hold the camera's
		// current panX as its x.
		assertTrue(camera.settings.get("curise").toString(),
				camera.settings.get("curise").toString().contains("\"index\":1,\"x\":" + camera.panX));
	}

	static android.widget.RadioGroup dayNight(Activity play) throws InterruptedException {
		view(play, "imageview_setting").performClick();
		StartApp.settle(50);
		// The popup is the application's latest popup window, which is the one the settings button
		// just opened.
		View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		return (android.widget.RadioGroup) view(popup, "radiogroup_day_night");
	}

	@Test
	public void nightModeSetOnThePlayScreenIsReadBackByAFreshOne() throws Exception {
		Activity play = liveView(cloud, true);
		android.widget.RadioGroup modes = dayNight(play);
		view(modes, "radio_night").performClick();
		StartApp.settle(50);
		// The first screen is finished, and a new McldActivityPlay for the same serial must show
		// night as checked.
		play.finish();
		android.widget.RadioGroup again = dayNight(StartApp.start(new android.content.Intent(play, McldActivityPlay.class)
				.putExtra("SerialNumber", "1jfiegbqa0001")));
		assertEquals(view(again, "radio_night").getId(), again.getCheckedRadioButtonId());
	}

	@Test
	public void talkOpensAStreamToTheCameraAndTheSpeakerIsRemembered() throws Exception {
		Activity play = liveView(cloud, true);
		view(play, "checkbox_micphone").performClick();
		StartApp.later(1500);
		// Exactly one talk stream must reach the camera after the 1500 ms given by StartApp.later.
		assertEquals(1, cloud.devices.get("1jfiegbqa0001").talks);
		CheckBox speaker = (CheckBox) view(play, "checkbox_speaker");
		// The state before the click is kept, so the app's "speaker" parameter must equal its
		// negation afterwards.
		boolean on = speaker.isChecked();
		speaker.performClick();
		assertEquals(!on, ((McldApp) play.getApplication()).GetParam("speaker"));
	}
}
