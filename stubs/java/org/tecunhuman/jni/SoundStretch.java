package org.tecunhuman.jni;

/**
 * Plain stand-in for an outside SoundStretch class that AndroidJNI creates and nothing calls; it
 * holds only its constructor.
 */
public class SoundStretch {
}
