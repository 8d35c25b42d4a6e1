/*
 * Checks SoundPlay's command thread by decoding what it writes to SoundPlay.commandPlayer and
 * waiting on the Toy for a value. One test builds a second command from another thread while the
 * first is mid-write. The other stops the thread and checks that initCommandPlay() brings sending
 * back.
 */
package com.velrotro.ipet.content;

import com.velrotro.ipet.Host;
import com.velrotro.ipet.Toy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/** The command thread that sends each built command to the toy. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayTest {
	SoundPlay sound;
	Toy toy;

	@Before
	public void start() {
		Host.start();
		sound = SoundPlay.getInstance(Host.app());
		toy = Toy.listen();
	}

	@Test
	public void aCommandBuiltWhileTheLastIsSentFollowsIt() {
		Thread[] next = new Thread[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			// next[0] == null makes this run once, on the first write that decodes to 7.
			if (track == SoundPlay.commandPlayer && next[0] == null && Toy.decode(Toy.shorts(data)).contains(7)) {
				// While the command thread writes 7, another thread builds 9 and gets as far as it can.
				next[0] = new Thread(() -> sound.builtCommand(9));
				next[0].start();
				// Spins until the new thread is blocked, with builtCommand(9) held while 7 is
				// still being written, or until that thread has finished.
				while (next[0].isAlive() && next[0].getState() != Thread.State.BLOCKED) {
					Thread.yield();
				}
			}
		});
		sound.builtCommand(7);
		toy.waitFor(9);
	}

	@Test
	public void commandsReachTheToyAfterAStopAndARestart() {
		Thread first = ReflectionHelpers.getField(sound, "commandThread");
		// Stops the thread only once it is waiting.
		Host.waitFor("the command thread to wait", () -> first.getState() == Thread.State.WAITING);
		sound.commandStop();
		sound.builtCommand(7);
		Host.waitFor("the stopped command thread to end", () -> !first.isAlive());
		sound.initCommandPlay();
		sound.builtCommand(9);
		toy.waitFor(9);
	}
}
