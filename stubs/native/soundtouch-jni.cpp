/*
 * JNI glue of the library "soundtouch": JNISoundTouch (a replacement for the SoundTouch demo's
 * class) and SmbPitchShift.smbPitchShift, both handing on to Debian's SoundTouch library.
 */
#include <jni.h>
#include <vector>
#include <soundtouch/SoundTouch.h>

using soundtouch::SAMPLETYPE;
using soundtouch::SoundTouch;

static SoundTouch soundTouch;

extern "C" {

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setSampleRate(JNIEnv *, jobject, jint rate) {
    soundTouch.setSampleRate(rate);
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setChannels(JNIEnv *, jobject, jint channels) {
    soundTouch.setChannels(channels);
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setRateChange(JNIEnv *, jobject, jfloat rate) {
    soundTouch.setRateChange(rate);
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setTempoChange(JNIEnv *, jobject, jfloat tempo) {
    soundTouch.setTempoChange(tempo);
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_setPitchSemiTones(JNIEnv *, jobject, jint pitch) {
    soundTouch.setPitchSemiTones((int) pitch);
}

JNIEXPORT void JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_putSamples(JNIEnv *env, jobject, jshortArray samples, jint length) {
    std::vector<SAMPLETYPE> in(length);
    jshort *s = env->GetShortArrayElements(samples, NULL);
    for (jint i = 0; i < length; i++) {
        in[i] = s[i] / 32768.0f;
    }
    env->ReleaseShortArrayElements(samples, s, JNI_ABORT);
    soundTouch.putSamples(in.data(), length / soundTouch.numChannels());
}

JNIEXPORT jshortArray JNICALL Java_com_example_soundtouchdemo_JNISoundTouch_receiveSamples(JNIEnv *env, jobject) {
    std::vector<jshort> out;
    SAMPLETYPE buffer[4096];
    int channels = soundTouch.numChannels();
    unsigned int frames;
    while ((frames = soundTouch.receiveSamples(buffer, 4096 / channels)) > 0) {
        for (unsigned int i = 0; i < frames * channels; i++) {
            float v = buffer[i] * 32768.0f;
            out.push_back((jshort) (v > 32767 ? 32767 : (v < -32768 ? -32768 : v)));
        }
    }
    jshortArray result = env->NewShortArray(out.size());
    env->SetShortArrayRegion(result, 0, out.size(), out.data());
    return result;
}

/* Pitch-shifts mono samples by the factor pitchShift (2 is an octave up), keeping their tempo. */
JNIEXPORT jfloatArray JNICALL Java_com_velrotro_bree_jni_SmbPitchShift_smbPitchShift(JNIEnv *env, jobject, jfloatArray in, jfloat pitchShift) {
    jsize length = env->GetArrayLength(in);
    std::vector<float> samples(length);
    env->GetFloatArrayRegion(in, 0, length, samples.data());
    SoundTouch shifter;
    shifter.setSampleRate(44100);
    shifter.setChannels(1);
    shifter.setPitch(pitchShift);
    shifter.putSamples(samples.data(), length);
    shifter.flush();
    std::vector<float> out(shifter.numSamples());
    out.resize(shifter.receiveSamples(out.data(), out.size()));
    jfloatArray result = env->NewFloatArray(out.size());
    env->SetFloatArrayRegion(result, 0, out.size(), out.data());
    return result;
}

}
