/*
 * Declares only native methods, so all their behaviour lives in the loaded native library.
 */
package com.example.soundtouchdemo;

/**
 * Replacement for the SoundTouch demo's JNI class, with the members SongActivity calls. Its native
 * side, stubs/native/soundtouch-jni.cpp in the library "soundtouch" (loaded by the caller), hands
 * on to Debian's SoundTouch library.
 */
public class JNISoundTouch {

	public native void setSampleRate(int sampleRate);

	public native void setChannels(int channels);

	/** Playback rate change in percent; 0 keeps the rate. */
	public native void setRateChange(float newRate);

	/** Tempo change in percent; 0 keeps the tempo. */
	public native void setTempoChange(float newTempo);

	public native void setPitchSemiTones(int pitch);

	public native void putSamples(short[] samples, int length);

	/** Every processed sample that is ready. */
	public native short[] receiveSamples();
}
