package com.velrotro.ipetdemo.command;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays raw sound resources through MediaPlayer or AudioTrack, using one shared instance.
 */
public class AudioPlayer {

	public static int MinBufferSize = 100000;

	protected static final int rate = 44100;
	private byte buffer[] = null;
	private AudioTrack at = null;
	private int pcmlen = 0;

	private static AudioTrack audioTrack;	
	private static Context	context;
	private MediaPlayer player;
	private static AudioPlayer instance;

	private AudioPlayer() {

	}

	public static AudioPlayer getInstance(Context con) {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		// Each call replaces the shared context, so all playback uses the most recent caller's
		// context.
		context	=	con;
		return instance;
	}

	public static AudioTrack getAudioTrack() {
		return getAudioTrack(AudioManager.STREAM_MUSIC);
	}

	public static AudioTrack getAudioTrack(int streamType) {

		int channel = AudioFormat.CHANNEL_OUT_STEREO;
		int encoding = AudioFormat.ENCODING_PCM_16BIT;
		// Overwrites the public MinBufferSize with the platform minimum for 44.1 kHz stereo
		// 16-bit.
		MinBufferSize = AudioTrack.getMinBufferSize(rate, channel, encoding);
		audioTrack = new AudioTrack(streamType, rate, channel, encoding,
				MinBufferSize, AudioTrack.MODE_STREAM);

		return audioTrack;
	}
	
	public void setVolume(int volume)
	{
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	

	public void playSoundEffect(int soundId) {
		try {
			// Creates a new local player on every call, so effects can overlap; none is kept in
			// the player field, and each releases itself when its effect ends.
			MediaPlayer player = MediaPlayer.create(context, soundId);
			
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void playBackgroundEffect(int soundId) {
		try {
			// Only one background player exists at a time: the previous one is stopped and released
			// before the next is created.
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}

			player = MediaPlayer.create(context, soundId);
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public	void playSoundEffectByAudioTrack(int soundId) {
		
		InputStream is = context.getResources().openRawResource(soundId);
		// The resource must fit in 2 MiB, and a single read() may return fewer bytes than the
		// stream holds.
		buffer = new byte[1024 * 1024 * 2];

		try {
			is.read(buffer);
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// WAV header: data chunk length (little-endian, bytes 40-43)
		pcmlen = 0;
		// Bytes are assembled from high to low. For example, bytes 40..43 = 10 27 00 00 give
		// 0x2710 = 10000.
		pcmlen += (buffer[43] & 0xff);
		pcmlen = pcmlen * 256 + (buffer[42] & 0xff);
		pcmlen = pcmlen * 256 + (buffer[41] & 0xff);
		pcmlen = pcmlen * 256 + (buffer[40] & 0xff);

		// WAV header: number of channels (bytes 22-23)
		int channel = (buffer[23]);
		// For example, bytes 22..23 = 02 00 give 2.
		channel = channel * 256 + buffer[22];

		// WAV header: sample rate (little-endian, bytes 24-27)
		int rate = (buffer[27] & 0xff);
		rate = rate * 256 + (buffer[26] & 0xff);
		rate = rate * 256 + (buffer[25] & 0xff);
		rate = rate * 256 + (buffer[24] & 0xff);

		// The track made for the last sound is released before the next is made.
		if (at != null) {
			at.release();
		}
		at = new AudioTrack(AudioManager.STREAM_MUSIC,
				rate, channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STATIC);

		// The PCM data starts right after the 44-byte header.
		at.write(buffer, 44, pcmlen);
		at.play();
	}
	
	public	void playSoundEffectByAudioTrack(AudioTrack audT, int soundId) {
		InputStream is = context.getResources().openRawResource(soundId);
		buffer = new byte[1024 * 1024 * 3];

		try {
			is.read(buffer);
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// Writes the whole 3 MiB buffer, including any header bytes, into the caller's track.
		audT.write(buffer, 0, buffer.length);
		audT.play();

	}
	
	public	void playSoundEffectByAudioTrackWithHead(int soundId, byte[] header) {
		InputStream is = context.getResources().openRawResource(soundId);
		buffer = new byte[1024 * 1024 * 3];

		try {
			is.read(buffer);
			is.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		// WAV header: data chunk length (little-endian, bytes 40-43)
		pcmlen = 0;
		pcmlen += (buffer[43] & 0xff);
		pcmlen = pcmlen * 256 + (buffer[42] & 0xff);
		pcmlen = pcmlen * 256 + (buffer[41] & 0xff);
		pcmlen = pcmlen * 256 + (buffer[40] & 0xff);

		// WAV header: number of channels (bytes 22-23)
		int channel = (buffer[23]);
		channel = channel * 256 + buffer[22];

		// WAV header: sample rate (little-endian, bytes 24-27)
		int rate = (buffer[27] & 0xff);
		rate = rate * 256 + (buffer[26] & 0xff);
		rate = rate * 256 + (buffer[25] & 0xff);
		rate = rate * 256 + (buffer[24] & 0xff);

		// The track made for the last sound is released before the next is made.
		if (at != null) {
			at.release();
		}
		at = new AudioTrack(AudioManager.STREAM_MUSIC,
				rate, channel == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, pcmlen, AudioTrack.MODE_STATIC);
		
		// The length fields come from the resource's own header, so its PCM data starts 44 bytes
		// after the given header.
		byte[] tempBuffer = new byte[buffer.length+header.length];
		for (int i = 0; i < header.length; i++) {
			tempBuffer[i] = header[i];
		}
		
		for (int i = 0; i < buffer.length; i++) {
			tempBuffer[header.length+i] = buffer[i];
		}

		at.write(tempBuffer, header.length + 44, pcmlen);
		at.play();

	}
	
	
	
	public void stopBackgroundEffect() {
		if (player != null)
			player.stop();
	}
}
