/*
 * Checks mic mode end to end under Robolectric. A 400 Hz sine is handed to Voice, the main
 * screen's mic button opens SongActivity, and a drag up its screen picks the pitch step. An
 * AudioTrack listener collects what is played back so dominant() can measure its frequency. A
 * second test points external storage at a folder that was never made and checks that the
 * recording task is left finished rather than replaced. A third checks SmbPitchShift on its own,
 * with dominant() shared by both pitch checks.
 */
package com.velrotro.ipet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.media.AudioTrack;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.velrotro.bree.jni.SmbPitchShift;
import com.velrotro.ipet.Host;
import com.velrotro.ipet.R;
import com.velrotro.ipet.Toy;
import com.velrotro.ipet.Voice;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The voice changer: what the owner says comes back pitch-shifted, and the toy hears the step. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChangerTest {
	/**
	 * Sample rate of the spoken voice and the rate the listener keeps tracks at; one second of
	 * voice is RATE samples, 8000.
	 */
	static final int RATE = 8000;

	@After
	public void close() {
		Host.closeAll();
	}

	@Test
	public void takeComesBackShiftedByTheDraggedSemitones() {
		Host.start();
		MyContent.NAME = "hello";
		IPetMainActivity dog = Host.openFromWelcome();
		// Three seconds of room noise, then a one-second 400 Hz voice.
		short[] voice = new short[RATE];
		for (int i = 0; i < voice.length; i++) {
			// Amplitude 8000 of the 32767 a short allows; at 8000 Hz one 400 Hz cycle spans 20
			// samples.
			voice[i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * i / RATE));
		}
		Voice.speak(voice, RATE, 3);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// A one-element array so the listener lambda can record the take's track for the release
		// check at the end.
		AudioTrack[] playing = new AudioTrack[1];
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
			// Command signals go through SoundPlay.commandPlayer and are skipped, as is any track
			// at another rate, so only the take reaches played.
			if (track != SoundPlay.commandPlayer && format.getSampleRate() == RATE) {
				played.write(data, 0, data.length);
				playing[0] = track;
			}
		});
		Toy toy = Toy.listen();
		dog.findViewById(R.id.mic_mode_btn).performClick();
		SongActivity song = Host.openNext();

		// From the starting step (one semitone up), three steps up the screen.
		View screen = song.findViewById(R.id.song_main_rlt);
		// heightPixels is an int, so this is integer division plus one pixel; with a height of 800
		// a step is 800 / 21 + 1 = 39, and three moves take the finger from 300 to 183.
		float step = song.getResources().getDisplayMetrics().heightPixels / 21 + 1;
		Host.touch(screen, MotionEvent.ACTION_DOWN, 100, 300);
		for (int i = 1; i <= 3; i++) {
			Host.touch(screen, MotionEvent.ACTION_MOVE, 100, 300 - i * step);
		}

		toy.waitFor(54);
		Host.waitFor("the take to play back", () -> played.size() > RATE);
		Host.pass(1000);
		double heard = dominant(Toy.shorts(played.toByteArray()), RATE);
		// The starting step plus three gives four semitones: 400 × 2^(4/12) ≈ 504 Hz, accepted
		// within 8 Hz.
		assertEquals(400 * Math.pow(2, 4 / 12.0), heard, 8);
		Host.waitFor("the take's track to be released", () -> playing[0].getState() == AudioTrack.STATE_UNINITIALIZED);
	}

	@Test
	public void withoutStorageTheTakeEndsAndIsNotRestarted() {
		Host.start();
		MyContent.NAME = "hello";
		IPetMainActivity dog = Host.openFromWelcome();
		// No card: the folder for the take cannot be made.
		ShadowEnvironment.setExternalStorageDirectory(new File(Host.app().getCacheDir(), "removed").toPath());
		dog.findViewById(R.id.mic_mode_btn).performClick();
		SongActivity song = Host.openNext();
		AsyncTask<?, ?, ?> take = song.recordTask;
		Host.waitFor("the take to fail", () -> take.getStatus() == AsyncTask.Status.FINISHED);
		Host.pass(500);
		// The same finished task still in recordTask after 500 ms means no new take was started
		// after the failure.
		assertSame(take, song.recordTask);
	}

	@Test
	public void smbPitchShiftMovesASine() {
		float[] sine = new float[44100];
		for (int i = 0; i < sine.length; i++) {
			sine[i] = (float) Math.sin(2 * Math.PI * 440 * i / 44100);
		}
		// A factor of 1.5 on 440 Hz should give 660 Hz.
		float[] shifted = new SmbPitchShift().smbPitchShift(sine, 1.5f);
		short[] samples = new short[shifted.length];
		for (int i = 0; i < shifted.length; i++) {
			// Scaled to ±10000 so dominant() can read the shifted floats as shorts.
			samples[i] = (short) (shifted[i] * 10000);
		}
		assertEquals(660, dominant(samples, 44100), 8);
	}

	/** The strongest frequency between 100 and 2000 Hz, in 1 Hz steps. */
	static double dominant(short[] samples, int rate) {
		// For each whole frequency from 100 to 2000 Hz, correlates the samples with a cosine and a
		// sine and takes re² + im² as its power. The strict > keeps the lowest frequency on a tie,
		// so an empty or silent input gives 100. The cost is 1901 × length products, about 84
		// million for the 44100-sample test.
		double best = 0, bestPower = -1;
		for (int f = 100; f <= 2000; f++) {
			double re = 0, im = 0;
			for (int i = 0; i < samples.length; i++) {
				re += samples[i] * Math.cos(2 * Math.PI * f * i / rate);
				im += samples[i] * Math.sin(2 * Math.PI * f * i / rate);
			}
			if (re * re + im * im > bestPower) {
				bestPower = re * re + im * im;
				best = f;
			}
		}
		return best;
	}
}
