/*
 * Holds one shared SoundStretch instance, created once when the class initializes.
 */
package com.velrotro.bree.jni;

import org.tecunhuman.jni.SoundStretch;

public class AndroidJNI {

	public static final SoundStretch soundStretch = new SoundStretch();

}
