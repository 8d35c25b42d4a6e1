/*
 * Builds a pulse-coded signal as 16-bit PCM and mixes it with music for a stereo streaming
 * AudioTrack. Head, bit and end pulses are made of high and low levels held for a number of
 * milliseconds, and they are cached in lists that a subclass joins into audioData. setMusic
 * decodes a raw stream into tempBuffer. startMusicAndSignal then rewrites audioData in place, with
 * music on the left and the signal on the right, and carries startPosition between calls so the
 * music runs on from frame to frame.
 */
package com.velrotro.ipetdemo.command;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class IHeadset implements AudioTrack.OnPlaybackPositionUpdateListener {

	protected static final int rate = 44100;
	/**
	 * The device-dependent minimum for 44100 Hz stereo 16-bit output; it sizes audioTrack, and
	 * half of it sizes the subclass's signal frame.
	 */
	public static final Integer minBufferSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
			AudioFormat.ENCODING_PCM_16BIT);

	protected short PCM_BIT_LOW = -32768;
	protected short PCM_BIT_HIGH = 32767;

	/**
	 * Index into tempBuffer of the next music sample. It is kept across startMusicAndSignal calls
	 * and reset to 0 when the music runs out.
	 */
	protected int startPosition = 0;
	
	protected static IHeadset instance = null;

	public short[] audioData;

	protected ArrayList<Short> bit0List;
	protected ArrayList<Short> bit1List;
	protected ArrayList<Short> endList;
	protected ArrayList<Short> headList;
	protected ArrayList<Short> tempList;
	
	protected final String TimeFormat_Bit0 = "Bit0";
	protected final String TimeFormat_Bit1 = "Bit1";

	protected boolean onlyMusic = false;
	protected boolean onlySignal = false;
	protected boolean changeLeftRight = false;
	
	protected byte buffer[];
	
	protected short[] tempBuffer;
	
	public final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
			AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

	
	public short[] audioDataTemp = null;
	
	public boolean audioDataTempChange = false;
	
	protected int currentChannel = 0;
	protected int currentID = -1;

	// Number of stereo samples for a duration in milliseconds
	protected int TimeToSize(double duration) {

		// Counts shorts across both channels: 1 ms gives 1/1000*44100*2 = 88.2, which is cut to
		// 88, or 44 left/right pairs.
		int result = (int) (duration / 1000 * rate * 2);

		return result;

	}


	protected short[] ArrayListToShort(ArrayList<Short> data) {
		short[] result = new short[data.size()];

		for (int i = 0; i < data.size(); i++) {
			result[i] = data.get(i);
		}

		return result;
	}

	protected void ArrayListToShort(short[] result, ArrayList<Short> data) {

		// Copies as much as fits. Indices past result.length throw and are ignored, so a longer
		// list is cut off, and a shorter one leaves the tail of result as it was.
		if (result.length == 0 || data.size() == 0) {
			return;
		}

		for (int i = 0; i < data.size(); i++) {
			try {
				result[i] = data.get(i);
			} catch (Exception ex) {

			}
		}
	}

	protected void FormatHeight(ArrayList<Short> list, double time) {

		int tempSize = TimeToSize(time);

		for (int j = 0; j < tempSize; j++) {
			list.add(PCM_BIT_HIGH);
		}
	}

	protected void FormatLow(ArrayList<Short> list, double time) {

		int tempSize = TimeToSize(time);

		for (int j = 0; j < tempSize; j++) {
			list.add(PCM_BIT_LOW);
		}
	}
	
	
	// Mixes music into the left channel and the signal into the right channel
	public void startMusicAndSignal() {
		
		// audioData and tempBuffer must already be set, through testIPet and setMusic, or this
		// throws.
		int size = audioData.length;
		
		// The signal is copied once after each testIPet, which resets audioDataTempChange, because
		// the mix below overwrites audioData.
		if (!audioDataTempChange) {
			audioDataTemp = new short[size];
			
			for (int s = 0; s < size; s++) {
				audioDataTemp[s] = audioData[s];
			}
			
			audioDataTempChange = true;
		}
		
		
		int j = startPosition;
		for (int i = 0; i < size; i+=2) {
			if (j < tempBuffer.length) {
				
				short leftTemp = tempBuffer[j];
				// Only the odd indices of the signal are read, so the right-channel half of each
				// pair is kept and the even half is dropped.
				short rightTemp = audioDataTemp[i+1];
				
				if (onlyMusic) {
					leftTemp = tempBuffer[j];
					rightTemp = 0;
				}
				
				// This is checked after onlyMusic, so onlySignal wins when both are set;
				// changeLeftRight then swaps whichever pair results.
				if (onlySignal) {
					leftTemp = 0;
					rightTemp = audioDataTemp[i+1];
				}
				
				if (changeLeftRight) {
					short temp = leftTemp;
					leftTemp = rightTemp;
					rightTemp = temp;
				}
				
				audioData[i] = leftTemp;
				audioData[i+1] = rightTemp;
				
				j++;
				continue;
			}
			else {
				// When the music is used up, reading wraps to its start, and this pair of
				// audioData keeps its old values.
				startPosition = 0;
				j = 0;
			}
		}
		
		// With a frame of N shorts, j advances about N/2 per call, so each frame continues the
		// music where the last one stopped.
		startPosition = j;
	}
	
	public short[] byteArray2ShortArray(byte[] data, int items) {
	      short[] retVal = new short[items];
	      for (int i = 0; i < retVal.length; i++)
	        retVal[i] = (short) ((data[i*2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
	 
	      return retVal;
	    }
	
	public void setMusic(InputStream is) {

		// Reads up to 5 MiB. Every byte, including any file header, becomes sample data, and any
		// unread tail stays zero.
		buffer = new byte[1024*1024*5];

		try {
			int read = 0, n;
			while (read < buffer.length && (n = is.read(buffer, read, buffer.length - read)) > 0) {
				read += n;
			}

			// Always 2,621,440 samples, the whole buffer, however many bytes were actually read.
			tempBuffer = byteArray2ShortArray(buffer, buffer.length/2);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	

	protected ArrayList<Short> GetTestHead() {
		// Built once and cached; Reverse drops the cached lists when it changes the levels.
		if (headList == null) {
			headList = new ArrayList<Short>();

			// Head: 1.1 ms high (97 shorts), then 2.1 ms low (185 shorts).
			headList.addAll(GetTemp("1.1"));
			FormatLow(headList, 2.1f);
		}

		return headList;
	}

	protected ArrayList<Short> GetTestBit0() {
		if (bit0List == null) {
			bit0List = new ArrayList<Short>();

			// Bit 0 is 1 ms high then 1 ms low, 176 shorts in all; bit 1 differs only in its 2 ms
			// low, which makes 264 shorts.
			bit0List.addAll(GetTemp());

			FormatLow(bit0List, 1f);
		}

		return bit0List;
	}

	protected ArrayList<Short> GetTestBit1() {
		if (bit1List == null) {
			bit1List = new ArrayList<Short>();

			bit1List.addAll(GetTemp());
			FormatLow(bit1List, 2f);
		}

		return bit1List;
	}

	protected ArrayList<Short> GetTestEnd() {

		if (endList == null) {
			endList = new ArrayList<Short>();

			endList.addAll(GetTemp("1.1"));
		}

		return endList;
	}

	protected ArrayList<Short> GetTemp() {
		if (tempList == null) {
			tempList = new ArrayList<Short>();

			FormatHeight(tempList, 1f);
		}

		return tempList;
	}

	protected ArrayList<Short> GetTemp(String time) {
		ArrayList<Short> tLists = new ArrayList<Short>();

		// Unlike GetTemp(), this is not cached: each call parses the duration and builds a fresh
		// list.
		float tempTime = Float.parseFloat(time);
		FormatHeight(tLists, tempTime);

		return tLists;
	}

	public boolean isOnlyMusic() {
		return onlyMusic;
	}

	public void setOnlyMusic(boolean onlyMusic) {
		this.onlyMusic = onlyMusic;
	}

	public boolean isOnlySignal() {
		return onlySignal;
	}

	public void setOnlySignal(boolean onlySignal) {
		this.onlySignal = onlySignal;
	}

	public boolean isChangeLeftRight() {
		return changeLeftRight;
	}

	public void setChangeLeftRight(boolean changeLeftRight) {
		this.changeLeftRight = changeLeftRight;
	}

	public short[] getAudioData() {
		return audioData;
	}

	public void setAudioData(short[] audioData) {
		this.audioData = audioData;
	}

}
