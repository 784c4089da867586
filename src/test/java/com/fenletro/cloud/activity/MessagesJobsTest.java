package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.signedIn;
import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.adapter.HistoryStickyGridAdapter;
import com.fenletro.cloud.bean.GridItemOld;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A camera's messages, and alarms pushed to the signed-in app. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest extends Screens {

	@Test
	public void aCamerasMessagesShowWithTheirPicturesAndTheNextPage() throws Exception {
		Activity messages = RecordingsJobsTest.messages(0);
		assertTrue(messages instanceof McldActivityHistory);
		GridView shown = (GridView) view(messages, "group_gridview");
		int first = shown.getAdapter().getCount();
		// The first page holds 50 of the camera's 60 messages, under their days' headers.
		assertTrue(first > 50);
		// The recordings' filter bar stays hidden: this camera has no date button to show it.
		assertEquals(View.GONE, view(messages, "type_timelength_video").getVisibility());
		// A cell shows its message's own time.
		HistoryStickyGridAdapter cells = ReflectionHelpers.getField(messages, "mHistoryStickyGridAdapter");
		TextView time = (TextView) view(cells.getView(0, null, shown), "video_date");
		// The message's date is in seconds and is multiplied by 1000 to milliseconds, then
		// formatted with the app's time zone, as the cell must show it.
		assertEquals(Utils.paserTime(((GridItemOld) cells.getItem(0)).getMcld_msg().date * 1000L, ((McldActivityHistory) messages).mApp.timezone), time.getText().toString());
		// The second day's header shows below the first day's last cell, and its own cells below it.
		int header = 1;
		// The scan starts at child 1, so a header at child 0 is not matched, and it stops at the
		// next visible child that holds "gridview_header".
		while (view(shown.getChildAt(header), "gridview_header") == null) {
			header++;
		}
		View day = shown.getChildAt(header);
		assertTrue(day.getTop() > shown.getChildAt(header - 1).getBottom());
		// Child header + numColumns lies one grid row past the header in child order, and its top
		// must be below the header's bottom.
		assertTrue(shown.getChildAt(header + shown.getNumColumns()).getTop() > day.getBottom());
		((McldActivityHistory) messages).onLoadMore((PullToRefreshLayout) view(messages, "refresh_layout_view"));
		StartApp.settle(100);
		// onLoadMore is called directly, and after settling the adapter must hold more items than
		// the first page did.
		assertTrue(shown.getAdapter().getCount() > first);
	}

	@Test
	public void anAlarmAtACameraIsPushedAsANotificationThatOpensTheApp() throws Exception {
		Activity main = signedIn();
		Screens.deviceList(main);
		// The services must run before the alarm is raised, or nothing is there to push it.
		StartApp.runServices();
		StartApp.settle(50);
		cloud.raiseAlarm("1jfiegbqa0001", "motion_alert", System.currentTimeMillis());
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 100 times until the notification manager holds any notification.
		for (int wait = 0; wait < 100 && shadowOf(manager).size() == 0; wait++) {
			StartApp.settle(10);
		}
		// The notification is expected under id 4.
		Notification shown = shadowOf(manager).getNotification(4);
		assertNotNull(shown);
		assertEquals("1jfiegbqa0001: motion detected", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent's saved intent must name FragmentManageActivity as its component.
		Intent opened = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(FragmentManageActivity.class.getName(), opened.getComponent().getClassName());
	}
}
