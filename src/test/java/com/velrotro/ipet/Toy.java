/*
 * Hears every AudioTrack write in the tests and keeps only the command track's samples. It decodes
 * them into frame values that tests can read or wait for. Toy.listen registers the listener.
 * decode first collapses the samples into runs of one sign, then matches the frame pattern over a
 * sliding window of runs.
 */
package com.velrotro.ipet;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.velrotro.ipet.content.SoundPlay;

import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The toy's side of the audio link: reads the pulse frames that reach the command track (a head
 * of 97 high and 185 low samples, eight bits of 88 high and 88 or 176 low, most significant
 * first) and keeps the values.
 */
public class Toy implements ShadowAudioTrack.OnAudioDataWrittenListener {
	/**
	 * Copy-on-write, so the test thread can read and iterate while writes append.
	 */
	private final List<Integer> commands = new CopyOnWriteArrayList<>();

	public static Toy listen() {
		Toy toy = new Toy();
		ShadowAudioTrack.addAudioDataListener(toy);
		return toy;
	}

	@Override
	public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
		// Other tracks, such as effect sounds, are ignored by identity.
		if (track == SoundPlay.commandPlayer) {
			// Each write is decoded on its own, so a frame split across two writes yields no
			// value.
			commands.addAll(decode(shorts(data)));
		}
	}

	public List<Integer> commands() {
		return commands;
	}

	public void waitFor(int command) {
		Host.waitFor("command " + command + " (heard " + commands + ")", () -> commands.contains(command));
	}

	public static short[] shorts(byte[] data) {
		short[] samples = new short[data.length / 2];
		ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return samples;
	}

	/** The values of the whole frames in the samples. */
	public static List<Integer> decode(short[] samples) {
		List<int[]> runs = new ArrayList<>(); // level, length
		for (short s : samples) {
			// Sign folds each sample into high (1), low (-1) or silence (0), so each run is a
			// stretch of one level with its length.
			int level = Integer.signum(s);
			if (!runs.isEmpty() && runs.get(runs.size() - 1)[0] == level) {
				runs.get(runs.size() - 1)[1]++;
			} else {
				runs.add(new int[] { level, 1 });
			}
		}
		List<Integer> values = new ArrayList<>();
		// A frame takes 19 runs: head high, head low, 16 bit runs and a closing high of head
		// length, so index i + 18 must exist.
		for (int i = 0; i + 18 < runs.size(); i++) {
			if (!is(runs.get(i), 1, 97) || !is(runs.get(i + 1), -1, 185)) {
				continue;
			}
			int value = 0;
			boolean frame = true;
			for (int bit = 0; bit < 8 && frame; bit++) {
				int[] high = runs.get(i + 2 + bit * 2), low = runs.get(i + 3 + bit * 2);
				// Each bit is a high of 88 then a low of 88 for 0 or 176 for 1. Doubling before
				// adding puts the first bit highest: lows 176, 88, 88, 88, 88, 88, 88, 88 give
				// 128.
				frame = is(high, 1, 88) && (is(low, -1, 88) || is(low, -1, 176));
				value = value * 2 + (is(low, -1, 176) ? 1 : 0);
			}
			if (frame && is(runs.get(i + 18), 1, 97)) {
				values.add(value);
			}
		}
		return values;
	}

	private static boolean is(int[] run, int level, int length) {
		// Lengths within two samples match, so runs of 95 to 99 all count as 97.
		return run[0] == level && Math.abs(run[1] - length) <= 2;
	}
}
