/*
 * Built with getInstanse, then used through setOutputFile, prepare, start, stop and release in
 * that order. In the uncompressed mode the recording thread owns the file between start and stop.
 * stop ends that thread, waits for it, and only then rewrites the header, so the lengths it writes
 * cover every block that was kept.
 */
package com.velrotro.ipet.ulit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.velrotro.ipet.listener.RecordListener;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone either compressed through MediaRecorder or uncompressed: 16-bit mono PCM
 * read with AudioRecord on its own thread, every block handed to the RecordListener, and written as
 * a WAV file whose header gets the real lengths when recording stops.
 */
public class ExtAudioRecorder {
	private static final String TAG = "ExtAudioRecorder";
	private static final int RATE = 44100;
	private static final int HEADER_SIZE = 44;

	private final boolean compressed;
	private MediaRecorder mediaRecorder;
	private AudioRecord audioRecord;
	private int bufferSize;
	private String filePath;
	private RandomAccessFile file;
	private int dataSize;
	private RecordListener recordListener;
	private Thread thread;
	/**
	 * Volatile so the recording thread sees stop() clear it.
	 */
	private volatile boolean recording;

	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder(compressed);
	}

	private ExtAudioRecorder(boolean compressed) {
		this.compressed = compressed;
		if (compressed) {
			mediaRecorder = new MediaRecorder();
			// MediaRecorder needs the source, then the output format, then the encoder, in this
			// order.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		} else {
			// The minimum buffer size in bytes for 44100 Hz mono 16-bit; the thread's short buffer
			// holds half as many samples.
			bufferSize = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
	}

	public void setOutputFile(String path) {
		filePath = path;
		if (compressed) {
			mediaRecorder.setOutputFile(path);
		}
	}

	public void setRecordListener(RecordListener recordListener) {
		this.recordListener = recordListener;
	}

	public void prepare() {
		try {
			if (compressed) {
				mediaRecorder.prepare();
			} else {
				file = new RandomAccessFile(filePath, "rw");
				// Truncates any earlier recording at this path.
				file.setLength(0);
				// Room for the header, which stop() fills in once the lengths are known.
				file.write(new byte[HEADER_SIZE]);
				dataSize = 0;
			}
		} catch (IOException e) {
			// Checked failures become unchecked, so a caller that doesn't catch them fails at
			// prepare rather than at start.
			throw new IllegalStateException("cannot record to " + filePath, e);
		}
	}

	public void start() {
		if (compressed) {
			mediaRecorder.start();
			return;
		}
		audioRecord.startRecording();
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				short[] buffer = new short[bufferSize / 2];
				while (recording) {
					int read = audioRecord.read(buffer, 0, buffer.length);
					if (read > 0) {
						// A copy trimmed to the samples actually read, so the listener never sees
						// leftover samples from an earlier, longer read.
						short[] block = new short[read];
						System.arraycopy(buffer, 0, block, 0, read);
						// The listener's verdict decides whether the block is kept.
						if (recordListener == null || recordListener.isRecord(block)) {
							write(block);
						}
					}
				}
			}
		});
		thread.start();
	}

	private void write(short[] block) {
		byte[] bytes = new byte[block.length * 2];
		for (int i = 0; i < block.length; i++) {
			// Little-endian, low byte first, as WAV stores samples: 0x1234 becomes 0x34 then 0x12,
			// and -2 becomes 0xFE then 0xFF.
			bytes[i * 2] = (byte) block[i];
			bytes[i * 2 + 1] = (byte) (block[i] >> 8);
		}
		try {
			file.write(bytes);
			// Counts bytes, two per sample; only the recording thread changes it, and stop reads
			// it after join.
			dataSize += bytes.length;
		} catch (IOException e) {
			Log.e(TAG, "write failed", e);
		}
	}

	public void stop() {
		if (compressed) {
			mediaRecorder.stop();
			return;
		}
		recording = false;
		try {
			// Waiting for the thread means no write can land after the header is written or the
			// file is closed.
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		try {
			file.seek(0);
			file.write(wavHeader(dataSize));
			file.close();
		} catch (IOException e) {
			Log.e(TAG, "cannot finish " + filePath, e);
		}
	}

	public void release() {
		if (compressed) {
			mediaRecorder.release();
		} else {
			audioRecord.release();
		}
	}

	/** The 44-byte header of a 16-bit mono PCM WAV file holding dataSize bytes of samples. */
	private static byte[] wavHeader(int dataSize) {
		byte[] h = new byte[HEADER_SIZE];
		putString(h, 0, "RIFF");
		// The RIFF chunk size is the file length minus 8: the 36 remaining header bytes plus the
		// samples.
		putInt(h, 4, 36 + dataSize);
		putString(h, 8, "WAVEfmt ");
		putInt(h, 16, 16);
		// putInt's little-endian order writes the low 16-bit half first, which puts the format
		// before the channel count as the header lays them out.
		putInt(h, 20, 1 | (1 << 16)); // PCM, one channel
		putInt(h, 24, RATE);
		// The byte rate is 44100 samples a second times 2 bytes, or 88200.
		putInt(h, 28, RATE * 2);
		putInt(h, 32, 2 | (16 << 16)); // block align 2, 16 bits a sample
		putString(h, 36, "data");
		putInt(h, 40, dataSize);
		return h;
	}

	private static void putString(byte[] h, int at, String s) {
		for (int i = 0; i < s.length(); i++) {
			h[at + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] h, int at, int value) {
		for (int i = 0; i < 4; i++) {
			// Little-endian: 88200 (0x00015888) is stored as 0x88, 0x58, 0x01, 0x00.
			h[at + i] = (byte) (value >> (8 * i));
		}
	}
}
