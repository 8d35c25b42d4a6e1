/*
 * Robolectric tests of a cold start, each beginning with Host.start, with every opened activity
 * closed afterwards. One follows the launcher entry to WelcomeActivity and checks the notice, the
 * animation frame tables and the loaded sound effects. The other leaves and returns while the
 * splash is still loading, and checks that WelcomeActivity still opens.
 */
package com.velrotro.ipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseIntArray;
import android.view.View;

import com.velrotro.ipet.activity.FristActivity;
import com.velrotro.ipet.activity.WelcomeActivity;
import com.velrotro.ipet.content.MyContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/** The README's start: the launcher entry, the splash, and the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void close() {
		// Closing every activity a test opened keeps their threads from running into the next
		// test.
		Host.closeAll();
	}

	@Test
	public void startLandsOnWelcomeWithTheNotice() {
		Host.start();
		Activity screen = Host.launch();
		View notice = screen.findViewById(R.id.welcome_attention_rlt);
		// The shadow's map from sound id to the raw resource each sound was loaded from; its size
		// is the number of effects loaded, and id 37 must come from R.raw.wow.
		SparseIntArray effects = ReflectionHelpers.getField(Host.effects(), "idToRes");

		System.out.println("Landed on " + screen.getClass().getName());
		System.out.println("Notice: " + (notice.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		System.out.println("Idle frames: " + MyContent.dogbitmap[0] + " .. " + MyContent.dogbitmap[71]
				+ ", feeding frames from " + MyContent.allbitmap[MyContent.FEEL_DOG][0]);
		System.out.println("Effects loaded: " + effects.size());

		assertEquals(WelcomeActivity.class, screen.getClass());
		assertEquals(View.VISIBLE, notice.getVisibility());
		// Index 0 and 71 must hold the first and the 72nd idle frame.
		assertEquals(R.drawable.idleaction01_bkg_01, MyContent.dogbitmap[0]);
		assertEquals(R.drawable.idleaction01_bkg_72, MyContent.dogbitmap[71]);
		assertEquals(R.drawable.feeding_bkg_01, MyContent.allbitmap[MyContent.FEEL_DOG][0]);
		assertTrue(MyContent.dance[11] != null);
		assertEquals(37, effects.size());
		assertEquals(R.raw.wow, effects.get(37));
	}

	@Test
	public void leavingAndReturningWhileLoadingStillLandsOnWelcome() {
		Host.start();
		// The splash's loading waits behind this task until the user is back.
		CountDownLatch back = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time in order, so every AsyncTask the splash starts
		// queues behind this one until back is counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				back.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			ActivityController<FristActivity> splash = Robolectric.buildActivity(FristActivity.class).setup();
			ActivityManager system = (ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE);
			RunningAppProcessInfo process = new RunningAppProcessInfo(Host.app().getPackageName(), 0, null);
			// Reported as cached while the splash is paused and stopped, so the app sees itself in
			// the background; set back to foreground before the splash restarts.
			process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
			shadowOf(system).setProcesses(Collections.singletonList(process));
			splash.pause().stop();
			process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			splash.restart().start().resume();
		} finally {
			// In finally so the executor is released even if a step fails; otherwise no later
			// AsyncTask could ever run.
			back.countDown();
		}
		// Lets the splash's queued loading finish and post its result before the test checks which
		// screen was started.
		Host.finishTasks();
		assertEquals(WelcomeActivity.class, Host.openNext().getClass());
	}
}
