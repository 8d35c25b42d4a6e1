package com.example.soundtouchdemo;

/**
 * Replacement for the SoundTouch demo's helper, with the member SongActivity calls.
 */
public class Utils {

	/** The samples as little-endian bytes, two a sample. */
	public static byte[] shortToByteSmall(short[] samples) {
		byte[] bytes = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			bytes[i * 2] = (byte) samples[i];
			bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
		}
		return bytes;
	}
}
