/*
 * Callback that is told whether a headset is plugged in (true) or unplugged (false).
 */
package com.velrotro.ipet.listener;

public interface HeadSetListener {
	public	void	headSet(boolean status);
}
