/*
 * Callback that is handed a block of recorded 16-bit samples and returns a yes/no result for them.
 */
package com.velrotro.ipet.listener;

public interface RecordListener {
	public boolean isRecord(short[] recordData);
}
