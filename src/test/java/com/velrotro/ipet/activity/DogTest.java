/*
 * Robolectric tests of the interactive dog screen. Each test starts the host, sets a pet name so
 * the welcome screen opens the dog, and starts listening for commands. It then drives touches,
 * clicks or the idle counter and checks the background frames, the effects played and the command
 * values the toy decodes. framesUntil polls the background, recording each change until a given
 * frame shows.
 */
package com.velrotro.ipet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.velrotro.ipet.Host;
import com.velrotro.ipet.R;
import com.velrotro.ipet.Toy;
import com.velrotro.ipet.content.MyContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The interactive dog: its frames, effects and the commands the toy hears. */
@RunWith(RobolectricTestRunner.class)
public class DogTest {
	IPetMainActivity dog;
	View dogView;
	Toy toy;

	@Before
	public void openDog() {
		Host.start();
		// A saved name makes the welcome screen open the dog rather than the naming screen.
		MyContent.NAME = "hello";
		dog = Host.openFromWelcome();
		dogView = dog.findViewById(R.id.dogview);
		// The listener only decodes writes made after it is added.
		toy = Toy.listen();
		// Cleared so effect checks see only the sounds from the test's own action.
		Host.effects().clearPlayed();
	}

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void splashFillsEveryTableWithConsecutiveFrames() {
		// Spot checks show that tables hold consecutive frames from their first image: index 4
		// holds frame 05.
		assertEquals(R.drawable.handleft_bkg_05, MyContent.allbitmap[MyContent.LEFT_HAND][4]);
		assertEquals(R.drawable.happy02_bkg_23, MyContent.allbitmap[MyContent.HAPPY1][22]);
		assertEquals(R.drawable.nose13_bkg_12, MyContent.allbitmap[MyContent.TOUCH_NOSE12][7]);
		// TICKEL and TICKEL1 split one run of frames: the last checked entry of one is 09 and the
		// first of the next is 10.
		assertEquals(R.drawable.tickle01_bkg_09, MyContent.allbitmap[MyContent.TICKEL][8]);
		assertEquals(R.drawable.tickle01_bkg_10, MyContent.allbitmap[MyContent.TICKEL1][0]);
		assertEquals(R.drawable.tickle01_bkg_62, MyContent.allbitmap[MyContent.TICKEL5][5]);
		assertEquals(R.drawable.tickle02_bkg_47, MyContent.allbitmap[MyContent.HIT_DOWN][36]);
		// The listening table repeats its last frame, so its first four entries are 02, 03, 04,
		// 04.
		assertArrayEquals(new int[] { R.drawable.sounddetected_bkg_02, R.drawable.sounddetected_bkg_03,
				R.drawable.sounddetected_bkg_04, R.drawable.sounddetected_bkg_04 },
				java.util.Arrays.copyOf(MyContent.allbitmap[MyContent.LINTENER], 4));
		for (int i = 0; i < 12; i++) {
			assertNotNull(MyContent.dance[i]);
		}
	}

	@Test
	public void tapOnTheLowerRightPlaysTheHandFramesEffectAndCommand() {
		// The lower right is three quarters across and nine tenths down.
		Host.touch(dogView, MotionEvent.ACTION_DOWN, dogView.getWidth() * 0.75f, dogView.getHeight() * 0.9f);
		// Waits for frame 04, and frame 02 must have been seen on the way.
		List<Integer> frames = framesUntil(R.drawable.handleft_bkg_04);
		assertTrue(frames.contains(R.drawable.handleft_bkg_02));
		// Command 31 must be decoded before the effect is checked.
		toy.waitFor(31);
		assertTrue(Host.effects().wasResourcePlayed(R.raw.hand));
	}

	@Test
	public void feedingPlaysTheFeedingFramesEffectAndCommand() {
		dog.findViewById(R.id.eat_mode_btn).performClick();
		List<Integer> frames = framesUntil(R.drawable.feeding_bkg_04);
		assertTrue(frames.contains(R.drawable.feeding_bkg_02));
		toy.waitFor(5);
		assertTrue(Host.effects().wasResourcePlayed(R.raw.feeding));
	}

	@Test
	public void noseTapsStepTheNoseCommand() {
		float x = dogView.getWidth() / 2f, y = dogView.getHeight() / 2f;
		Host.touch(dogView, MotionEvent.ACTION_DOWN, x, y);
		// The first centre tap sends 15; a release and a second tap step it to 16.
		toy.waitFor(15);
		Host.touch(dogView, MotionEvent.ACTION_UP, x, y);
		Host.touch(dogView, MotionEvent.ACTION_DOWN, x, y);
		toy.waitFor(16);
		assertTrue(Host.effects().wasResourcePlayed(R.raw.nose01_v02));
	}

	@Test
	public void tenIdleSecondsTickleTheFootAndSendCommandFour() {
		// 95 of the 100 idle ticks (100 ms each) have passed.
		ReflectionHelpers.setField(dog, "noTouchCount", 95);
		// Five more ticks remain, about half a second, before the idle frames run to 04 and
		// command 4 follows.
		framesUntil(R.drawable.idleaction02_bkg_04);
		toy.waitFor(4);
	}

	/** The dog's backgrounds, one a change, until the given frame shows. */
	private List<Integer> framesUntil(int last) {
		List<Integer> frames = new ArrayList<>();
		// A background is added only when it differs from the last one recorded, so the list holds
		// changes, not polls.
		Host.waitFor("frame " + last, () -> {
			int now = Host.background(dogView);
			if (frames.isEmpty() || frames.get(frames.size() - 1) != now) {
				frames.add(now);
			}
			return now == last;
		});
		assertNotEquals(0, frames.size());
		return frames;
	}
}
