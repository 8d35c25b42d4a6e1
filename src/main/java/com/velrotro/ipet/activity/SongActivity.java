/*
 * Records speech from the microphone, waits until it goes quiet, then plays it back with its pitch
 * shifted by the native SoundTouch library, and repeats. onResume starts RecordTask, which reads 8
 * kHz mono 16-bit PCM and uses getRecordVoiceValue to compare each read against a running noise
 * floor. Once voice is heard it writes samples to record2.pcm, and it stops after enough quiet
 * reads; its onPostExecute then launches PlayTask, which runs readlyRecording through
 * noiseSuppressor and changePitchOfSound into an AudioTrack and restarts recording a second later.
 * Vertical drags on the dog area step count through 0..20, set pitchShift to count - 10 and swap
 * among 21 preloaded frames, and a short tap starts rebackThread to walk count back to 10. The UI
 * thread and the background tasks share the flags isRecording, isPlaying, isRecord, isPause and
 * isBack, and onPause clears the first two so both loops end.
 */
package com.velrotro.ipet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.soundtouchdemo.JNISoundTouch;
import com.example.soundtouchdemo.Utils;
import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.ulit.LoadingDialog;
import com.velrotro.ipet.ulit.PxUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class SongActivity extends BaseActivity {
	ImageView btn_bg;
	Button btn_main_dog, btn_music_dog, btn_song_cancel,btn_song_help;
	Button btn_home;
	RelativeLayout rlt_main_song,rlt_song;
	RelativeLayout dogSong;
	ImageView iv_song_record;
	ImageView seek_voice;
	ImageView iv_song_level, iv_help_arrow, iv_help_hand;
	BitmapFactory.Options options1;
	/**
	 * Decodes the 21 background frames into allbitmap off the UI thread; entries stay null until
	 * it reaches them.
	 */
	imageTask task;
	MediaPlayer mediaPlayer;
	private LoadingDialog loadingDialog;
	FileInputStream fis;

	/**
	 * destance is the drag distance for one pitch step, screenH / 21; a 1260 px tall screen gives
	 * 60 px a step.
	 */
	int screenW, screenH, iv_H, destance;
	float rate;
	/**
	 * Last loudness computed by getRecordVoiceValue, read by handler message 3 to seed
	 * recordVolume.
	 */
	float dB;
	private TranslateAnimation myAnimation_Translate;
	private String dataPath;
	private File audioFile1;
	/**
	 * volumecount counts the reads skipped before voice detection; volumecount2 counts quiet reads
	 * once a take has started.
	 */
	int volumecount = 0;
	int volumecount2 = 0;
	/**
	 * Lowest dB seen so far, used as the noise floor; 0 means it has not been seeded yet.
	 */
	private float recordVolume = 0;
	
	/**
	 * isRecording keeps the record loop running, isRecord means voice was detected and samples are
	 * being written, isHelp marks the help overlay, and isClose tracks whether the home button is
	 * slid away.
	 */
	boolean isRecording = false, isRecord = false, startRecord = false,isHelp = false,isClose = true;

	private PlayTask player;
	private JNISoundTouch soundtouch;
	// 默认为：1，往上为升调，往下为降调
	private int pitchShift =  1;

	/**
	 * Only slots 0..20 are filled and recycled, indexed by count.
	 */
	Bitmap[] allbitmap = new Bitmap[22];
	int imageH, imageW;
	RecordTask recordTask;
	volatile boolean isBack = false, isMove = false;
	/**
	 * count runs 0..20 with 10 as the centre; starting at 11 matches the initial pitchShift of 1.
	 * realCount holds count while the help overlay borrows it.
	 */
	int count = 11,realCount = 0;
	/**
	 * Translation end point of the last move(), so the next level animation starts where the
	 * marker sits.
	 */
	float tempCount = 0;
	private boolean isPlaying,isPause;
	View.OnTouchListener dogListener;
	// 声音设置
	private int frequence = 8000;
	private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	static{
		// Runs once when the class is initialised, before onCreate constructs JNISoundTouch, whose
		// methods need this native library.
		System.loadLibrary("soundtouch");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog();
		mediaPlayer = new MediaPlayer();
		soundtouch = new JNISoundTouch();
		// init sets the content view and finds dogSong, which is used a few lines below, so it
		// must run first.
		init();

		// The processor is set to the recording format, 8000 Hz mono, with zero rate and tempo
		// change, so only the semitone shift set per chunk alters the sound.
		soundtouch.setSampleRate(frequence);
		soundtouch.setChannels(1);
		soundtouch.setRateChange(0);
		soundtouch.setTempoChange(0);
		// A starting background is decoded here on the UI thread because imageTask has not filled
		// allbitmap yet.
		dogSong.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
				.decodeStream(
						getResources().openRawResource(
								R.drawable.voice_changer_bkg_11), null,
						options1)));
		task = new imageTask();
		task.execute();
		initListener();
		initFile();
		startHomeButton();
	}

	/**
	 * 初始化
	 */
	private void init() {
		setContentView(R.layout.song_layout);
		iv_song_level = (ImageView) findViewById(R.id.song_level_iv);
		rlt_song = (RelativeLayout) findViewById(R.id.song_rlt);
		dogSong = (RelativeLayout) findViewById(R.id.dogSong);
		btn_main_dog = (Button) findViewById(R.id.main_dog_btn);
		btn_music_dog = (Button) findViewById(R.id.music_dog_btn);
		btn_bg = (ImageView) findViewById(R.id.song_btn_bg);
		iv_song_record = (ImageView) findViewById(R.id.song_record_iv);
		seek_voice = (ImageView) findViewById(R.id.voice_iv);
		rlt_main_song = (RelativeLayout) findViewById(R.id.song_main_rlt);
		btn_song_cancel = (Button) findViewById(R.id.song_help_cancel_btn);
		btn_song_help = (Button) findViewById(R.id.song_help_btn);
		iv_help_arrow = (ImageView)findViewById(R.id.song_help_arrow_iv);
		iv_help_hand = (ImageView)findViewById(R.id.song_help_hand_iv);
		btn_home = (Button) findViewById(R.id.home_back_btn);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		destance = screenH / 21;
		options1 = new BitmapFactory.Options();
		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		options1.inPurgeable = true;
		options1.inInputShareable = true;
		// inSampleSize 2 halves each bitmap dimension on screens narrower than 480 px, cutting
		// memory to a quarter.
		if (screenW < 480) {
			options1.inSampleSize = 2;
		}
		// Sizes are laid out for a 480 x 621 design and scaled by rate; a 720 px wide screen gives
		// rate 1.5 and a dog area at least 931 px high.
		imageH = 621;
		imageW = 480;
		rate = (float) screenW / imageW;
		dogSong.setMinimumHeight((int) (imageH * rate));
		btn_bg.setMinimumHeight((int) (120 * rate));
		btn_bg.setMinimumWidth((int) (222 * rate));
		setView(btn_main_dog);
		setView(btn_music_dog);
		setView(btn_song_cancel);
		setView(btn_song_help);
		setView(btn_home);

	}

	/**
	 * 创建缓存文件路径与文件
	 */
	private void initFile() {
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/";
		// One folder level named after the package under external storage; mkdir creates only that
		// last level.
		dataPath = root + getClass().getPackage().getName() + "/";
		File dir = new File(dataPath);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// Recording and playback share this one file, and each new take truncates it when it is
		// opened for output.
		audioFile1 = new File(dataPath + "record2.pcm");
	}

	/**
	 * 播放录声波形文件采集的数据
	 */
	public void readlyRecording() {
		// Set before the loop so onPause can end playback by clearing it.
		isPlaying = true;
		
		int bufsize = AudioTrack
				.getMinBufferSize(frequence, channelConfig, audioEncoding);
		// bufsize is in bytes, so bufsize / 4 shorts fill half the minimum buffer; a 1280-byte
		// minimum gives 320 samples a chunk.
		short[] buffer = new short[bufsize / 4]; // 定义缓冲

		DataInputStream dis = null;
		AudioTrack track = null;
		try {
			initFile();
			dis = new DataInputStream(new BufferedInputStream(
					new FileInputStream(audioFile1)));
			track = new AudioTrack(AudioManager.STREAM_MUSIC, frequence,
					channelConfig, audioEncoding, bufsize, AudioTrack.MODE_STREAM);
			track.setStereoVolume(PxUtil.changeIntToFlaot(MyContent.volume), 0);
			track.play();// 开始播放
			while (isPlaying && dis.available() > 0) {
				// Volume is reapplied every chunk so a change to MyContent.volume is heard during
				// playback.
				track.setStereoVolume(PxUtil.changeIntToFlaot(MyContent.volume), 0);
				int i = 0;
				// readShort reads big-endian pairs, matching the writeShort calls in RecordTask.
				while (dis.available() > 0 && i < buffer.length) {
					buffer[i] = dis.readShort();
					i++;
				}
				// The last chunk of a take may be short; its unread tail is silence, not the
				// previous chunk's samples.
				Arrays.fill(buffer, i, buffer.length, (short) 0);
				// Each sample is quartered before the pitch shift.
				noiseSuppressor(buffer, 0, buffer.length);
				byte[] newsong = changePitchOfSound(buffer);
				// 然后将数据写入到AudioTrack中
				track.write(newsong, 0, newsong.length);
			}
			track.stop();
			dis.close();
		} catch (Exception e) {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (Exception ignored) {
			}
		} finally {
			if (track != null) {
				track.release();
			}
		}
	}

	public void setView(View v) {
		// Scales a button to the 93 x 80 design size.
		v.setMinimumHeight((int) (80 * rate));
		v.setMinimumWidth((int) (93 * rate));
	}

	/**
	 * 监听操作
	 */
	public void initListener() {
		dogListener = new View.OnTouchListener() {
			float startY = 0, endY = 0;
			long startTime = 0, endTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Any touch on the dog area slides an open home button back first.
					if(!isClose){
						isClose = true;
						homeButton();
					}

					result = true;
					startY = event.getY();

					startTime = System.currentTimeMillis();

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					result = true;
					endY = event.getY();
					// Each move event is checked once and startY is reset, so a single event
					// yields at most one step; with destance 60, a 130 px jump in one event still
					// moves count by only 1.
					if (endY - startY > destance) {// 升降调，一格半个音阶
						if (count == 0) {
							count = 0;
						} else {
							count--;
						}
						// pitchShift ranges over -10..10 semitones.
						pitchShift = count - 10;
						move();
						startY = endY;
					} else if (endY - startY < -destance) {
						if (count == 20) {
							count = 20;
						} else {
							count++;
						}
						pitchShift = count - 10;
						move();
						startY = endY;
					}
					Log.e("pitch", pitchShift + "");
					// Falls back to decoding a frame directly while imageTask has not reached this
					// index.
					if (allbitmap[count] == null) {
						dogSong.setBackgroundDrawable(new BitmapDrawable(
								BitmapFactory
										.decodeStream(
												getResources().openRawResource(
														R.drawable.voice_changer_bkg_01),
												null, options1)));
					} else {
						dogSong.setBackgroundDrawable(new BitmapDrawable(
								allbitmap[count]));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					endTime = System.currentTimeMillis();
					// A touch shorter than 200 ms counts as a tap and springs the pitch back
					// toward the centre, unless a spring-back is already running.
					if (endTime - startTime < 200 && !isBack) {
						isBack = true;
						new Thread(new rebackThread()).start();
					}
					Log.e("startTime", startTime + "");

				}
				return result;
			}

		};
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The first click slides the home button in; a second click plays a sound and
				// returns to WelcomeActivity.
				if(isClose){
					isClose = false;
					homeButton();
				}else{
					am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
					soundPlay.mediaplay(MyContent.home_v02_ID);
					Intent intent = new Intent(SongActivity.this,WelcomeActivity.class);
					btn_home.setBackgroundResource(R.drawable.home_button02);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
				}
			}
		});
		// The help overlay consumes ACTION_DOWN so touches do not reach the views beneath it.
		rlt_song.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					return true;
				}
				return false;
			}
		});
		btn_song_help.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing isRecording ends the running take; count is saved in realCount and set
				// to 20 so the marker animates from the top.
				isRecord = false;
				isHelp = true;
				realCount = count;
				count = 20;
				move();
				rlt_song.setVisibility(View.VISIBLE);
				startHandAnimation();
				startlevelAnimation();
				isRecording = false;
				iv_song_record.setBackgroundResource(R.drawable.on_air01);
			}
		});
		btn_song_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isHelp = false;
			
				// Recording restarts only if neither loop is running, then count and the marker
				// are restored.
				if(!isPlaying && !isRecording){
					startRecording();
				}
				
				stopHandAnimation();
				stopLevelAnimation();
				count = realCount;
				move();
				rlt_song.setVisibility(View.GONE);
				rlt_main_song.setOnTouchListener(dogListener);
			}
		});
		btn_main_dog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
				Intent in = new Intent();
				in.setClass(SongActivity.this, IPetMainActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				// Stops frame decoding before the activity finishes.
				if (task != null) {
					task.cancel(true);
				}
				isBack = false;
				finish();
			}
		});
		btn_music_dog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
				soundPlay.mediaplay(MyContent.info_ID);
				Intent in = new Intent();
				in.setClass(SongActivity.this, MusicActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				if (task != null) {
					task.cancel(true);
				}
				isBack = false;
				finish();
			}
		});
		rlt_main_song.setOnTouchListener(dogListener);
	}

	/**
	 * 开始异步录音线程
	 */
	public void startRecording() {
		// Does nothing while a playback is running; PlayTask restarts recording when it ends.
		if(!isPlaying){
			recordTask = new RecordTask();
			recordTask.execute();
		}
		
	}

	/**
	 * 录音的异步线程
	 */
	class RecordTask extends AsyncTask<Void, Integer, Void> {

		private AudioRecord record;
		private int cAmplitude;

		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			isRecording = true;
			DataOutputStream dos = null;
			try {

				initFile();

				dos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								audioFile1)));

				// The size is in bytes plus 100 but is used as a count of shorts, so each read
				// asks for that many samples.
				int buffersize = AudioRecord.getMinBufferSize(frequence,
						channelConfig, audioEncoding) + 100;
				record = new AudioRecord(MediaRecorder.AudioSource.MIC,
						frequence, channelConfig, audioEncoding, buffersize);
				short[] buffer = new short[buffersize];
				record.startRecording();
				int r = 0;
				while (isRecording) {
					int bufferReadResult = record.read(buffer, 0, buffer.length);
					cAmplitude = 0;
					if (audioEncoding == 16) {
						for (int m = 0; m < buffer.length / 2; m++) {
						}
					} else {
						for (int i = 0; i < buffer.length; i++) {
							if (buffer[i] > cAmplitude) {
								cAmplitude = buffer[i];
							}
						}
					}
					// 波形的 计算方法
					double voice = getRecordVoiceValue(buffer,
							bufferReadResult);
					// The first five reads after a reset are not tested for voice, which gives
					// getRecordVoiceValue time to seed recordVolume.
					if (volumecount < 5) {
						volumecount++;
					} else if (voice > 20) {
						Message message = new Message();
						message.what = 2;
						normalhandler.sendMessage(message);
						isRecord = true;
					}
					// Once a take has started, every read is written, quiet ones included, up to
					// bufferReadResult samples.
					if (isRecord) {
						for (int i = 0; i < bufferReadResult; i++) {

							dos.writeShort(buffer[i]);

						}
						publishProgress(r);
						r++; // 自增进度值
						// volumecount2 is not reset by loud reads, so the take ends after more
						// than 10 quiet reads counted since it began.
						if (isRecord && voice < 10) {
							volumecount2++;
							if (volumecount2 > 10) {
								volumecount = 0;
								volumecount2 = 0;
								isRecording = false;
							}
						}
					}

				}

				// Message 4 switches the on-air icon back.
				Message message = new Message();
				message.what = 4;
				normalhandler.sendMessage(message);
				record.stop();
				record.release();

				dos.close();

			} catch (Exception e) {
				// 运行时需要文件夹权限
				// The take ends here and lets the microphone and the file go; recording starts
				// again when the screen resumes.
				isRecording = false;
				if (record != null) {
					record.release();
				}
				try {
					if (dos != null) {
						dos.close();
					}
				} catch (Exception ignored) {
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		

		@Override
		protected void onPostExecute(Void result) {
			// volumecount is reset so the next take again skips its first five reads.
			volumecount = 0;
			rlt_main_song.setOnTouchListener(dogListener);
			// If the screen is paused or no voice was captured, nothing more starts here;
			// recording resumes from onResume or the help cancel button.
			if (!isPause) {
				if (isRecord) {
					
					// count below 11 maps to 10 - count and the rest to count itself, so count 3
					// sends 47 and count 15 sends 55.
					int command = 0;
					if(count < 11){
						command = 10 - count;
					}else{
						command = count;
					}
					soundPlay.builtCommand(40 + command);
					isRecord = false;
					// 播放录声
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// Playback starts 100 ms after the command is sent.
							player = new PlayTask();
							player.execute();
						}
					}, 100);
				}
			}
		}

	}
	
	class PlayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			readlyRecording();
			return null;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// isPlaying stays true through the 1000 ms gap, so startRecording called from
			// elsewhere does nothing until this runnable clears it.
			if (!isPause) {
				// 播放录声后再继续录声
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						isPlaying = false;
						startRecording();
					}
				}, 1000);
			}
		}
	}

	class imageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			initBitmap();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		startRecord = false;
		recycleBitmap();
		mediaPlayer.release();
	}

	public void recycleBitmap() {
		// Covers the same 21 slots that initBitmap fills.
		for (int i = 0; i < 21; i++) {
			if (allbitmap[i] != null) {
				allbitmap[i].recycle();
			}
		}
		System.gc();
	}

	public void initBitmap() {
		for (int i = 0; i < 21; i++) {
			// Frame i is loaded from R.drawable.voice_changer_bkg_01 + i, which relies on the 21
			// frame ids being consecutive.
			try (InputStream frame = getResources().openRawResource(R.drawable.voice_changer_bkg_01 + i)) {
				allbitmap[i] = BitmapFactory.decodeStream(frame, null, options1);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void move() {
		// Only count, which stays in 0..20, is mapped to a position: -(count - 10) * (seek_voice
		// height / 20), with the integer division done first. Count 10 is the centre; a height of
		// 400 gives 20 px a step, so count 15 moves the marker to -100. tempCount keeps this end
		// point so the next animation starts from it.
		TranslateAnimation animation = new TranslateAnimation(0, 0, tempCount,
				-(count - 10) * (seek_voice.getHeight() / 20));
		// A zero duration with fillAfter makes the move an instant jump that stays in place.
		animation.setDuration(0);
		animation.setFillAfter(true);//动画运行完成后，保持结尾状态，适用于所有Animation
		iv_song_level.startAnimation(animation);
		tempCount = -(count - 10) * (seek_voice.getHeight() / 20);
	}
	public void startHandAnimation(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The 50 ms post lets the click finish before the heights are read; the hand then
				// swings from 0 to the arrow height minus 30 and back, 1000 ms each way.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,  iv_help_arrow.getHeight() - 30);
				animation.setRepeatCount(1000);// 设置动画的重复次数
				animation.setRepeatMode(Animation.REVERSE);// 设置当动画重复播放的模式为向后反向播放
				animation.setDuration(1000);
				iv_help_hand.startAnimation(animation);
			}
		}, 50);
	}
	public void stopHandAnimation(){
		iv_help_hand.clearAnimation();
	}
	public void stopLevelAnimation(){
		iv_song_level.clearAnimation();
	}
	public void startlevelAnimation(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The marker bounces between its current spot and (height / 20) * 10; a height of
				// 400 gives 200, the position move() uses for count 0.
				TranslateAnimation animation = new TranslateAnimation(0, 0, tempCount,seek_voice.getHeight()/20 * 10);
				animation.setRepeatCount(1000);// 设置动画的重复次数
				animation.setRepeatMode(Animation.REVERSE);// 设置当动画重复播放的模式为向后反向播放
				animation.setDuration(1000);
				iv_song_level.startAnimation(animation);
			}
		}, 50);
	}

	public void stopPlay() {
		try {
			mediaPlayer.pause();
		} catch (Exception e) {
		}
		try {
			loadingDialog.dismiss();
			player.cancel(true);
		} catch (Exception e) {
		}
	}

	class rebackThread implements Runnable {
		Message msg;

		@Override
		public void run() {
			// Steps count one toward 10 every 30 ms and posts message 1 for each step; from count
			// 14 it takes four steps, then clears isBack and sets pitchShift to 1.
			while (isBack) {
				if (count > 10) {
					count--;
				}
				if (count < 10) {
					count++;
				}
				msg = new Message();
				msg.what = 1;
				normalhandler.sendMessage(msg);
				if (count == 10) {

					isBack = false;
					pitchShift = 1;
				}
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Created on the main thread during construction, so messages from the background tasks and
	 * rebackThread run on the UI thread. Message 1 redraws the frame and marker, 2 and 4 switch
	 * the on-air icon, and 3 seeds the noise floor.
	 */
	Handler normalhandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			if (msg.what == 1) {
				dogSong.setBackgroundDrawable(new BitmapDrawable(allbitmap[count]));
				move();
			}
			if (msg.what == 2) {
				iv_song_record.setBackgroundResource(R.drawable.on_air02);
			}

			if (msg.what == 3) {
				// Takes the dB current when the delayed message runs, and only while the floor is
				// still unset.
				if (recordVolume == 0) {
					recordVolume = dB;
				}
			}
			if (msg.what == 4) {
				iv_song_record.setBackgroundResource(R.drawable.on_air01);
			}
		}
	};
	
	private void noiseSuppressor(short[] lin, int off, int len) // this is for
																// decreasing
																// the volume
	{
		int i, k;
		for (i = 0; i < len; i++) {
			// The arithmetic shift divides by 4 rounding toward negative infinity, so 1000 becomes
			// 250 and -1001 becomes -251.
			k = lin[i + off];

			k >>= 2;
			lin[i + off] = (short) k;
		}
	}

	private double getRecordVoiceValue(short[] buffer, int readsize) {
		int v = 0;
		float volumeValue = 0;
		// 将 buffer 内容取出，按绝对值累加
		for (int j = 0; j < buffer.length; j++) {
			// Sums the doubled magnitude of every sample in the whole buffer, adding 1 for
			// negatives; samples 100 and -100 give 401, and 20 * log10(401) is about 52.1 dB.
			if (buffer[j] < 0) {
				v += Math.abs((buffer[j] * 2)) + 1;
			} else {
				v += buffer[j] * 2;
			}
		}

		dB = 20 * (float) Math.log10(v);
		// Until the floor is seeded, this returns 0 and posts message 3 to seed it a second later;
		// later posts are ignored once recordVolume is set.
		if (recordVolume == 0) {
			Message msg = new Message();
			msg.what = 3;
			normalhandler.sendMessageDelayed(msg, 1000);
		} else {
			volumeValue = dB - recordVolume;
		}

		// The floor drops after volumeValue is computed, so a new quietest read returns a negative
		// value.
		if (dB < recordVolume) {
			recordVolume = dB;
		}

		Log.i("VolumeValue", "volumeValue: " + volumeValue);
		return volumeValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("IVH",iv_H+"");
		isPause = false;
		iv_song_record.setBackgroundResource(R.drawable.on_air01);
		rlt_main_song.setOnTouchListener(dogListener);
		// Recording is held back while the help overlay is shown.
		if(!isHelp){
			startRecording();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// One second after resuming, the music stream is raised to 15.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
			}
		}, 1000);
		
	}

	/**
	 * 生命周期
	 */
	protected void onPause() {
		super.onPause();
		// Clearing both flags ends the record and playback loops; isPause stops their
		// onPostExecute handlers from chaining the next step.
		isPause = true;
		isRecording = false;
		isPlaying = false;

	}

	/**
	 * 房子按钮初始位置
	 */
	public void startHomeButton() {

		// The button starts shifted 80 px right, and fillAfter keeps it there.
		myAnimation_Translate = new TranslateAnimation(80, 80, 0, 0);
		myAnimation_Translate.setDuration(0);
		myAnimation_Translate.setFillAfter(true);
		btn_home.setAnimation(myAnimation_Translate);
		btn_home.startAnimation(myAnimation_Translate);
	}

	public void homeButton() {
		
		// With isClose true the button slides from 0 to 80 (away); otherwise it slides from 80
		// back to 0.
		if(isClose){
			
			myAnimation_Translate = new TranslateAnimation(0, 80, 0, 0);
			myAnimation_Translate.setDuration(500);
			myAnimation_Translate.setFillAfter(true);
			btn_home.setAnimation(myAnimation_Translate);
			btn_home.startAnimation(myAnimation_Translate);
		}else{
			myAnimation_Translate = new TranslateAnimation(80, 0, 0, 0);
			myAnimation_Translate.setDuration(500);
			myAnimation_Translate.setFillAfter(true);
			btn_home.setAnimation(myAnimation_Translate);
			btn_home.startAnimation(myAnimation_Translate);
		}
	}

	/**
	 * The semitone shift is set on every chunk, so a drag during playback affects the next chunk;
	 * the returned samples are converted to bytes for AudioTrack.write.
	 */
	public byte[] changePitchOfSound(short[] bufsamples) {
		
		// changes the pitch of the sound
		soundtouch.setPitchSemiTones(pitchShift);
		soundtouch.putSamples(bufsamples,bufsamples.length);
		short[] pitchChangedSound = soundtouch.receiveSamples();
		return Utils.shortToByteSmall(pitchChangedSound);
	}
}
