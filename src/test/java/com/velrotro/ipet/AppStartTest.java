package com.velrotro.ipet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;

import com.velrotro.ipet.activity.WelcomeActivity;
import com.velrotro.ipet.content.MyContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The README's start: the launcher entry, the splash, and the screen it lands on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void startLandsOnWelcomeWithTheNotice() {
		Host.start();
		Activity screen = Host.launch();
		View notice = screen.findViewById(R.id.welcome_attention_rlt);
		SparseIntArray effects = ReflectionHelpers.getField(Host.effects(), "idToRes");

		System.out.println("Landed on " + screen.getClass().getName());
		System.out.println("Notice: " + (notice.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		System.out.println("Idle frames: " + MyContent.dogbitmap[0] + " .. " + MyContent.dogbitmap[71]
				+ ", feeding frames from " + MyContent.allbitmap[MyContent.FEEL_DOG][0]);
		System.out.println("Effects loaded: " + effects.size());

		assertEquals(WelcomeActivity.class, screen.getClass());
		assertEquals(View.VISIBLE, notice.getVisibility());
		assertEquals(R.drawable.idleaction01_bkg_01, MyContent.dogbitmap[0]);
		assertEquals(R.drawable.idleaction01_bkg_72, MyContent.dogbitmap[71]);
		assertEquals(R.drawable.feeding_bkg_01, MyContent.allbitmap[MyContent.FEEL_DOG][0]);
		assertTrue(MyContent.dance[11] != null);
		assertEquals(37, effects.size());
		assertEquals(R.raw.wow, effects.get(37));
	}
}
