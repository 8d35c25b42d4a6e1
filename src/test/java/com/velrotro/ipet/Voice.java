/*
 * Synthesises test speech and serves it to the emulated microphone. word builds a pulse train at
 * the given pitch and passes it through three resonators in series, whose centre frequencies glide
 * between formant targets; it then fades the ends and normalises to a peak. speak installs a
 * source provider on ShadowAudioRecord, so each new AudioRecord gets its own source that plays
 * noise, then the take, then noise, at wall-clock pace.
 */
package com.velrotro.ipet;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import java.util.Random;

/**
 * The owner's voice: words made of vowel formants over a voiced pulse train, fed to the
 * microphone in real time.
 */
public final class Voice {
	/** Formant targets of a word: time in seconds, then F1, F2 and F3 in Hz. */
	public static final double[][] WORD = { { 0, 700, 1200, 2600 }, { 0.15, 700, 1200, 2600 },
			{ 0.3, 300, 2300, 3000 }, { 0.45, 300, 2300, 3000 } };
	public static final double[][] OTHER_WORD = { { 0, 300, 800, 2300 }, { 0.15, 300, 800, 2300 },
			{ 0.3, 600, 1800, 2500 }, { 0.45, 500, 1700, 2500 } };

	private Voice() {
	}

	/** The word said at the given speed (1 is 0.45 s), peak amplitude and pitch. */
	public static short[] word(double[][] targets, int rate, double scale, int peak, double pitch) {
		// The length is the last target's time stretched by scale. For example, 0.45 s * 1.15 *
		// 44100 truncates to 22821 samples.
		int n = (int) (targets[targets.length - 1][0] * scale * rate);
		double[] out = new double[n];
		double[][] state = new double[3][2];
		double phase = 0, max = 0;
		for (int i = 0; i < n; i++) {
			// t maps back to unstretched target time, so one table serves every scale.
			double t = (double) i / rate / scale;
			int k = 0;
			// Finds the segment k to k + 1 that holds t, stopping at the last pair so k + 1 stays
			// in range.
			while (k < targets.length - 2 && t > targets[k + 1][0]) {
				k++;
			}
			// w is the fraction through the segment, capped at 1. For example, t = 0.2 in the
			// segment 0.15 to 0.3 gives w = 1/3.
			double w = Math.min(1, (t - targets[k][0]) / (targets[k + 1][0] - targets[k][0]));
			// The phase emits one unit pulse each time it wraps, pitch times a second. At 120 Hz
			// and 44100 Hz that is about every 367 samples.
			phase += pitch / rate;
			double y = phase >= 1 ? 1 : 0;
			phase -= Math.floor(phase);
			for (int f = 0; f < 3; f++) {
				double freq = targets[k][f + 1] + (targets[k + 1][f + 1] - targets[k][f + 1]) * w;
				double bandwidth = 80 + 20 * f;
				// Two-pole resonator: c sets the pole radius from the bandwidth and b places the
				// peak at freq. The input gain 1 - b - c makes the gain at zero frequency exactly
				// one.
				double c = -Math.exp(-2 * Math.PI * bandwidth / rate);
				double b = 2 * Math.exp(-Math.PI * bandwidth / rate) * Math.cos(2 * Math.PI * freq / rate);
				double v = (1 - b - c) * y + b * state[f][0] + c * state[f][1];
				state[f][1] = state[f][0];
				state[f][0] = v;
				// Each resonator filters the previous one's output.
				y = v;
			}
			// The first and last 30 ms ramp up from and down to zero; at 44.1 kHz that is 1323
			// samples each.
			out[i] = y * Math.min(1, Math.min(i, n - i) / (0.03 * rate));
			max = Math.max(max, Math.abs(out[i]));
		}
		short[] samples = new short[n];
		for (int i = 0; i < n; i++) {
			// Scaling by the largest magnitude puts the loudest sample at peak.
			samples[i] = (short) (out[i] / max * peak);
		}
		return samples;
	}

	/**
	 * From now on every new recording hears, in real time, a little room noise, the take after
	 * the given delay, then room noise again.
	 */
	public static void speak(short[] take, int rate, double delaySeconds) {
		// Weak keys let finished records be collected. The synchronized wrapper keeps concurrent
		// lookups consistent.
		Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
		// computeIfAbsent gives each AudioRecord a single source, so its read position carries
		// across reads.
		ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
			// A fixed seed makes the noise the same on every run.
			final Random noise = new Random(7);
			final int start = (int) (delaySeconds * rate);
			long first;
			int served;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				// The clock starts on the first read, so pacing counts from then.
				if (served == 0) {
					first = System.currentTimeMillis();
				}
				for (int i = 0; i < size; i++, served++) {
					int at = served - start;
					// Gaussian noise of standard deviation 20 is added before, during and after
					// the take.
					data[offset + i] = (short) ((at >= 0 && at < take.length ? take[at] : 0) + noise.nextGaussian() * 20);
				}
				// Sleeps until the wall-clock time the served samples cover. After 44100 samples
				// at 44100 Hz, that is one second after the first read.
				long due = first + served * 1000L / rate;
				try {
					Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					// Restores the interrupt flag and still returns the filled data.
					Thread.currentThread().interrupt();
				}
				return size;
			}
		}));
	}
}
