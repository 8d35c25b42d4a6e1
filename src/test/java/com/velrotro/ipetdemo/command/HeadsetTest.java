/*
 * Tests AudioPlayer and HeadsetFramework through Robolectric's audio shadows. Listeners on
 * ShadowAudioTrack collect what each track is given, and ShadowMediaPlayer reports the state of
 * effect players. Raw effects are WAV data played after a 44-byte header, and each new one
 * releases the last track. HeadsetFramework builds a frame of interleaved stereo shorts, with
 * music on one channel and the toy's signal on the other, which Toy.decode() reads back as the
 * value sent.
 */
package com.velrotro.ipetdemo.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.velrotro.ipet.Host;
import com.velrotro.ipet.R;
import com.velrotro.ipet.Toy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The public audio calls: raw effects through a track, and music mixed with the toy's signal. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetTest {

	@Test
	public void rawTonePlaysThroughItsOwnTrack() throws IOException {
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
			played.write(data, 0, data.length);
			assertEquals(1, format.getChannelCount());
		});
		AudioPlayer.getInstance(Host.app()).playSoundEffectByAudioTrack(R.raw.beep);

		byte[] wav = read(Host.app().getResources().openRawResource(R.raw.beep));
		// The 44-byte canonical WAV header is skipped, and every data byte must reach the track
		// unchanged and in order.
		assertArrayEquals(Arrays.copyOfRange(wav, 44, wav.length), played.toByteArray());
	}

	@Test
	public void aToneKeepsItsChannelsAndRateAndTheNextReleasesItsTrack() {
		byte[] pcm = new byte[4000];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i * 7 + 1);
		}
		ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields in order: RIFF size 36 + data, a 16-byte fmt chunk, PCM format 1, two
		// channels, 22050 Hz, a byte rate of 22050 × 4 for two 16-bit channels, block align 4, 16
		// bits, then a data chunk of 4000 bytes.
		wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 2).putInt(22050).putInt(22050 * 4)
				.putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(pcm.length).put(pcm);
		// A stereo 22.05 kHz tone in place of the raw resource.
		Context withTone = new ContextWrapper(Host.app()) {
			@Override
			public Resources getResources() {
				// Any raw id, here R.raw.beep, opens a fresh stream over the built WAV.
				Resources own = super.getResources();
				return new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(wav.array());
					}
				};
			}
		};
		List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
			// Only a write of exactly the 4000 data bytes counts, so each play adds its track
			// once.
			if (Arrays.equals(pcm, data)) {
				tracks.add(track);
			}
		});
		AudioPlayer.getInstance(withTone).playSoundEffectByAudioTrack(R.raw.beep);
		AudioPlayer.getInstance(withTone).playSoundEffectByAudioTrack(R.raw.beep);

		assertEquals(2, tracks.get(0).getChannelCount());
		assertEquals(22050, tracks.get(0).getSampleRate());
		// The second play released the first track and left its own initialized.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
		assertEquals(AudioTrack.STATE_INITIALIZED, tracks.get(1).getState());
	}

	@Test
	public void anEffectPlayerIsReleasedWhenItsEffectEnds() {
		// Every source lasts 100 ms with no preparation delay, so 200 ms later is past the end,
		// and the END state shows the player was released.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		AudioPlayer.getInstance(Host.app()).playSoundEffect(R.raw.beep);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		Host.pass(200);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void musicGoesLeftAndTheSignalRight() {
		HeadsetFramework headset = new HeadsetFramework(Host.app());
		short[] music = new short[10000];
		byte[] musicBytes = new byte[music.length * 2];
		for (int i = 0; i < music.length; i++) {
			// A ramp from −25000 to 24995 that fits in a short, written little-endian, low byte
			// first.
			music[i] = (short) (i * 5 - 25000);
			musicBytes[i * 2] = (byte) music[i];
			musicBytes[i * 2 + 1] = (byte) (music[i] >> 8);
		}
		headset.setMusic(new ByteArrayInputStream(musicBytes));
		headset.testIPet(0xA5);
		// Cloned so the saved signal stays as it is, whatever the framework writes next.
		short[] signal = headset.getAudioData().clone();
		assertEquals(Collections.singletonList(0xA5), Toy.decode(signal));

		headset.startMusicAndSignal();
		short[] mixed = headset.getAudioData();
		// In the interleaved stereo, even indices are left and carry music sample i / 2, for
		// example mixed[4] = music[2]; odd indices keep the signal's own samples.
		for (int i = 0; i < mixed.length; i += 2) {
			assertEquals(music[i / 2], mixed[i]);
			assertEquals(signal[i + 1], mixed[i + 1]);
		}

		headset.setChangeLeftRight(true);
		headset.startMusicAndSignal();
		// The music goes on where it stopped, now on the right, and the signal on the left.
		int from = headset.getAudioData().length / 2;
		// The first mix used one music sample per stereo pair, which is half the frame, so the
		// music resumes at that index.
		assertEquals(music[from], headset.getAudioData()[1]);
		assertEquals(signal[1], headset.getAudioData()[0]);
	}

	@Test
	public void eachValueAndReverseMakeANewFrame() {
		HeadsetFramework headset = new HeadsetFramework(Host.app());
		headset.setMusic(new ByteArrayInputStream(new byte[0]));
		headset.testIPet(0x12);
		headset.startMusicAndSignal();
		// Reverse(false) inverts the pulses and sends 0 again before the next value.
		headset.Reverse(false);
		headset.testIPet(0xA5);
		short[] signal = headset.getAudioData().clone();
		short[] inverted = new short[signal.length];
		for (int i = 0; i < signal.length; i++) {
			// Reduces each sample to −1, 0 or 1 of the opposite sign, which undoes the inversion
			// for decode.
			inverted[i] = (short) -Integer.signum(signal[i]);
		}
		assertEquals(Collections.singletonList(0xA5), Toy.decode(inverted));

		headset.startMusicAndSignal();
		// The right channel of the mix carries the frame built after Reverse.
		for (int i = 1; i < signal.length; i += 2) {
			assertEquals(signal[i], headset.getAudioData()[i]);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Stops when read gives 0 or −1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
