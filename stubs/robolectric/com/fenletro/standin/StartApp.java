/*
 * The start: Robolectric stands in for Android as the app's host. It starts the cloud stand-in
 * on 127.0.0.1, points the app's develop-option addresses at it, launches the manifest's
 * MAIN/LAUNCHER activity as Android would (the application McldApp is already made from the
 * manifest), prints the texts the screen shows and writes a picture of it to target/start.png.
 * With -Dstart.user and -Dstart.pass it then types that account into the sign-in screen, taps
 * "Sign in" and does the same for the screen that follows (target/start-signed-in.png).
 * Run it with the README's start command. The host is a phone with a microphone and a storage
 * card; end() closes the screens and services that a run started, as Android does when the app's
 * process ends.
 */
package com.fenletro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	static final int WIDTH = 720;
	static final int HEIGHT = 1280;
	/** The screens started and the services running in this run. */
	static final java.util.List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<ActivityController<? extends Activity>>();
	static final java.util.Map<Class<?>, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<Class<?>, ServiceController<? extends android.app.Service>>();

	@Test
	public void start() throws Exception {
		CloudStandIn cloud = CloudStandIn.start();
		try {
			cloud.pointApp(RuntimeEnvironment.getApplication());
			System.out.println("Cloud stand-in at " + cloud.url() + " (account " + CloudStandIn.USER + " / "
					+ CloudStandIn.PASS + ")");
			Activity screen = launch();
			show(screen, "start.png");
			String user = System.getProperty("start.user");
			if (user != null) {
				type(screen, "user_edittext", user);
				type(screen, "pass_edittext", System.getProperty("start.pass", ""));
				screen.findViewById(MResource.getViewIdByName(screen, "btn_sign_in")).performClick();
				Activity main = follow(screen);
				// The push service that sign-in starts runs, as on Android.
				runServices();
				show(main, "start-signed-in.png");
			}
		} finally {
			cloud.stop();
		}
	}

	/** The manifest's launcher activity, started as Android starts it. */
	public static Activity launch() throws InterruptedException {
		// The host's media player plays the app's sounds (each as a short clip).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// The phone's clock shows the real time, as the cameras' does.
		if (ShadowSystem.currentTimeMillis() < System.currentTimeMillis()) {
			android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		}
		// The phone has its storage card in, and a microphone.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE, true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(launcher);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws InterruptedException {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// As on Android, a screen that finishes in onCreate is neither started nor shown.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			screens.add(controller);
			if (!controller.get().isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			Activity activity = controller.get();
			settle(20);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main thread run what the cloud's answers posted, for about rounds * 10 ms. */
	public static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main thread's clock run on by millis, so that what the screens posted for later runs. */
	public static void later(long millis) throws InterruptedException {
		for (long passed = 0; passed < millis; passed += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			settle(5);
		}
	}

	/** Waits for screen to start another one (or finish), and returns the screen then in front. */
	public static Activity follow(Activity screen) throws InterruptedException {
		// Gives up after 500 rounds (each settle(1) is about two idles and 10 ms of real sleep, so
		// roughly 5 s) and returns the same screen. Android sets no such limit on when a screen
		// may start the next one.
		for (int i = 0; i < 500; i++) {
			settle(1);
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return start(next);
			}
			if (screen.isFinishing()) {
				return screen;
			}
		}
		return screen;
	}

	/**
	 * Plays Android's part for the services that the app asked to start: a service is created once,
	 * and each start reaches the one that runs.
	 */
	public static void runServices() throws ClassNotFoundException {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class
					.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
			ServiceController<? extends android.app.Service> running = services.get(type);
			if (running == null) {
				running = Robolectric.buildService(type, intent).create();
				services.put(type, running);
			}
			// Every start reaches the service with flags 0 and startId 1, unlike Android, which
			// gives each start of a running service a new, higher startId. So a service that stops
			// itself by startId sees the same id every time.
			running.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Ends the run as Android ends the app's process: its services and screens are destroyed. */
	public static void end() {
		for (ServiceController<? extends android.app.Service> running : services.values()) {
			running.destroy();
		}
		services.clear();
		for (ActivityController<? extends Activity> screen : screens) {
			try {
				if (!screen.get().isDestroyed()) {
					screen.pause().stop().destroy();
				}
			} catch (RuntimeException e) {
				// A screen that a test left half made: what it holds goes with the process anyway.
			}
		}
		screens.clear();
	}

	public static void type(Activity screen, String field, String text) {
		((EditText) screen.findViewById(MResource.getViewIdByName(screen, field))).setText(text);
	}

	static void show(Activity screen, String picture) throws IOException, InterruptedException {
		settle(50);
		View root = layout(screen);
		System.out.println("== " + screen.getClass().getSimpleName());
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.print(texts);
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", picture);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + file.getAbsolutePath());
	}

	/** Lays the screen out on a phone display of WIDTH by HEIGHT, and returns its root view. */
	public static View layout(Activity screen) {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, WIDTH, HEIGHT);
		return root;
	}

	/** The texts (or hints of empty fields) of the views that show, one a line. */
	static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append(view instanceof EditText ? "[" + shown + "]" : shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
