/*
 * Robolectric tests of the naming screen. Voice serves synthetic speech to the microphone; the
 * record button runs a three-step countdown and then a recording. The tests check the written WAV
 * file, the saved name and the processed copy. The first test then opens the dog and compares new
 * calls against the saved name. The others cover silence, and closing the screen during the
 * countdown or the recording.
 */
package com.velrotro.ipet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.velrotro.ipet.Host;
import com.velrotro.ipet.R;
import com.velrotro.ipet.Voice;
import com.velrotro.ipet.content.MyContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** Naming the pet by voice, and the dog knowing its name when it hears it. */
@RunWith(RobolectricTestRunner.class)
public class NameTest {
	/**
	 * The sample rate shared by the synthesised words and the microphone source.
	 */
	static final int RATE = 44100;
	NameActivity name;

	@Before
	public void openNameScreen() {
		Host.start();
		name = Host.openFromWelcome();
	}

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void recordedNameIsSavedAndTheDogReactsToItOnly() throws IOException {
		// The word starts 0.8 s into the recording, at peak 12000 and 120 Hz pitch.
		Voice.speak(Voice.word(Voice.WORD, RATE, 1, 12000, 120), RATE, 0.8);
		record();
		assertEquals(View.VISIBLE, name.findViewById(R.id.name_ok_btn).getVisibility());
		File take = new File(Environment.getExternalStorageDirectory(), "namePath.wav");
		try (RandomAccessFile wav = new RandomAccessFile(take, "r")) {
			// Offset 40 of a canonical 44-byte WAV header holds the data size, little-endian,
			// hence reverseBytes. It must equal the bytes after the header.
			wav.seek(40);
			assertEquals(take.length() - 44, Integer.reverseBytes(wav.readInt()));
		}
		// About 3.5 s of 16-bit samples at 44.1 kHz.
		assertTrue(take.length() > 2.5 * RATE * 2);

		// Confirming stores the name and writes a processed copy of the take.
		name.findViewById(R.id.name_ok_btn).performClick();
		assertEquals("hello", name.getSharedPreferences("PetName", Context.MODE_PRIVATE).getString("name", ""));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "namePathbyMakeUp.wav").exists());
		// Confirming then opens the dog screen, which listens for calls.
		IPetMainActivity dog = Host.openNext();

		// The same word again, slower, softer and a little higher.
		Voice.speak(Voice.word(Voice.WORD, RATE, 1.15, 5000, 130), RATE, 0.3);
		// A variant of the saved word must bring a name reaction.
		assertTrue(hears(dog));
		// A word with other formants must not.
		Voice.speak(Voice.word(Voice.OTHER_WORD, RATE, 1, 9000, 120), RATE, 0.3);
		assertFalse(hears(dog));
	}

	@Test
	public void silenceGivesNoResult() {
		// An empty take leaves only room noise for the whole recording.
		Voice.speak(new short[0], RATE, 0);
		record();
		// With nothing heard, the screen offers rename and back but no confirm.
		assertEquals(View.VISIBLE, name.findViewById(R.id.rename_iv).getVisibility());
		assertEquals(View.GONE, name.findViewById(R.id.name_ok_btn).getVisibility());
		assertEquals(View.VISIBLE, name.findViewById(R.id.name_back_btn).getVisibility());
		// The tick thread must also end after a take with no result.
		Host.waitFor("the tick thread to end", () -> !ticking());
	}

	@Test
	public void closingTheScreenStopsTheTake() {
		Voice.speak(new short[0], RATE, 0);
		File take = new File(Environment.getExternalStorageDirectory(), "namePath.wav");
		// Deleted, so existence afterwards shows whether a recording began.
		take.delete();
		// Closed as the recording is about to start: it never starts.
		countDown();
		// Closed just as the countdown ends; 1.5 s later no file may exist.
		Host.closeAll();
		Host.pass(1500);
		assertFalse(take.exists());

		// Closed while recording: the microphone stops with it.
		name = Host.open(new Intent(Host.app(), NameActivity.class));
		// A fresh screen is opened for the second case.
		countDown();
		// More than the 44-byte header means samples are being written.
		Host.waitFor("the recording", () -> take.length() > 44);
		Host.closeAll();
		// The length at closing must not grow during the next second.
		long length = take.length();
		Host.pass(1000);
		assertEquals(length, take.length());
	}

	/** Presses record and lets the countdown and the 3.5 s recording run. */
	private void record() {
		countDown();
		// The record image hiding marks the end of the recording.
		Host.waitFor("the recording's end", () -> name.findViewById(R.id.record_iv).getVisibility() == View.GONE);
	}

	/** Presses record and lets the countdown run until the recording is due to start. */
	private void countDown() {
		View record = name.findViewById(R.id.record_btn);
		record.performClick();
		// The count shows 3 at once on the click, then 2 and 1 before the button hides.
		assertEquals(R.drawable.count_down_03, Host.background(record));
		Host.waitFor("the count of 2", () -> Host.background(record) == R.drawable.count_down_02);
		Host.waitFor("the count of 1", () -> Host.background(record) == R.drawable.count_down_01);
		Host.waitFor("the countdown's end", () -> record.getVisibility() == View.GONE);
	}

	/** Whether a naming screen's tick thread is still running. */
	private static boolean ticking() {
		// Scans every live thread's stack for a frame of the tick thread class; none means the
		// thread has ended.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().equals(NameActivity.roundThred.class.getName()));
	}

	/** Presses the hear button and tells whether a name reaction followed the comparison. */
	private boolean hears(IPetMainActivity dog) {
		File processed = new File(Environment.getExternalStorageDirectory(), "callPathbyMakeUp.wav");
		// Deleted first, so its reappearance marks this call's processing rather than an earlier
		// one's.
		processed.delete();
		Host.effects().clearPlayed();
		dog.findViewById(R.id.hear_model_btn).performClick();
		Host.waitFor("the call to be processed", processed::exists);
		// Leaves time for the reaction sound to start after processing.
		Host.pass(800);
		// Any of the three reaction sounds counts as hearing the name.
		return Host.effects().wasResourcePlayed(R.raw.namereact01_v02)
				|| Host.effects().wasResourcePlayed(R.raw.namereact02_v02)
				|| Host.effects().wasResourcePlayed(R.raw.namereact03_v02);
	}
}
