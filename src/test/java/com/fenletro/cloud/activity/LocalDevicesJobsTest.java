package com.fenletro.cloud.activity;

import static com.fenletro.cloud.activity.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.standin.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cameras on the local network, and the phone's own pictures and recordings. */
@RunWith(RobolectricTestRunner.class)
public class LocalDevicesJobsTest extends Screens {

	@org.junit.Before
	public void engine() {
		engineTakesTheKey();
	}

	/** Mine, then the local devices: the cameras that answer the probe on the local network. */
	static Activity localDevices() throws InterruptedException {
		Activity local = mine("layout_local_device");
		assertTrue(local instanceof LocalDevlistActivity);
		GridView grid = ((PullToRefreshGridView) view(local, "pull_refresh_grid")).getRefreshableView();
		// This waits up to 50 settles for probe answers to fill the grid. It returns even if the
		// grid is still empty, and the caller's asserts catch that.
		for (int wait = 0; wait < 50 && grid.getAdapter().getCount() == 0; wait++) {
			StartApp.settle(10);
		}
		return local;
	}

	/** Taps the local camera sn and signs in to it with password in the dialog that opens. */
	static Activity signInAt(Activity local, String sn, String password) throws InterruptedException {
		GridView grid = ((PullToRefreshGridView) view(local, "pull_refresh_grid")).getRefreshableView();
		int at = 0;
		// The grid position is taken to equal the index in mLocalDevList. A serial that is not
		// listed runs past the end and throws.
		while (!sn.equals(((LocalDevlistActivity) local).mApp.mLocalDevList.get(at).sn)) {
			at++;
		}
		// A fresh row view stands in for the tapped one; the click itself goes through the grid's
		// listener.
		grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
		StartApp.settle(20);
		// The password dialog is the latest dialog that the tap opened.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) view(dialog, "dialogfragment_dev_pass")).setText(password);
		view(dialog, "fragmentdialog_button_sure").performClick();
		// After a wrong password no camera opens, and the callers expect the list screen itself
		// here.
		return StartApp.follow(local);
	}

	@Test
	public void theLocalCamerasAreFoundAndOneOpensWithItsPassword() throws Exception {
		// Six cameras: each thumbnail answers 404 before a sign-in, and gives its connection back.
		cloud.addDevice("1jfiegbqa0009", "Shed", "cam9pass", true);
		Activity local = localDevices();
		// The list must hold each probe match once, with no duplicates and no extras.
		assertEquals(cloud.probeMatches().size(), ((LocalDevlistActivity) local).mApp.mLocalDevList.size());
		Activity play = signInAt(local, "1jfiegbqa0001", "cam1pass");
		assertTrue(play instanceof McldActivityPlay);
		assertEquals("Front door", Screens.text(play, "txt_devname"));
	}

	@Test
	public void aDownloadIsListedByCameraOpensAndIsDeleted() throws Exception {
		// A recording of "Back yard" downloaded to the phone (see the recordings area).
		RecordingsJobsTest.download();
		Activity folder = mine("layout_local_download");
		assertTrue(folder instanceof McldActivityMyLocalDownload);
		ListView cameras = (ListView) view(folder, "mylocaldownloadlistview");
		assertEquals(1, cameras.getAdapter().getCount());
		Activity camera = item(folder, cameras, 0);
		ListView videos = (ListView) view(camera, "mylocaldownloadlistview");
		assertEquals(1, videos.getAdapter().getCount());
		Activity play = item(camera, videos, 0);
		assertTrue(play instanceof McldActivityVideoPlay);
		// The player is closed to get back to the camera's list before managing it.
		play.finish();
		StartApp.settle(10);
		// The first press enters manage mode, the item click selects row 0, and the second press
		// asks to delete it.
		view(camera, "button_manager").performClick();
		videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, 0);
		// The shown rows' check boxes keep what is selected.
		StartApp.layout(camera);
		view(camera, "button_manager").performClick();
		Screens.confirm(camera);
		assertEquals(0, videos.getAdapter().getCount());
	}

	@Test
	public void aWrongPasswordIsRefusedAtALocalCamera() throws Exception {
		Activity local = signInAt(localDevices(), "1jfiegbqa0001", "wrong1");
		assertTrue(local instanceof LocalDevlistActivity);
		assertEquals("Wrong password", shownMessage(local));
	}
}
