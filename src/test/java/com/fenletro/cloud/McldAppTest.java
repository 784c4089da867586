/*
 * Checks what McldApp sets up when Robolectric starts it from the manifest: two separate agents,
 * of which only the local one is flagged for local devices; the cache paths; the broadcast action;
 * and the sign-in screen as the launcher.
 */
package com.fenletro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fenletro.cloud.activity.McldActivitySignIn;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application as Android starts it from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class McldAppTest {

	@Test
	public void theManifestsApplicationMakesBothAgentsAndItsCachePaths() {
		McldApp app = (McldApp) RuntimeEnvironment.getApplication();
		assertNotSame(app.mAgent, app.mAgent_Local);
		assertFalse(app.mAgent.mIsLocalDev);
		assertTrue(app.mAgent_Local.mIsLocalDev);
		// The label "Cloud Camera" upper-cased without spaces.
		assertEquals("CLOUDCAMERA_CACHE_IMAGE", app.CACHE_PATH);
		// The device path is nested inside the cache path, joined by the platform's separator.
		assertEquals("CLOUDCAMERA_CACHE_IMAGE" + File.separator + "CLOUDCAMERA_DEVICE_IMAGE", app.DEVICE_PATH);
		assertEquals("com.fenletro.cloud.IPC_PICK_CALLBACK", app.mBroadcastAction);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		// The first launcher activity found for the package must be the sign-in screen.
		assertEquals(McldActivitySignIn.class.getName(), found.get(0).activityInfo.name);
	}
}
