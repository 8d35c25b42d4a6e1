/*
 * Runs the pet-naming screen: a tap on the microphone button starts a background tick thread, and
 * its messages drive a three-step countdown and then a short recording to a WAV file in external
 * storage. The thread and the main-thread handler share level, count, sleepTime and the phase
 * flags. Only the handler switches from countdown to recording, and at the end of a take to the
 * result views. While the recorder runs, each buffer it passes to isRecord is measured by
 * root-mean-square level; one buffer above 1000 marks the take as having sound. With sound the
 * user can play the take, record again, or confirm; without it, back reopens this screen.
 */
package com.velrotro.ipet.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.until.RecogrationUntil;
import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.listener.RecordListener;
import com.velrotro.ipet.ulit.ExtAudioRecorder;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements RecordListener so the recorder started in startRecording can hand its audio buffers
 * to isRecord.
 */
public class NameActivity extends BaseActivity implements RecordListener {
	private static final String TAG = "MyStt3Activity";

	ImageView iv_rename;
	ImageView iv_recording;
	Button btn_ok;
	Button btn_back;
	Button btn_skip;
	RelativeLayout rlt_name;
	TextView test;
	RelativeLayout rlt_bottom_bg;
	ImageView btn_bg;
	Button btn_record;
	ImageView iv_record;
	ImageView iv_tip;
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	AudioRecord record;
	private short[] buffer;
	// 采样频率(样本频率应该至少为频率的两倍)
	private int frequence = 44100;
	// 每个样本16位
	private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Countdown step counter: 0, then -1 and -2 after the first two countdown cycles, and -3
	 * starts recording and resets it to 0.
	 */
	int count = 0;
	SoundPlay soundPlay;
	RecogrationUntil recogrationUntil;
	/**
	 * Screen width divided by the 480-pixel design width, used to scale every view size.
	 */
	float rate = 0;
	ArrayList<String> data;
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * Set only by the recognition listener; while true the tick thread wraps level from 7 to 0, so
	 * the handler never gets tick 7.
	 */
	boolean isSearch;
	/**
	 * Selects the handler's phase: false draws the countdown frames, true draws the recording
	 * frames and ends the take at tick 7.
	 */
	boolean isRecord;
	boolean startListener;
	/**
	 * Becomes true once any buffer in the current take is louder than 1000 RMS; read at the end of
	 * the take to choose the result view.
	 */
	boolean haveRecord;
	SharedPreferences.Editor editor;
	/**
	 * Loop flag of the tick thread; clearing it lets the thread exit after its current sleep.
	 */
	boolean isRound;
	// Set while a take's recorder runs, from startRecording to stopRecording.
	boolean recorderOn;
	/**
	 * Tick index 1 to 7, advanced by the tick thread and reset to 0 by the handler.
	 */
	int level;
	/**
	 * Delay between ticks: 170 ms during the countdown, 500 ms while recording.
	 */
	int sleepTime;
	/**
	 * File each take is recorded to and played back from.
	 */
	private static  String mFileName = null;
	/**
	 * Second path handed to MakeUpVoice together with the recording path when the name is
	 * confirmed.
	 */
	public static String mFileName2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.name_layout);
		iv_rename = (ImageView) findViewById(R.id.rename_iv);
		iv_recording = (ImageView) findViewById(R.id.recording_iv);
		btn_back = (Button) findViewById(R.id.name_back_btn);
		btn_skip = (Button) findViewById(R.id.name_skip_btn);
		rlt_name = (RelativeLayout) findViewById(R.id.name_rlt);
		test = (TextView) findViewById(R.id.textView1);
		rlt_bottom_bg = (RelativeLayout) findViewById(R.id.name_bottom_bg);
		btn_bg = (ImageView) findViewById(R.id.name_btn_bg);
		btn_record = (Button) findViewById(R.id.record_btn);
		iv_record = (ImageView) findViewById(R.id.record_iv);
		btn_ok = (Button) findViewById(R.id.name_ok_btn);
		iv_tip = (ImageView) findViewById(R.id.name_tip_iv);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		soundPlay = SoundPlay.getInstance(this);

		int screenW = dm.widthPixels;
		int imageH = 621;
		int imageW = 480;
		// Example: on a 720-pixel-wide screen rate is 1.5, so the name panel gets 621 × 1.5 = 931
		// pixels and the ok and skip buttons 120 × 139.
		rate = screenW / (float) imageW;
		rlt_name.setMinimumHeight((int) (imageH * rate));
		rlt_bottom_bg.setMinimumHeight((int) (122 * rate));
		btn_ok.setMaxHeight((int) (80 * rate));
		btn_ok.setMaxWidth((int) (93 * rate));
		btn_skip.setMaxWidth((int) (93 * rate));
		btn_skip.setMaxHeight((int) (80 * rate));
		btn_bg.setMinimumHeight((int) (120 * rate));
		btn_bg.setMinimumWidth((int) (222 * rate));
		initListener();
		// Because setView sets the same 80 × 93 scaled minimum as the max sizes set above, ok and
		// skip are pinned to that size.
		setView(btn_back, rate);
		setView(btn_skip, rate);
		setView(btn_ok, rate);
	
		recogrationUntil = new RecogrationUntil();
		// Editor for the "PetName" preferences that the ok button writes the name into.
		editor = getSharedPreferences("PetName", MODE_PRIVATE).edit();
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName += "/namePath.wav";
		mFileName2 = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName2 += "/namePathbyMakeUp.wav";
		// If no recorder instance can be obtained, the dialog is shown and the record button is
		// made unclickable, so no take can start.
		try {
			extAudioRecorder = ExtAudioRecorder.getInstanse(true);
		} catch (Exception e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage("**********************");
			dialog.setNegativeButton("OK", null);
			dialog.show();
			btn_record.setClickable(false);
		}
	}

	private ExtAudioRecorder extAudioRecorder;

	private void startRecording() {
		// A new instance is fetched for each take, and the listener is set before start so that
		// every buffer reaches isRecord.
		extAudioRecorder = ExtAudioRecorder.getInstanse(false);
		extAudioRecorder.setRecordListener(NameActivity.this);
		extAudioRecorder.setOutputFile(mFileName);
		extAudioRecorder.prepare();
		extAudioRecorder.start();
		// Set only after start returns, so onDestroy stops only a recorder that actually started.
		recorderOn = true;
	}

	private void stopRecording() {
		recorderOn = false;
		extAudioRecorder.stop();
		extAudioRecorder.release();
	}

	private void startPlaying() {
		// Releases any earlier player, so repeated taps on play don't leave players running.
		if (mPlayer != null) {
			stopPlaying();
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
		}
	}

	private void stopPlaying() {
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	public void setView(View v, float rate) {
		v.setMinimumHeight((int) (80 * rate));
		v.setMinimumWidth((int) (93 * rate));
	}

	public void initListener() {
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stores a fixed name both in preferences and in the shared MyContent field before
				// leaving for the main screen.
				editor.putString("name", "hello");
				editor.commit();
				MyContent.NAME = "hello";
				soundPlay.mediaplay(MyContent.info_ID);
				recogrationUntil.MakeUpVoice(mFileName,mFileName2);
				Intent intent = new Intent(NameActivity.this,
						IPetMainActivity.class);
				startActivity(intent);
				NameActivity.this
						.overridePendingTransition(R.anim.fade, R.anim.hold);
				NameActivity.this.finish();
			}
		});

		btn_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing its own listener keeps a second tap from starting another tick thread
				// during the countdown; haveSearchResult arms the button again.
				btn_record.setOnClickListener(null);
				iv_tip.setVisibility(View.INVISIBLE);
				btn_skip.setVisibility(View.GONE);
				btn_back.setVisibility(View.GONE);
				sleepTime = 170;
				soundPlay.mediaplay(MyContent.beep_ID);
				iv_record.setVisibility(View.VISIBLE);
				// The countdown starts on the "3" frame; the handler steps it to 2 and 1 at each
				// tick 7.
				btn_record.setBackgroundResource(R.drawable.count_down_03);
				isRound = true;
				new Thread(new roundThred()).start();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				Intent intent = new Intent(NameActivity.this,
						WelcomeActivity.class);
				startActivity(intent);
				NameActivity.this
						.overridePendingTransition(R.anim.fade, R.anim.hold);
				NameActivity.this.finish();
				isRound = false;
			}
		});
		btn_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				Intent intent = new Intent(NameActivity.this,
						IPetMainActivity.class);
				startActivity(intent);
				NameActivity.this
						.overridePendingTransition(R.anim.fade, R.anim.hold);
				NameActivity.this.finish();
				isRound = false;
			}
		});
	}

	/*
	 * 搜索结果，没有得到结果时回调
	 */
	public void noSearchResult() {
		// Called at the end of a take when no buffer was loud enough; it shows the rename image
		// with only the back button.
		startListener = false;
		// Stops the tick thread; the retry below opens a fresh screen.
		isRound = false;
		btn_back.setVisibility(View.VISIBLE);
		iv_recording.setVisibility(View.GONE);
		iv_record.setVisibility(View.GONE);
		
		btn_record.setVisibility(View.GONE);
		btn_skip.setVisibility(View.GONE);
		iv_rename.setVisibility(View.VISIBLE);
		// Back now restarts this activity instead of going to the welcome screen, giving a fresh
		// attempt with reset fields.
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { soundPlay.mediaplay(MyContent.home_v02_ID);
				Intent intent = new Intent(NameActivity.this, NameActivity.class);
				startActivity(intent);
				NameActivity.this.finish();
			}
		});
	}

	/*
	 * 搜索结果，得到结果时回调
	 */
	public void haveSearchResult() {
		// haveRecord must be cleared here, or the next take would count as having sound even if it
		// were silent.
		haveRecord = false;
		isRecord = false;
		isRound = false;
		iv_tip.setVisibility(View.VISIBLE);
		iv_rename.setVisibility(View.GONE);
		iv_record.setVisibility(View.GONE);
		iv_recording.setVisibility(View.GONE);
		btn_record.setVisibility(View.VISIBLE);
		btn_record.setBackgroundResource(R.drawable.big_mic_button01);
		btn_ok.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);// 返回键
		btn_skip.setVisibility(View.VISIBLE);
		btn_skip.setBackgroundResource(R.drawable.play_btn);
		setView(btn_ok, rate);
		setView(btn_skip, rate);
		// After a take, skip is shown as a play button and replays the recorded file.
		btn_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPlaying();
			}
		});
		btn_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the original listeners for ok, back, skip and record; the record
				// listener is then cleared right after, as on the first tap.
				initListener();
				// Restarts the ticks at 1, so the next countdown begins a full cycle.
				level = 0;
				iv_tip.setVisibility(View.INVISIBLE);
				btn_record.setOnClickListener(null);
				sleepTime = 170;
				soundPlay.mediaplay(MyContent.beep_ID);
				btn_skip.setVisibility(View.GONE);
				btn_ok.setVisibility(View.GONE);

				btn_back.setVisibility(View.GONE);
				iv_record.setVisibility(View.VISIBLE);

				btn_record.setBackgroundResource(R.drawable.count_down_03);
				isRound = true;
				new Thread(new roundThred()).start();
			}
		});
	}

	/**
	 * Root-mean-square of the samples: square each, average, and take the square root. Example:
	 * {3000, -1000} gives (9,000,000 + 1,000,000) / 2 = 5,000,000, whose root is 2236.
	 */
	private int getRecordVoiceValue(short[] buffer) {
		int readSize = buffer.length;
		// 总音量
		double sumVolume = 0;
		// 平均音量
		int volumeValue = 0;
		for (int i = 0; i < readSize; i++) {
			// A short times a short is computed as an int; the largest square, 32768², is
			// 1,073,741,824, which fits in an int.
			sumVolume += buffer[i] * buffer[i];
		}

		// 读取数据不为0的话
		if (readSize > 0) {
			double amplitude = sumVolume / readSize;
			// 获取最终音量值
			volumeValue = (int) Math.sqrt(amplitude);
		}
		Log.i("VolumeValue", "volumeValue: " + volumeValue);
		return volumeValue;
	}
	/**
	 * Sends one message per tick with the current level, so the handler can draw frame by frame
	 * off the UI thread's clock.
	 */
	class roundThred implements Runnable {
		Message message;
		@Override
		public void run() {
			while (isRound) {
				level++;
				Log.e("running", level+"");
				if (isSearch) {
					if (level == 7) {
						level = 0;
					}
				}
				message = new Message();
				message.what = level;
				handler.sendMessage(message);
				try {
					// sleepTime is read on every pass, so the handler's switch to 500 ms takes
					// effect from the next sleep.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created on the main thread with no looper given, so its messages are handled on the UI
	 * thread, where views may be changed.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Tick 1 starts each seven-tick cycle; in the recording phase it also fades in the
			// recording image, whose alpha rises in the next ticks.
			case 1:
				if (isRecord) {
					iv_recording.setVisibility(View.VISIBLE);
					iv_recording.setBackgroundResource(R.drawable.recording02);
					iv_record.setBackgroundResource(R.drawable.fullround6);
					Animation fadeAnimation = AnimationUtils
							.loadAnimation(NameActivity.this, R.anim.fade);
					fadeAnimation.setDuration(2000);
					iv_recording.startAnimation(fadeAnimation);
				} else {
					iv_record
							.setBackgroundResource(R.drawable.bluetooth_connect_counter_full);
				}
				break;
			case 2:
				if (isRecord) {
					iv_recording.setAlpha(40);
					iv_record.setBackgroundResource(R.drawable.fullround5);
				} else {
					iv_record
							.setBackgroundResource(R.drawable.bluetooth_connect_counter_full2);
				}
				break;
			case 3:
				if (isRecord) {
					iv_recording.setAlpha(60);
					iv_record.setBackgroundResource(R.drawable.fullround4);
				} else {
					iv_record
							.setBackgroundResource(R.drawable.bluetooth_connect_counter_full3);
				}
				break;
			case 4:
				if (isRecord) {
					iv_recording.setAlpha(80);
					iv_record.setBackgroundResource(R.drawable.fullround3);
				} else {
					iv_record
							.setBackgroundResource(R.drawable.bluetooth_connect_counter_full4);
				}
				break;
			case 5:
				if (isRecord) {
					iv_recording.setAlpha(100);
					iv_record.setBackgroundResource(R.drawable.fullround2);
				} else {
					iv_record
							.setBackgroundResource(R.drawable.bluetooth_connect_counter_full5);
				}
				break;
			case 6:
				if (isRecord) {
					iv_record.setBackgroundResource(R.drawable.fullround1);
				} else {
					iv_record
							.setBackgroundResource(R.drawable.bluetooth_connect_counter_full6);
				}
				break;
			case 7:
				// Recording ends here. The handler reset level to 0 when recording began, so this
				// is the seventh tick after that: about 170 + 6 × 500 = 3170 ms later.
				if (isRecord) {
					stopRecording();
					if (haveRecord) {
						haveSearchResult();
					} else {
						noSearchResult();
					}
				} else {
					// Countdown end of cycle. With count starting at 0, the first two cycles bring
					// it to -1 and -2 and show 2 and 1. The third reaches -3, which switches to
					// recording.
					level = 0;
					count--;
					if (count == -3) {
						sleepTime = 500;
						btn_record.setVisibility(View.GONE);
						// The recorder starts 500 ms after the phase switch, while the ticks
						// already run at 500 ms.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								startRecording();
							}
						}, 500);
						count = 0;
						isRecord = true;
						
					} else {
						// count_down_03 offset by count shows 2 and then 1, since the count_down
						// ids are consecutive.
						btn_record
								.setBackgroundResource(R.drawable.count_down_03 + count);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Speech-recognition callbacks: end of speech leaves the recording phase and sets isSearch,
	 * and results or errors lead to the same result views as the handler.
	 */
	class listener implements RecognitionListener {

		@Override
		public void onReadyForSpeech(Bundle params) {
			Log.d(TAG, "onReadyForSpeech");
		}

		@Override
		public void onBeginningOfSpeech() {
			Log.d(TAG, "onBeginningOfSpeech");
		}

		@Override
		public void onRmsChanged(float rmsdB) {
			Log.d(TAG, "onRmsChanged");
		}

		@Override
		public void onBufferReceived(byte[] buffer) {
			Log.d(TAG, "onBufferReceived+++++++++++++++++++++=");
		}

		@Override
		public void onEndOfSpeech() {
			Log.d(TAG, "onEndofSpeech");
			isRecord = false;
			isSearch = true;

		}

		@Override
		public void onError(int error) {
			Log.d(TAG, "error " + error);
			// An error leads to the no-result view only if no results list was received earlier.
			if (data == null) {
				noSearchResult();
			}
		}

		@Override
		public void onResults(Bundle results) {
			Log.d(TAG, "onResults " + results);
			data = results
					.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// A results bundle without a recognition list leaves the screen as it is.
			if (data != null) {
				haveSearchResult();
			}
		}

		@Override
		public void onPartialResults(Bundle partialResults) {
			Log.d(TAG, "onPartialResults");
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "onEvent " + eventType);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick thread, drops a recording start or tick still pending, and ends a take
		// that is recording, so nothing runs on after the screen.
		isRound = false;
		handler.removeCallbacksAndMessages(null);
		if (recorderOn) {
			stopRecording();
		}
		if (mPlayer != null) {
			stopPlaying();
		}
	}

	static {
		// Runs once when the class loads, before any instance exists; if the native library can't
		// be found, loading the class fails.
		System.loadLibrary("compare");
	}

	@Override
	public boolean isRecord(short[] buff) {
		int voiceValue = getRecordVoiceValue(buff);
		System.out.print(voiceValue);
		if (voiceValue > 1000) {
			haveRecord = true;
		}
		return true;
	}
	

}
