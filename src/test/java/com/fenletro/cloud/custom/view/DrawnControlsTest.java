package com.fenletro.cloud.custom.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenletro.cloud.custom.qrcode.view.QRCodeEncoder;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the QR, seek and calendar controls hold. */
@RunWith(RobolectricTestRunner.class)
public class DrawnControlsTest {

	Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void aCodeMadeByTheEncoderIsReadBackByTheScanner() {
		final Bitmap[] made = { null };
		QRCodeEncoder.encodeQRCode("{sn:'1jfiegbqa0003',s:'home',p:'secret'}", 200, new QRCodeEncoder.Delegate() {
			public void onEncodeQRCodeSuccess(Bitmap bitmap) {
				made[0] = bitmap;
			}

			public void onEncodeQRCodeFailure() {
			}
		});
		assertNotNull(made[0]);

		ZXingView scanner = new ZXingView(activity());
		final String[] read = { null };
		scanner.setResultHandler(new QRCodeView.Delegate() {
			public void onScanQRCodeSuccess(String result) {
				read[0] = result;
			}

			public void onScanQRCodeOpenCameraError() {
			}
		});
		scanner.startSpot();
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(200, 200);
		camera.setParameters(parameters);
		// The frame the camera would give: the code's luminance, then the colour planes.
		byte[] frame = new byte[200 * 200 * 3 / 2];
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				frame[y * 200 + x] = (byte) ((made[0].getPixel(x, y) & 0xff) > 128 ? 235 : 16);
			}
		}
		scanner.onPreviewFrame(frame, camera);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{sn:'1jfiegbqa0003',s:'home',p:'secret'}", read[0]);
	}

	@Test
	public void theUprightSeekBarGrowsUpwards() {
		VerticalSeekBar bar = new VerticalSeekBar(activity());
		bar.setMax(15);
		bar.setPadding(0, 0, 0, 0);
		bar.layout(0, 0, 40, 300);
		long now = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 0, 0));
		assertEquals(15, bar.getProgress());
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 200, 0));
		assertEquals(5, bar.getProgress());
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, 300, 0));
		assertEquals(0, bar.getProgress());
	}

	@Test
	public void theCalendarMarksTheDaysOfTheMonthOnShowAndReportsATap() {
		CalendarView calendar = new CalendarView(activity());
		calendar.setCalendarData(new GregorianCalendar(2026, 11, 1).getTime());
		assertEquals("2026-12", calendar.getYearAndmonth());
		long[] days = { new GregorianCalendar(2026, 11, 3).getTimeInMillis(), new GregorianCalendar(2026, 10, 30).getTimeInMillis(), 0 };
		calendar.drawTextBg(days, "2026-12");
		assertTrue(calendar.isMarked(3));
		assertFalse(calendar.isMarked(30));
		calendar.drawTextBg(new long[] { new GregorianCalendar(2026, 11, 9).getTimeInMillis() }, "2026-11");
		assertTrue(calendar.isMarked(3));

		assertEquals("2026-11", calendar.clickLeftMonth());
		assertFalse(calendar.isMarked(3));
		assertEquals("2026-12", calendar.clickRightMonth());
		assertEquals("2027-01", calendar.clickRightMonth());

		final Date[] tapped = { null };
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			public void OnItemClick(Date start, Date end, Date down) {
				tapped[0] = down;
			}
		});
		// January 2027 starts on a Friday: row 1, column 5 is the 1st.
		calendar.layout(0, 0, 700, 700);
		long now = SystemClock.uptimeMillis();
		calendar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 550, 150, 0));
		calendar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 550, 150, 0));
		assertEquals(new GregorianCalendar(2027, 0, 1).getTime(), tapped[0]);
	}
}
