/*
 * Two stateless conversions: a volume level into a gain, and dp into pixels.
 */
package com.velrotro.ipet.ulit;

import android.content.Context;

public class PxUtil {

	/**
	 * Turns the app's volume level 0..15 (MyContent.volume) into the 0.0..1.0 gain that SoundPool,
	 * AudioTrack and MediaPlayer take. For example, 15 gives 1.0 and 3 gives 0.2.
	 */
	public static float changeIntToFlaot(int volume) {
		return volume / 15f;
	}

	/**
	 * Turns dp into pixels with the display density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds the result: 11 dp at density 1.5 gives 16.5 + 0.5, so
		// 17 pixels.
		return (int) (dpValue * scale + 0.5f);
	}
}
