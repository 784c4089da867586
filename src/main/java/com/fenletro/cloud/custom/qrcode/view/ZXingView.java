/*
 * Decodes QR codes from camera frames: the frame's luminance plane is wrapped as a source,
 * binarised, and passed to ZXing's QR reader. Failures become null, so the scanning loop asks for
 * another frame.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * The scanner that reads QR codes with ZXing from the luminance of each preview frame.
 */
public class ZXingView extends QRCodeView {
	private final QRCodeReader mReader = new QRCodeReader();

	public ZXingView(Context context) {
		super(context);
	}

	public ZXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String processData(byte[] data, int width, int height) {
		try {
			// The crop covers the whole frame (left 0, top 0, full width and height), with no
			// horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException | IllegalArgumentException e) {
			return null;
		} finally {
			// Runs after every attempt, whether it succeeded or not, because the same reader is
			// reused frame after frame.
			mReader.reset();
		}
	}
}
