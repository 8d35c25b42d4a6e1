/*
 * Robolectric tests of the app's screens, driven through Host. They cover the welcome notice,
 * connecting with and without Bluetooth A2DP, the settings toggles and restore, the information
 * and help pages, the headset dialog, the volume keys and exit. Results are read from shared
 * preferences, MyContent statics, view backgrounds and the next started activity. The helpers
 * connect, nextScreen, setting and assertToggles share that checking, while audio's A2DP and
 * headset flags steer the screens.
 */
package com.velrotro.ipet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrotro.ipet.Host;
import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The welcome, settings and help screens, and what every screen shares from BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	AudioManager audio;

	@Before
	public void begin() {
		Host.start();
		// The app's AudioManager, whose A2DP and wired headset flags the screens read.
		audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void welcomeNoticeHoldsTheButtonsUntilOk() {
		Activity welcome = Host.launch();
		View notice = welcome.findViewById(R.id.welcome_attention_rlt);
		Host.effects().clearPlayed();
		// While the notice shows, the share button opens nothing.
		Host.tap(welcome.findViewById(R.id.main_share_btn));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		Host.tap(welcome.findViewById(R.id.attention_ok_btn));
		assertEquals(View.GONE, notice.getVisibility());
		// The taps must have played the info sound.
		assertTrue(Host.effects().wasResourcePlayed(R.raw.info));
		Host.tap(welcome.findViewById(R.id.main_share_btn));
		assertEquals(InformationActivity.class, Host.openNext().getClass());
	}

	@Test
	public void withoutA2dpConnectingEndsInNotConnectedWithABackButton() {
		Activity welcome = Host.launch();
		welcome.findViewById(R.id.attention_ok_btn).performClick();
		View connect = welcome.findViewById(R.id.blue_contect_iv);
		View centre = welcome.findViewById(R.id.main_dog_btn);
		// With no Bluetooth audio, connecting must fail.
		audio.setBluetoothA2dpOn(false);
		centre.performClick();
		// While connecting, the centre and settings buttons hide.
		assertEquals(View.GONE, centre.getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.main_setting_btn).getVisibility());
		List<Integer> frames = new ArrayList<>();
		// Records each change of the connect image until the not-connected word shows.
		Host.waitFor("the not-connected word", () -> {
			int now = Host.background(connect);
			if (frames.isEmpty() || frames.get(frames.size() - 1) != now) {
				frames.add(now);
			}
			return now == R.drawable.main_screen_word04;
		});
		// The counter frames in their required order. Polling may skip any of them, but none may
		// come back after a later one.
		int[] order = { R.drawable.bluetooth_connect_counter_full, R.drawable.bluetooth_connect_counter_full2,
				R.drawable.bluetooth_connect_counter_full3, R.drawable.bluetooth_connect_counter_full4,
				R.drawable.bluetooth_connect_counter_full5, R.drawable.bluetooth_connect_counter_full6,
				R.drawable.main_screen_word04 };
		int at = 0;
		// The cursor only moves forward. For example, frames full, full3, full2 leave it at 2
		// after full3, and the search for full2 then runs past the end and fails.
		for (int frame : frames) {
			while (at < order.length && order[at] != frame) {
				at++;
			}
			assertTrue("frames out of order: " + frames, at < order.length);
		}
		assertEquals(View.GONE, welcome.findViewById(R.id.blue_contect_text_iv).getVisibility());
		assertEquals(View.VISIBLE, centre.getVisibility());
		// The centre button turns into a back button, and nothing is started.
		assertEquals(R.drawable.back_btn, Host.background(centre));
		assertNull(shadowOf(Host.app()).getNextStartedActivity());

		Host.effects().clearPlayed();
		centre.performClick();
		// Back plays the home sound and reopens the welcome screen without the notice.
		assertTrue(Host.effects().wasResourcePlayed(R.raw.home_v02));
		Activity again = Host.openNext();
		assertEquals(WelcomeActivity.class, again.getClass());
		assertEquals(View.GONE, again.findViewById(R.id.welcome_attention_rlt).getVisibility());

		// Connected now, with a name saved: the dog.
		MyContent.NAME = "Rex";
		// With A2DP on and a name set, connecting leads to the dog.
		assertEquals(IPetMainActivity.class.getName(), connect(again).getComponent().getClassName());
	}

	@Test
	public void restoringDefaultsTurnsEverythingOnAndForgetsThePetName() {
		// The name is saved in preferences and in memory, with all toggles off, so restore can be
		// seen undoing both.
		Host.app().getSharedPreferences("PetName", 0).edit().putString("name", "Rex").commit();
		MyContent.NAME = "Rex";
		setting().edit().putBoolean("sound", false).putBoolean("vibration", false).putBoolean("voice", false).commit();
		Activity welcome = Host.launch();
		welcome.findViewById(R.id.main_setting_btn).performClick();
		Activity settings = Host.openNext();
		assertToggles(settings, false);
		View ask = settings.findViewById(R.id.default_rlt);

		settings.findViewById(R.id.default_btn).performClick();
		assertEquals(View.VISIBLE, ask.getVisibility());
		// Cancel hides the question and changes nothing.
		settings.findViewById(R.id.default_cancel_btn).performClick();
		assertEquals(View.GONE, ask.getVisibility());
		assertToggles(settings, false);
		assertEquals("Rex", MyContent.NAME);

		settings.findViewById(R.id.default_btn).performClick();
		// Confirm turns every toggle on, empties the name in memory and removes it from PetName.
		settings.findViewById(R.id.default_confirm_btn).performClick();
		assertEquals(View.GONE, ask.getVisibility());
		assertToggles(settings, true);
		assertEquals("", MyContent.NAME);
		assertFalse(Host.app().getSharedPreferences("PetName", 0).contains("name"));

		settings.findViewById(R.id.setting_back_btn).performClick();
		Activity again = Host.openNext();
		assertEquals(WelcomeActivity.class, again.getClass());
		// IsRecongizer follows the voice toggle, which restore turned on.
		assertTrue(MyContent.IsRecongizer);
		// With no name left, connecting leads to the naming screen.
		assertEquals(NameActivity.class.getName(), connect(again).getComponent().getClassName());
	}

	@Test
	public void settingsTogglesArePersistedAndShownAgain() {
		Activity welcome = Host.launch();
		welcome.findViewById(R.id.main_setting_btn).performClick();
		Activity settings = Host.openNext();
		assertToggles(settings, true);
		assertTrue(setting().getBoolean("sound", false));

		settings.findViewById(R.id.sound_off_btn).performClick();
		// Cleared after sound is off, so the next two toggles must play no info sound.
		Host.effects().clearPlayed();
		settings.findViewById(R.id.vibration_off_btn).performClick();
		settings.findViewById(R.id.voice_off_btn).performClick();
		assertFalse(Host.effects().wasResourcePlayed(R.raw.info));
		assertToggles(settings, false);

		settings.findViewById(R.id.setting_back_btn).performClick();
		Activity again = Host.openNext();
		assertEquals(WelcomeActivity.class, again.getClass());
		// Voice off clears IsRecongizer once the welcome screen is back.
		assertFalse(MyContent.IsRecongizer);
		again.findViewById(R.id.main_setting_btn).performClick();
		settings = Host.openNext();
		assertToggles(settings, false);

		// Turning sound on plays the info sound again and saves the setting.
		settings.findViewById(R.id.sound_on_btn).performClick();
		assertTrue(Host.effects().wasResourcePlayed(R.raw.info));
		assertTrue(setting().getBoolean("sound", false));
		assertEquals(R.drawable.on_button01, Host.background(settings.findViewById(R.id.sound_on_btn)));
	}

	@Test
	public void informationOpensItsLinksAndHowToPlayEveryModeOfHelp() {
		Activity welcome = Host.launch();
		welcome.findViewById(R.id.attention_ok_btn).performClick();
		welcome.findViewById(R.id.main_share_btn).performClick();
		Activity info = Host.openNext();
		// Each link button must start a view intent carrying its address.
		int[] links = { R.id.facebook_iv, R.id.silverlit_iv, R.id.youtobe_iv };
		String[] addresses = { "http://www.facebook.com/ToymakerToys",
				"http://www.toymaker.example/brand/power-in-speed", "http://www.youtube.com/toymakerofficial" };
		for (int i = 0; i < links.length; i++) {
			info.findViewById(links[i]).performClick();
			Intent link = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(addresses[i], link.getDataString());
		}
		// Opening links leaves the information screen open.
		assertFalse(info.isFinishing());
		info.findViewById(R.id.information_back_btn).performClick();
		assertEquals(WelcomeActivity.class.getName(), nextScreen());

		info.findViewById(R.id.information_instruct_btn).performClick();
		Activity howTo = Host.openNext();
		int[] modes = { R.id.get_start_btn, R.id.interactive_btn, R.id.music_player_btn, R.id.voice_changer_btn };
		// Page counts and last pages follow the order of modes; each mode's FromWhere extra is its
		// index plus one.
		int[] pages = { 8, 10, 11, 3 };
		int[] lastPages = { R.drawable.help_start08, R.drawable.help_home10, R.drawable.help_music11, R.drawable.help_voice03 };
		for (int i = 0; i < modes.length; i++) {
			howTo.findViewById(modes[i]).performClick();
			Intent mode = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(i + 1, mode.getIntExtra("FromWhere", 0));
			Activity help = Host.open(mode);
			// The help screen's background tasks finish before its pages are read.
			Host.finishTasks();
			// The title images must be consecutive resources, one per mode starting with mode 1.
			assertEquals(R.drawable.im_title01 + i, Host.background(help.findViewById(R.id.instruct_title_iv)));
			View next = help.findViewById(R.id.instruct_next_btn);
			int shown = 1;
			// Next is clicked until it hides, counting pages from 1. For example, voice help hides
			// next after two clicks, so it shows 3 pages.
			while (next.getVisibility() == View.VISIBLE) {
				next.performClick();
				shown++;
			}
			assertEquals(pages[i], shown);
			assertEquals(lastPages[i], Host.background(help.findViewById(R.id.instructplay_iv)));
		}
		howTo.findViewById(R.id.howtoplay_back_btn).performClick();
		assertEquals(InformationActivity.class.getName(), nextScreen());
	}

	@Test
	public void interactiveHelpPagesToItsEndAndBackWithHands() {
		Activity welcome = Host.launch();
		welcome.findViewById(R.id.main_share_btn).performClick();
		Host.openNext().findViewById(R.id.information_instruct_btn).performClick();
		Host.openNext().findViewById(R.id.interactive_btn).performClick();
		// Next pressed while the pages still load leaves the first page.
		CountDownLatch loading = new CountDownLatch(1);
		// A blocking job on the serial executor holds queued work behind it, so the tap lands
		// before the pages load.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				loading.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		Activity help;
		try {
			help = Host.openNext();
			Host.tap(help.findViewById(R.id.instruct_next_btn));
		} finally {
			// The latch opens even if opening fails, so the executor never stays blocked.
			loading.countDown();
		}
		// Loading then completes, and the early tap must have left the first page.
		Host.finishTasks();
		TextView tip = help.findViewById(R.id.instruction_tip_iv);
		View page = help.findViewById(R.id.instructplay_iv);
		View next = help.findViewById(R.id.instruct_next_btn);
		View previous = help.findViewById(R.id.instruct_front_btn);
		View upHand = help.findViewById(R.id.help_up_hand);
		View sideHand = help.findViewById(R.id.help_land_hand);
		assertEquals(R.drawable.im_title02, Host.background(help.findViewById(R.id.instruct_title_iv)));
		assertEquals(R.drawable.help_home01, Host.background(page));
		assertEquals("Index of the Interactive Mode interface.", tip.getText().toString());
		assertEquals(View.INVISIBLE, previous.getVisibility());

		// On pages 2 to 10, the up hand shows only when i is 7 and the side hand only when i is 5.
		for (int i = 1; i <= 9; i++) {
			assertEquals(View.VISIBLE, next.getVisibility());
			next.performClick();
			assertEquals(R.drawable.help_home01 + i, Host.background(page));
			assertEquals(View.VISIBLE, previous.getVisibility());
			assertEquals(i == 7 ? View.VISIBLE : View.GONE, upHand.getVisibility());
			assertEquals(i == 5 ? View.VISIBLE : View.GONE, sideHand.getVisibility());
			if (i == 5 || i == 7) {
				// 100 ms lets the hand's animation start before it is checked.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				assertTrue(shadowOf(i == 7 ? upHand : sideHand).getAnimations().get(0) instanceof TranslateAnimation);
			}
		}
		assertEquals("You can touch the hands of i-Fido to play with it.", tip.getText().toString());
		// On the last page, next is invisible rather than gone.
		assertEquals(View.INVISIBLE, next.getVisibility());

		// Back down to the first page, next shows again on each page.
		for (int i = 8; i >= 0; i--) {
			previous.performClick();
			assertEquals(R.drawable.help_home01 + i, Host.background(page));
			assertEquals(View.VISIBLE, next.getVisibility());
		}
		assertEquals(View.INVISIBLE, previous.getVisibility());
		assertEquals("Index of the Interactive Mode interface.", tip.getText().toString());

		help.findViewById(R.id.help_setting_btn).performClick();
		Activity settings = Host.openNext();
		// Settings opens over help; its back finishes it and starts nothing, leaving help in
		// place.
		assertFalse(help.isFinishing());
		settings.findViewById(R.id.setting_back_btn).performClick();
		assertTrue(settings.isFinishing());
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		help.findViewById(R.id.instruct_back_btn).performClick();
		assertEquals(HowToPlayActivity.class.getName(), nextScreen());
	}

	@Test
	public void instructionScreenOpensHowToPlayOrGoesBack() {
		Host.launch();
		// Nothing in the app opens this screen, so the test names it.
		Activity instructions = Host.open(new Intent(Host.app(), InstructionActivity.class));
		Host.effects().clearPlayed();
		instructions.findViewById(R.id.howtoplay_btn).performClick();
		assertEquals(HowToPlayActivity.class.getName(), nextScreen());
		assertTrue(Host.effects().wasResourcePlayed(R.raw.info));
		instructions.findViewById(R.id.instruction_back_btn).performClick();
		assertEquals(WelcomeActivity.class.getName(), nextScreen());
		assertTrue(Host.effects().wasResourcePlayed(R.raw.home_v02));
	}

	@Test
	public void headsetPluggedInBlocksEveryScreenWithADialog() {
		Activity welcome = Host.launch();
		// A state of 1 in the headset broadcast means plugged in.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		assertEquals("Please Unplugging EarPhone", shadowOf((ProgressDialog) dialog).getMessage().toString());
		// The user can't dismiss the dialog; only an unplug broadcast hides it.
		assertFalse(shadowOf(dialog).isCancelable());
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Host.idle();
		assertFalse(dialog.isShowing());

		// Plugged in before the next screen opens.
		audio.setWiredHeadsetOn(true);
		welcome.findViewById(R.id.main_setting_btn).performClick();
		Host.openNext();
		// The next screen shows the dialog on opening, from the headset flag rather than a
		// broadcast.
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Host.app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		Host.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void volumeKeysMoveTheAppVolumeWithinZeroToFifteenAndShowTheBar() {
		Activity welcome = Host.launch();
		// Starts at 10, so eight presses up stop at 15.
		assertEquals(10, MyContent.volume);
		for (int i = 0; i < 8; i++) {
			Host.key(welcome, KeyEvent.KEYCODE_VOLUME_UP);
		}
		assertEquals(15, MyContent.volume);
		// The volume bar is found on screen, with a maximum of 15.
		SeekBar bar = (SeekBar) Host.onScreen(R.id.system_voice_seekbar);
		assertNotNull(bar);
		assertEquals(15, bar.getProgress());
		assertEquals(15, bar.getMax());
		// Seventeen presses down clamp at 0.
		for (int i = 0; i < 17; i++) {
			Host.key(welcome, KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		assertEquals(0, MyContent.volume);
		assertEquals(0, bar.getProgress());
		// The bar hides on its own after a while.
		Host.waitFor("the volume bar to hide", () -> Host.onScreen(R.id.system_voice_seekbar) == null);
	}

	@Test
	public void exitYesSavesTheVolumeTheNextStartReads() {
		Activity welcome = Host.launch();
		// Two presses down from 10 leave 8.
		Host.key(welcome, KeyEvent.KEYCODE_VOLUME_DOWN);
		Host.key(welcome, KeyEvent.KEYCODE_VOLUME_DOWN);
		Host.key(welcome, KeyEvent.KEYCODE_BACK);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("Are you sure to exit?", shadowOf(exit).getMessage().toString());

		SecurityManager before = System.getSecurityManager();
		// Yes calls System.exit. This manager refuses exit with an exception the test catches, and
		// permits every other check.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		boolean exited = false;
		try {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.idle();
		} catch (SecurityException e) {
			exited = true;
		} finally {
			// The previous manager is restored whatever happens.
			System.setSecurityManager(before);
		}
		assertTrue(exited);
		// The volume is saved under volume before the exit.
		assertEquals(8, Host.app().getSharedPreferences("volume", 0).getInt("volume", -1));

		Host.closeAll();
		// A fresh start reads 8 back into MyContent.volume.
		Host.start();
		Host.launch();
		assertEquals(8, MyContent.volume);
	}

	/** Taps the centre button with the toy's Bluetooth audio on; the screen the welcome opens. */
	private Intent connect(Activity welcome) {
		// With A2DP on, connecting succeeds; the started activity is read once the connecting
		// frames finish.
		audio.setBluetoothA2dpOn(true);
		welcome.findViewById(R.id.main_dog_btn).performClick();
		// Peeking leaves the intent in place for the get that follows.
		Host.waitFor("the connecting frames", () -> shadowOf(Host.app()).peekNextStartedActivity() != null);
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	private String nextScreen() {
		// Consumes the next started activity and returns its class name.
		return shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static SharedPreferences setting() {
		return Host.app().getSharedPreferences("setting", 0);
	}

	/** The three toggles' images and saved values, all on or all off. */
	private static void assertToggles(Activity settings, boolean on) {
		// Each pair holds the on and off buttons; the active one shows image 01 and the other 02.
		int[][] toggles = { { R.id.sound_on_btn, R.id.sound_off_btn }, { R.id.vibration_on_btn, R.id.vibration_off_btn },
				{ R.id.voice_on_btn, R.id.voice_off_btn } };
		for (int[] toggle : toggles) {
			assertEquals(on ? R.drawable.on_button01 : R.drawable.on_button02, Host.background(settings.findViewById(toggle[0])));
			assertEquals(on ? R.drawable.off_button02 : R.drawable.off_button01, Host.background(settings.findViewById(toggle[1])));
		}
		for (String key : new String[] { "sound", "vibration", "voice" }) {
			// The default is the opposite of the expected value, so a missing key fails too.
			assertEquals(key, on, setting().getBoolean(key, !on));
		}
	}
}
