/*
 * Streams an encoded value to the headset output from a background loop. testIPet turns a value
 * into a head pulse, eight bit pulses and an end pulse in audioData. StartRemote starts a timer
 * thread that, while isStart is set, mixes music into that frame and writes it to audioTrack.
 * StopRemote puts the zero frame back at once and ends the loop a second later. Pause and resume
 * only toggle isPlay, and Reverse swaps the pulse levels.
 */
package com.velrotro.ipetdemo.command;

import android.content.Context;
import android.media.AudioTrack;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HeadsetFramework extends IHeadset {

	private static volatile boolean isStart = false;
	private static volatile boolean isPlay = false;
	private static boolean isAudioChanged = false;

	private short[] temps;

	Timer timer;
	
	private Context _context;


	public HeadsetFramework(Context context) {
		_context = context;
	}

	/**
	 * Returns the instance field shared through IHeadset, which is created with the first context
	 * passed in; contexts passed on later calls are ignored.
	 */
	public static synchronized HeadsetFramework getInstance(Context context) {
		if (instance == null) {
			instance = new HeadsetFramework(context);
		}

		return (HeadsetFramework) instance;
	}

	public void StartRemote() {
		if (!isStart) {
			// The track is started before the loop, so writes from the task are played as they
			// arrive.
			audioTrack.play();
			if (timer != null) {
				isStart = true;
				isPlay = true;
				timer.cancel();
				timer = null;
			}
			 
			isStart = true;
			isPlay = true;
			
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {

					// In stream mode each write blocks until the track accepts the data, and that
					// is what paces this loop. While isPlay is false the loop keeps running but
					// writes nothing.
					while (isStart) {
						if (isPlay) {
							if (audioData != null) {
								
								// Mixes the next stretch of music into audioData before the frame
								// is written.
								startMusicAndSignal();
								audioTrack.write(audioData, 0, audioData.length);
								
							}
						}
					}
				}
			};
			timer.schedule(task, 1);
		}
	}

	public void StopRemote() {
		// Puts the frame for value 0 in place immediately; the loop keeps sending that frame for
		// about a second, until the delayed task stops it.
		reloadData();
		
		Timer stopTimer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				if (timer != null) {
					isPlay = false;
					isStart = false;

					timer.cancel();
					timer = null;

					audioTrack.stop();
				}
				stopTimer.cancel();
			}
		};
		stopTimer.schedule(task, 1000);
	}

	public void PauseRemote() {
		isPlay = false;
	}

	public void ResumeRemote() {
		isPlay = true;

	}

	public void Reverse(Boolean flag) {
		// Passing false swaps the levels, inverting pulses built after this call. The cached
		// lists are dropped so that they are built again with the new levels.
		if (flag) {
			PCM_BIT_HIGH = 32767;
			PCM_BIT_LOW = -32768;
		} else {
			PCM_BIT_HIGH = -32768;
			PCM_BIT_LOW = 32767;
		}
		headList = bit0List = bit1List = endList = tempList = null;

		reloadData();
	}

	public void reloadData() {

		testIPet(0);
	}

	private static final char CHAR_0 = '0';

	// Encodes the value as 8 bits framed by head and end pulses into audioData
	public void testIPet(int value) {
		// Example: 5 gives "101", which is padded to "00000101", so the frame is the head, five
		// bit-0 pulses, bit 1, bit 0, bit 1 and the end pulse. Values above 255 give more than
		// eight digits and are sent unpadded, and negative values give 32 digits.
		String binaryString = Integer.toBinaryString(value);
		int tempSize = 8 - binaryString.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < tempSize; i++) {
			sb.append(CHAR_0);
		}

		sb.append(binaryString);
		Log.i("SendData", "content: " + sb.toString());

		// The frame is minBufferSize/2 shorts long. The pulses fill its start and the rest stays
		// zero, or the pulses are cut off if they are longer; value 0 takes 282 + 8*176 + 97 =
		// 1787 shorts.
		short[] results = new short[minBufferSize / 2];
		char[] cs = sb.toString().toCharArray();
		if (data == null) {
			data = new ArrayList<Short>();
		}
		// Each call builds its frame alone, and the next startMusicAndSignal copies it again.
		data.clear();
		audioDataTempChange = false;
		data.addAll(GetTestHead());
		for (char temp : cs) {

			if (temp == CHAR_0) {
				data.addAll(GetTestBit0());
			} else {
				data.addAll(GetTestBit1());
			}
		}
		data.addAll(GetTestEnd());

		ArrayListToShort(results, data);
		audioData = results;
	}

	private ArrayList<Short> data;

	public void clearData() {
		if (data != null) {
			data.clear();
		}

		audioData = null;
	}

	public short[] getTempData() {
		// Made lazily as a 1000-short array and reused on every later call.
		if (temps == null) {
			temps = new short[1000];
		}

		return temps;
	}

	@Override
	public void onMarkerReached(AudioTrack track) {

		// Both position callbacks only restart playback of the shared track.
		audioTrack.play();

	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		audioTrack.play();

	}
	
	public void ToastHightLow(Context context)
	{
		Toast.makeText(context, "hight: " + String.valueOf(PCM_BIT_HIGH) + " low: "  + String.valueOf(PCM_BIT_LOW), Toast.LENGTH_SHORT).show();
	}

}
