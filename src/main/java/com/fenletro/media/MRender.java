/*
 * Converts each yuv/420p frame into packed RGBA pixels in writeSample, and draws the newest frame
 * as a texture over the whole view. GLSurfaceView calls the three Renderer methods on its GL
 * thread. writeSample fills mRgba and sets mDirty under the object's lock. onDrawFrame takes the
 * same lock, uploads the pixels only when they changed, and then draws one fixed quad.
 * onSurfaceCreated must run before the first draw, so that the texture name exists and its filters
 * are set.
 */
package com.fenletro.media;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the yuv/420p frames that Mec hands over (already flipped vertically, see MediaEngine's
 * vertical_reverse) on a GLSurfaceView: each frame is turned into RGBA and drawn as a texture
 * that fills the view.
 */
public class MRender implements GLSurfaceView.Renderer {

	public interface Callback {
		void onRenderSizeChange();
	}

	GLSurfaceView mView;
	Callback mCallback;
	/**
	 * Last converted frame, one int per pixel; a new array is made only when the pixel count
	 * changes.
	 */
	int[] mRgba = null;
	int mWidth = 0;
	int mHeight = 0;
	/**
	 * Cleared after the upload, so an unchanged frame is drawn from the texture already on the
	 * GPU.
	 */
	boolean mDirty = false;
	int[] mTexture = new int[1];

	/**
	 * Corners in triangle-strip order; texture (0,0) sits at the bottom left, so row 0 of the
	 * frame is drawn at the bottom edge.
	 */
	static final FloatBuffer sVertices = floats(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 });
	static final FloatBuffer sTexCoords = floats(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	public MRender(GLSurfaceView view, Callback callback) {
		mView = view;
		mCallback = callback;
	}

	public int ctrl(String method, String params) {
		return 0;
	}

	public synchronized void writeSample(int chlId, byte[] data, int width, int height) {
		int frame = width * height;
		// The Y plane takes width*height bytes and each chroma plane a quarter of that: a 4x4
		// frame needs 16+4+4 = 24 bytes, and shorter data is dropped.
		if (data == null || width <= 0 || height <= 0 || data.length < frame * 3 / 2) {
			return;
		}
		if (mRgba == null || mRgba.length != frame) {
			mRgba = new int[frame];
		}
		int u = frame, v = frame + frame / 4;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = (data[y * width + x] & 0xff) - 16;
				// Each 2x2 block of pixels shares one chroma sample: pixel (3,3) of a 4-wide frame
				// reads index 1*2+1 = 3.
				int i = (y / 2) * (width / 2) + x / 2;
				int d = (data[u + i] & 0xff) - 128;
				int e = (data[v + i] & 0xff) - 128;
				// Integer BT.601 limited-range conversion scaled by 256: Y=235 with neutral chroma
				// gives (298*219+128)>>8 = 255, and Y=16 gives 0.
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				// GL reads the ints as R, G, B, A bytes in memory order.
				mRgba[y * width + x] = 0xff000000 | (b << 16) | (g << 8) | r;
			}
		}
		mWidth = width;
		mHeight = height;
		mDirty = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glGenTextures(1, mTexture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
		// GL's default minification filter needs mipmaps, which are never uploaded, so without
		// this the texture would not be sampled.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		mCallback.onRenderSizeChange();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// The clear happens before the lock, so the view is black until the first frame arrives.
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (mRgba == null) {
				return;
			}
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture[0]);
			if (mDirty) {
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, mWidth, mHeight, 0, GL10.GL_RGBA,
						GL10.GL_UNSIGNED_BYTE, IntBuffer.wrap(mRgba));
				mDirty = false;
			}
		}
		// Drawing runs outside the lock, so writeSample is kept waiting only while the upload
		// takes place.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, sVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sTexCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}

	static FloatBuffer floats(float[] values) {
		// GL reads client arrays from native memory, hence a direct buffer in native byte order at
		// 4 bytes per float; rewinding to 0 makes GL start at the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}
}
