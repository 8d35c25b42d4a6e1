/*
 * Robolectric shadow of AudioTrack that reports a phone-sized minimum buffer and turns 16-bit
 * writes into little-endian byte writes. The byte-write path is where the base shadow notifies its
 * audio data listeners, so short-array output reaches them too.
 */
package com.velrotro.ipet;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The phone's audio output as the tests hear it: a minimum buffer of about 80 ms, as phones give,
 * and 16-bit writes reported to the audio data listeners like byte writes.
 */
@Implements(AudioTrack.class)
public class PhoneAudioTrack extends ShadowAudioTrack {

	@Implementation
	protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
		// Dividing the sample rate by 12 gives about 83 ms of frames, which is then multiplied by
		// channels and two bytes per sample. For example, 44100 Hz mono gives 3675 * 1 * 2 = 7350
		// bytes.
		return sampleRateInHz / 12 * channelCount * 2;
	}

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts,
			int format, boolean isBlocking) {
		byte[] bytes = new byte[sizeInShorts * 2];
		// The shorts are packed little-endian, the byte order that Toy.shorts reads back.
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
				.put(audioData, offsetInShorts, sizeInShorts);
		// The byte count written is halved back to shorts, the unit the caller asked for.
		return native_write_byte(bytes, 0, bytes.length, format, isBlocking) / 2;
	}
}
