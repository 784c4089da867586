/*
 * Robolectric tests for recordings. They open the Back yard camera's or a recorder box camera's
 * recording list from the device list, pick a day in the calendar popup, play and download a clip,
 * and filter events and pictures. The lists come from ccm_box_get answers built from each device's
 * recordings arrays. Some checks read the activity's private grid adapter by reflection to see
 * start times. Tests change recordings before signing in so the first requests already see them,
 * and the helpers chain messages(), recordings() and play(), each asserting which activity opened.
 */
package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.text;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.standin.CloudStandIn;
import com.fenletro.standin.StartApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** A camera's recordings by day, the calendar, and playing a recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobsTest extends Screens {

	@org.junit.Before
	public void engine() {
		engineTakesTheKey();
	}

	/** A long press on the camera at position in the device list, then "Messages". */
	static Activity messages(int position) throws InterruptedException {
		Activity main = signedIn();
		GridView grid = Screens.deviceList(main);
		// The long press passes position as both position and id. The dialog it raises is taken as
		// the latest dialog, and its item at index 1 is opened.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(position, null, grid), position, position);
		ListView items = DeviceSettingsJobsTest.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		Activity messages = item(main, items, 1);
		StartApp.settle(100);
		return messages;
	}

	/** The recordings of "Back yard", which records to its card. */
	static Activity recordings() throws InterruptedException {
		// Position 2 is Back yard, whose spv is "1". The assertion pins that this camera opens
		// McldActivityBoxVideo.
		Activity videos = messages(2);
		assertTrue(videos instanceof McldActivityBoxVideo);
		return videos;
	}

	/** The play screen of "Back yard"'s first recording; the first row holds the day's header. */
	static Activity play() throws InterruptedException {
		Activity videos = recordings();
		// The check of the duration in download() shows that this item is the fifteen-second clip.
		Activity play = item(videos, (GridView) view(videos, "group_gridview"), 3);
		assertTrue(play instanceof McldActivityBoxVideoPlay);
		return play;
	}

	/** When each listed recording (video) or picture (not video) begins. */
	static List<Long> startTimes(Activity videos, boolean video) {
		List<Long> starts = new ArrayList<Long>();
		// The adapter and its hasHeaderIdList are reached by reflection, so renaming either field
		// breaks these checks. Entries keep the adapter's order.
		for (GridItem item : ((BoxVideoStickyGridAdapter) ReflectionHelpers.getField(videos, "mBoxVideoStickyGridAdapter")).hasHeaderIdList) {
			if (item.getMcld_cls_segs().isVideo == video) {
				starts.add(item.getMcld_cls_segs().start_time);
			}
		}
		return starts;
	}

	static ListAdapter shown(Activity videos) {
		return ((GridView) view(videos, "group_gridview")).getAdapter();
	}

	@Test
	public void theRecordingsOfTheLatestDayShowWithTheirPictures() throws Exception {
		Activity videos = recordings();
		assertEquals(View.GONE, view(videos, "empty_history_layout").getVisibility());
		ListAdapter listed = (ListAdapter) ReflectionHelpers.getField(videos, "mBoxVideoStickyGridAdapter");
		// Polls up to 50 times for three items, then settles once more so a late duplicate load
		// would push the count above three.
		for (int wait = 0; wait < 50 && listed.getCount() < 3; wait++) {
			StartApp.settle(10);
		}
		StartApp.settle(20);
		// Its two clips of the day and the alarm's picture, each listed once.
		assertEquals(3, listed.getCount());
	}

	@Test
	public void anotherDayIsPickedInTheCalendar() throws Exception {
		Activity videos = recordings();
		view(videos, "button_calendar").performClick();
		StartApp.settle(20);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Three days back is the oldest day with recordings (dayAt 1 to 3). When that day falls in
		// the previous month, the left arrow must be pressed first.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			view(popup, "calendarLeft").performClick();
		}
		View calendar = view(popup, "calendar");
		// A 700 by 700 calendar gives seven 100-pixel columns. The touch below assumes 100-pixel
		// rows, with the dates starting one row down.
		calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		calendar.layout(0, 0, 700, 700);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index from the month's start: for a month whose first is a Wednesday (DAY_OF_WEEK
		// 4) and day 10, 4 - 1 + 9 = 12, so column 5 and row 1, touched at x 550, y 250.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		float x = (cell % 7 + 0.5f) * 100, y = (cell / 7 + 1.5f) * 100;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make one tap on that cell.
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		StartApp.settle(100);
		assertEquals(View.GONE, view(videos, "empty_history_layout").getVisibility());
		assertTrue(shown(videos).getCount() >= 1);
	}

	@Test
	public void aRecordingPlaysAndShowsItsProgress() throws Exception {
		Activity play = play();
		view(play, "startplay").performClick();
		// The real sleep lets background threads run before the screen's times, speed and progress
		// are read.
		Thread.sleep(1500);
		StartApp.later(1000);
		// The recording's times, and the stream's speed while it plays.
		assertTrue(text(play, "text_endtime").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(text(play, "text_downloadspeed"), text(play, "text_downloadspeed").matches("[1-9]\\d*KB"));
		// Two or three seconds into a clip of fifteen.
		android.widget.SeekBar bar = (android.widget.SeekBar) view(play, "seekbar_playprogress");
		// A third of the bar is five of the fifteen seconds, so the playhead must lie between the
		// start and 5 s.
		assertTrue(bar.getProgress() + " of " + bar.getMax(), bar.getProgress() > 0 && bar.getProgress() < bar.getMax() / 3);
	}

	@Test
	public void aRecordingIsDownloadedToAFile() throws Exception {
		download();
	}

	/** Downloads the first recording of "Back yard" from its play screen. */
	static void download() throws Exception {
		Activity play = play();
		// 15000 ms is the latest day's 10:00 clip, from start + 3600000 to start + 3615000.
		assertEquals("15000", play.getIntent().getStringExtra("duration"));
		view(play, "download").performClick();
		// The phone is not on Wi-Fi: skip its settings and download anyway.
		Screens.answer(play, "cancel_button");
		assertEquals(View.VISIBLE, view(play, "roundProgressBar2").getVisibility());
		// Polls for up to 30 real seconds until the done status shows.
		for (int wait = 0; wait < 30 && view(play, "download_statuss").getVisibility() != View.VISIBLE; wait++) {
			Thread.sleep(1000);
			StartApp.settle(5);
		}
		assertEquals(View.VISIBLE, view(play, "download_statuss").getVisibility());
		// localDirectPath is private and read by reflection. The file's src is the ccm_replay url:
		// the server url with http turned to rtdp, then /replay/, the serial, the token and the
		// sid.
		File file = new File((String) ReflectionHelpers.getField(play, "localDirectPath"));
		// The recording's source, as the engine wrote it.
		assertTrue(new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(file.toPath()))).getString("src").contains("/replay/1jfiegbqa0005/"));
	}

	@Test
	public void theRecorderBoxShowsItsCamerasAndTheirRecordings() throws Exception {
		// A recording of the latest day at 06:25, added after that day's alarm clip at 11:00.
		List<long[]> recorded = cloud.devices.get("1jfiegbqa0007").recordings;
		// recorded.get(0)[2] is 11:00 of the latest day, from dayAt(1, 11). Minus 16,500,000 ms,
		// which is 4 h 35 min, gives 06:25.
		long early = recorded.get(0)[2] - 16500000;
		// Cluster 2, segment 10, ten minutes long, flag 0: a plain clip. It is appended last, so
		// only ccm_box_get's sort by start time puts it first.
		recorded.add(new long[] { 2, 10, early, early + 600000, 0 });
		Activity main = signedIn();
		GridView grid = Screens.deviceList(main);
		Activity box = item(main, grid, 3);
		assertTrue(box instanceof McldActivityBoxInfo);
		StartApp.settle(50);
		GridView cameras = (GridView) view(box, "gridview_ipcs");
		// The box records 0007 and 0008, so its camera grid lists two.
		assertEquals(2, cameras.getAdapter().getCount());
		Activity videos = item(box, cameras, 0);
		assertTrue(videos instanceof McldActivityBoxVideo);
		StartApp.settle(100);
		assertEquals(View.GONE, view(videos, "empty_history_layout").getVisibility());
		assertTrue(shown(videos).getCount() >= 1);
		// The earlier recording keeps its own time.
		assertTrue(startTimes(videos, true).contains(early));
		// Events: the alarm's clip once and its picture, however often row 2 is tapped.
		view(videos, "button_event").performClick();
		StartApp.settle(20);
		assertEquals(View.GONE, view(videos, "empty_history_layout").getVisibility());
		// Events keep only flag-1 clips, and the 06:25 clip has flag 0. The latest day's 11:00
		// clip has flag 1 because 1 % 2 is 1.
		assertFalse(startTimes(videos, true).contains(early));
		// Videos stay at one whatever is tapped. Pictures show after events or All (1) and vanish
		// after Video (0), and the count is checked before each tap, so a repeat that duplicated
		// entries would fail.
		for (String row2 : new String[] { "button_video", "button_f_all", "button_video", "button_f_all" }) {
			assertEquals(1, startTimes(videos, true).size());
			assertEquals(row2.equals("button_video") ? 1 : 0, startTimes(videos, false).size());
			view(videos, row2).performClick();
			StartApp.settle(20);
		}
		// Pictures: the alarm's picture only.
		view(videos, "button_pic").performClick();
		StartApp.settle(20);
		assertEquals(1, startTimes(videos, false).size());
		assertTrue(startTimes(videos, true).isEmpty());
	}

	@Test
	public void aBoxCameraWithoutRecordingsShowsTheEmptyPageWithNoWaitingDialog() throws Exception {
		// 0008 is the box's second camera, added offline because its serial ends in 8. With its
		// recordings cleared, ccm_box_get answers no days and record_num 0.
		cloud.devices.get("1jfiegbqa0008").recordings.clear();
		Activity main = signedIn();
		Activity box = item(main, Screens.deviceList(main), 3);
		StartApp.settle(50);
		Activity videos = item(box, (GridView) view(box, "gridview_ipcs"), 1);
		assertTrue(videos instanceof McldActivityBoxVideo);
		StartApp.settle(100);
		assertEquals(View.VISIBLE, view(videos, "empty_history_layout").getVisibility());
		// Only the latest dialog is checked: a waiting dialog still showing there fails the test.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
