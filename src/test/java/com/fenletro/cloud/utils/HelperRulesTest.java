package com.fenletro.cloud.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.custom.view.MTextWatcher;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.util.MResource;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules of the helpers that the screens lean on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

	@Test
	public void ipAddressesAreFourPartsUpTo255() {
		assertTrue(AppUtils.isIP("192.168.1.254"));
		assertFalse(AppUtils.isIP("192.168.1.256"));
		assertFalse(AppUtils.isIP("192.168.1"));
		assertFalse(AppUtils.isIP("time.example.org"));
	}

	@Test
	public void deleteFolderRemovesWhatItHolds() throws Exception {
		File dir = Files.createTempDirectory("web").toFile();
		new File(dir, "a/b").mkdirs();
		Files.write(new File(dir, "a/b/index.html").toPath(), new byte[] { 1 });
		DeleteFolder.DeleteFile(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void typedTextIsKeptUnderTheRowPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		EditText field = new EditText(activity);
		field.addTextChangedListener(new MTextWatcher(map, 3));
		field.setText("192.168.0.9");
		assertEquals("192.168.0.9", map.get(3));
	}

	@Test
	public void warningDialogCallsTheListenerOfTheButtonPressed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogUtil dialogUtil = new DialogUtil(activity);
		final String[] pressed = { null };
		dialogUtil.displayWarningDialog("Delete?", "The device goes", null, true, null,
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						pressed[0] = "cancel";
					}
				}, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog dialog) {
						pressed[0] = "confirm";
						dialog.dismiss();
					}
				});
		SweetAlertDialog dialog = dialogUtil.getAlertDialog();
		assertTrue(dialog.isShowing());
		Button confirm = (Button) dialog.findViewById(MResource.getViewIdByName(activity, "confirm_button"));
		assertNotNull(confirm);
		assertEquals("OK", confirm.getText().toString());
		confirm.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("confirm", pressed[0]);
		assertFalse(dialog.isShowing());
	}
}
