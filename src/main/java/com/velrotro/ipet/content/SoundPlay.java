package com.velrotro.ipet.content;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.velrotro.ipet.R;
import com.velrotro.ipet.ulit.PxUtil;
import com.velrotro.ipetdemo.command.AudioPlayer;
import com.velrotro.ipetdemo.command.HeadsetFramework;

import java.util.Timer;
import java.util.TimerTask;

public class SoundPlay {

	SoundPool soundPool;
	MediaPlayer mediaPlayer;
	private AudioManager am; // 该类提供 控制音量和铃声模式的管理功能

	int soundID;

	public Context context;

	private boolean musicPlaying = false;

	private int codeValue = 1;

	private byte[] buffer = null;

	boolean isPlay = true;

	public boolean isPlay() {
		return isPlay;
	}

	private static SoundPlay soundPlay = null;

	/**
	 * Only the first caller's Context is kept. Later calls ignore their argument.
	 */
	public static SoundPlay getInstance(Context context) {
		if (soundPlay == null) {
			// 对这个类加个锁定
			synchronized (SoundPlay.class) {
				if (soundPlay == null) {
					soundPlay = new SoundPlay(context);
				}
			}
		}

		return soundPlay;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	protected static final int rate = 44100;

	public static AudioTrack commandPlayer = null;
	private HeadsetFramework audioRobot;
	private long currentTimeMillis;
	private volatile boolean isCommandTrackPlaying;
	private CommandThread commandThread;

	public static boolean wiredHeadsetOn = false;

	private boolean isCommandMusiceChange;
	private long currentTimeMillis2;
	private static final String IPETDEMO = "IPETDEMO";
	boolean isSendingCommand;
	private static final int Toast_Flag = 898;

	int musicL;
	int musicR;
	int commandL;
	int commandR;

	public SoundPlay(Context con) {
		this.context = con;
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// With one stream, starting an effect stops any effect still playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		this.mediaPlayer = new MediaPlayer();

		// Call initPlayer first, because initCommandPlay uses commandPlayer and audioRobot, which
		// it creates.
		initPlayer();
		initCommandPlay();

	}

	// 从第一个音效资源 id 起依次载入 37 个音效
	public void loadEffet() {
		for (int i = 0; i < 37; i++) {
			soundPool.load(context, R.raw.back + i, 1);
		}
	}

	public void mediaplay(int soundid) {
		int streamId;
		if (isPlay) {
			// The right volume is 0, so effects sound on the left channel only. This keeps them
			// apart from command audio, which updateChannel sends right by default.
			streamId = soundPool.play(soundid,
					PxUtil.changeIntToFlaot(MyContent.volume), 0, 1, 0, 1);
			// SoundPool returns 0 when it cannot play, for example when the sound has not finished
			// loading.
			if (streamId == 0) {
				Log.e("fail", "playFail" + soundid);
			} else {
				Log.e("success", "playSuccess" + soundid);
			}
			// 0 不循环直接播放完结束，-1 循环播放不停止，其他数字 比如3 播放3次后停止
			soundPool.setLoop(streamId, 0);// 循环次数

		}
	}

	public void initPlayer() {
		audioRobot = HeadsetFramework.getInstance(context);
		commandPlayer = AudioPlayer.getAudioTrack(AudioManager.STREAM_MUSIC);
		updateChannel();

	}

	/**
	 * Music and commands use opposite stereo channels: music left and commands right by default,
	 * swapped when the flag is set. Only the command track's volumes are applied here.
	 */
	public void updateChannel() {

		if (!isCommandMusiceChange) {
			musicL = 1;
			musicR = 0;
			commandL = 0;
			commandR = 1;
		} else {
			musicL = 0;
			musicR = 1;
			commandL = 1;
			commandR = 0;
		}
		commandPlayer.setStereoVolume(commandL, commandR);
	}

	public void builtCommand(int commandId) {

		// Under the command thread's lock, so the thread does not fetch or clear a half-built command.
		synchronized (commandThread) {
			audioRobot.clearData();
			audioRobot.testIPet(commandId);
			commandThread.notifyThread();
		}

	}

	public void initCommandPlay() {
		if (commandPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED
				|| commandPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
			commandPlayer.play();
		}

		audioRobot.reloadData();

		isCommandTrackPlaying = true;

		// A thread that ended after commandStop is replaced, and its idle timer with it.
		if (commandThread == null || !commandThread.isAlive()) {
			if (commandThread != null) {
				commandThread.stopTimerTask();
			}
			commandThread = new CommandThread();
			commandThread.start();
		}
		// Idle data starts again after releaseAudioTrack stopped it.
		commandThread.startTimeTask();

	}

	public void commandStop() {
		try {

			isCommandTrackPlaying = false;
			if (commandPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				// flush discards queued audio that has not played yet, so stop does not finish it.
				commandPlayer.flush();
				commandPlayer.stop();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void musicStop() {
		isCommandTrackPlaying = false;
	}

	public void releaseAudioTrack() {
		if (commandPlayer != null) {
			commandThread.stopTimerTask();
			commandPlayer.release();
		}
	}

	public class CommandThread extends Thread {

		private Timer timer;
		private TimerTask timerTask;

		public CommandThread() {
			timer = new Timer();
			startTimeTask();

		}

		public void run() {

			short[] data;

			// The flag is checked only after waitThread returns, so clearing it takes effect on
			// the next notifyThread. The lock is held from fetching the data until wait releases
			// it, so no command is built or notified in between and no idle data is written.
			while (isCommandTrackPlaying) {
				try {
					synchronized (this) {
						data = audioRobot.getAudioData();
						if (data != null && data.length > 0) {
							Log.i("DataLength", "data length: " + data.length);
							commandPlayer.write(data, 0, data.length);							
						}
						audioRobot.clearData();
						waitThread();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Both methods lock the thread object, as wait and notify require. isSendingCommand stays
		 * true from here until the next wait, so the timer, which checks it under the same lock,
		 * skips idle data meanwhile.
		 */
		public synchronized void notifyThread() {
			isSendingCommand = true;
			notify();
		}

		public synchronized void waitThread() {

			try {

				currentTimeMillis2 = System.currentTimeMillis();

				long tempTime = currentTimeMillis2 - currentTimeMillis;
				Log.i("TempTime", "" + tempTime);
				
				isSendingCommand = false;
				wait();	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public synchronized void startTimeTask() {
			try {

				if (timerTask == null) {
					timerTask = new TimerTask() {

						@Override
						public void run() {							
							try {
								
								synchronized (CommandThread.this) {
									if (!isSendingCommand) {
										short[] data = audioRobot.getTempData();
										Log.i("SendFreeData", "send");
										commandPlayer.write(data, 0, data.length);
									} else {
										Log.i("SendFreeData", "pass");
									}
								}
								

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};

					// Idle data is written at once and then every 1500 ms on the Timer's own
					// thread.
					timer.schedule(timerTask, 0, 1500);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public synchronized void stopTimerTask() {
			try {
				if (timerTask != null) {
					timerTask.cancel();
					// Clearing the field lets startTimeTask schedule a new task.
					timerTask = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void log(String message) {
		Log.i(IPETDEMO, message);
	}
	
	
	

}
