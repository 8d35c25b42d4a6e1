package com.velrotro.bree.jni;

/**
 * Pitch shifting runs in native code; Java only declares the call.
 */
public class SmbPitchShift {

    /**
     * Takes an array of floats and returns a pitch shifted array of floats.
     *
     * @param    pitchShift     amount to pitch shift
     */
    public native float[] smbPitchShift(float[] in, float pitchShift);

    static {
        System.loadLibrary("soundtouch");
    }

}
