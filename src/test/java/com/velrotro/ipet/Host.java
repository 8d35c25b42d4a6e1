/*
 * Static helpers that do for a Robolectric test what the system does around the app. They give a
 * fresh process, advance the main looper in step with real time, and start activities from the
 * intents the app sends. They also deliver touches and keys and find views in any window. Tests
 * call start first, then launch or openFromWelcome; open records each controller so closeAll can
 * take them all down.
 */
package com.velrotro.ipet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.service.LocalService;
import com.velrotro.ipet.service.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** What the phone's system does for the app, which Robolectric leaves to the test. */
public final class Host {
	/**
	 * Every controller that open() created, so closeAll can end each one.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A new process: the app's singletons and shared lists as a fresh start leaves them (Robolectric
	 * keeps class statics from test to test), and the LocalService binding that MyApplication asked
	 * for connected.
	 */
	public static LocalService start() {
		// Cleared so the next SoundPlay.getInstance builds a fresh singleton with a new SoundPool.
		ReflectionHelpers.setStaticField(SoundPlay.class, "soundPlay", null);
		MyContent.alls.clear();
		MyContent.frists.clear();
		MyContent.albums.clear();
		MyContent.allmp3List.clear();
		MyContent.isFirst = true;
		MyContent.isMp3 = false;
		// The same volume level for every test.
		MyContent.volume = 1;
		// Runs the callbacks posted to the main looper, the service connection among them, before
		// getmService is read.
		idle();
		return ((MyApplication) app()).getmService();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper while background threads work, until the condition holds; the looper's
	 * clock keeps pace with real time, as a phone's does, so delayed messages come due.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// ran is how far the looper clock has been moved, in real milliseconds since start.
		long start = System.currentTimeMillis(), ran = 0;
		while (!condition.getAsBoolean()) {
			// Gives up after about 30 seconds of real time.
			if (ran > 30000) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The short sleep lets background threads make progress between checks.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			long now = System.currentTimeMillis() - start;
			// Advances only by the real time since the last step: if 12 ms have passed and 5 were
			// already run, the looper runs 7 ms more and fires any messages due by then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - ran));
			ran = now;
		}
	}

	/** Lets the app run for the given real time. */
	public static void pass(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(millis + " ms", () -> System.currentTimeMillis() >= end);
	}

	/** Starts the activity that the intent names, as the system would, and shows it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// Precondition: the intent names a component, and the class is loaded from that name.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume and makes it visible.
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			opened.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next activity the app started, opened; fails when it started none. */
	public static <T extends Activity> T openNext() {
		// Takes the intent off the recorded queue, so each started activity is opened only once.
		Intent next = shadowOf(app()).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("no activity was started");
		}
		return open(next);
	}

	/** Launches the manifest's launcher entry and follows the splash to the screen it opens. */
	public static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		ResolveInfo launcher = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		open(new Intent(main).setClassName(app(), launcher.activityInfo.name));
		// peek leaves the intent queued, so openNext below can take it.
		waitFor("the splash to open the next screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
		return openNext();
	}

	/** From the welcome screen with the toy's Bluetooth audio on, the centre button's next screen. */
	public static <T extends Activity> T openFromWelcome() {
		Activity welcome = launch();
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setBluetoothA2dpOn(true);
		welcome.findViewById(R.id.main_dog_btn).performClick();
		waitFor("the connecting animation", () -> shadowOf(app()).peekNextStartedActivity() != null);
		return openNext();
	}

	public static void touch(View view, int action, float x, float y) {
		// Uses down time 0 and the current uptime as the event time; the event goes back to the
		// pool after dispatch.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A finger tapping the screen where the view shows, so whatever is drawn over it gets the tap. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's centre in window coordinates. Dispatching on the root view lets hit testing
		// pick whatever view is topmost there.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
		// Runs what the tap posted to the main looper, such as a click.
		idle();
	}

	/** A hardware key pressed and released on the activity's window. */
	public static void key(Activity activity, int keyCode) {
		View window = activity.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/** The view with this id in any window on the screen (a popup's or a dialog's too), or null. */
	public static View onScreen(int id) {
		// Root views of every window the process has added, read from a hidden field; windows are
		// searched in the order they were added, and the first match wins.
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (View window : windows) {
			View view = window.findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** Waits until the AsyncTasks started so far have run in the background and posted their results. */
	public static void finishTasks() {
		CountDownLatch done = new CountDownLatch(1);
		// Queued behind everything already on the serial executor, so the latch drops only after
		// those tasks finish; the idle then runs the results they posted.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor("earlier AsyncTasks", () -> done.getCount() == 0);
		idle();
	}

	/** The resource a view's background was made from, or 0. */
	public static int background(View view) {
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** The SoundPool that plays the app's effects. */
	public static ShadowSoundPool effects() {
		// Read from SoundPlay's private field; getInstance builds the singleton if start cleared
		// it.
		SoundPool pool = ReflectionHelpers.getField(SoundPlay.getInstance(app()), "soundPool");
		return shadowOf(pool);
	}

	/** Pauses and destroys every activity opened, so their threads end. */
	public static void closeAll() {
		for (ActivityController<?> controller : opened) {
			try {
				// Each activity goes through pause, stop and destroy, which ends the threads it
				// runs.
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
		// Cleared so the next test starts with no recorded activities.
		opened.clear();
	}
}
