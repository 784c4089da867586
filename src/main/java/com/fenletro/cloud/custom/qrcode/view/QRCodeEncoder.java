/*
 * Encodes a string into a QR bitmap and hands it to a callback instead of returning it. ZXing's
 * writer builds a size-by-size bit matrix, each set bit becomes a black pixel, and the pixels are
 * copied into a new bitmap. Writer errors and rejected arguments go to the failure callback.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws text as a square black-on-white QR code of the given size (px), in UTF-8.
 */
public class QRCodeEncoder {

	public interface Delegate {
		void onEncodeQRCodeSuccess(Bitmap bitmap);

		void onEncodeQRCodeFailure();
	}

	public static void encodeQRCode(String content, int size, Delegate delegate) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A quiet zone of one module around the code, drawn inside the requested size.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// Row-major order, index y * size + x, which matches the stride of size given
					// to setPixels below; for size 200, pixel (3, 1) lands at index 203.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			delegate.onEncodeQRCodeSuccess(bitmap);
		} catch (WriterException | IllegalArgumentException e) {
			delegate.onEncodeQRCodeFailure();
		}
	}
}
