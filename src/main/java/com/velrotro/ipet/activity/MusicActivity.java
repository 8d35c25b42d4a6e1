/*
 * Runs the music-mode dog screen: touch regions on the dog send commands through SoundPlay and
 * swap in pose images, and buttons lead to other screens or start loading the music library. A
 * background LoadThread ticks danceHandler every sleepTime ms while isLoad is true, and the
 * handler repaints the dog, help and react layers from shared flags set by the listeners. Touch
 * and button handlers only set flags and counters; the handler decides what is drawn. Playback in
 * LocalService is paused when leaving, when the screen turns off, or when the app leaves the
 * foreground.
 */
package com.velrotro.ipet.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrotro.ipet.R;
import com.velrotro.ipet.activity.mp3.MainActivity;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.service.LocalService;
import com.velrotro.ipet.service.MyApplication;
import com.velrotro.ipet.ulit.LoadingDialog;
import com.velrotro.ipet.ulit.PxUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MusicActivity extends BaseActivity {

	/**
	 * Face-touch commands walked by faceCount; the walk bounces between index 0 and index 20, so
	 * it stays in range: after sending 60 it steps forward, after sending 50 at the end it steps
	 * back.
	 */
	int[] command = { 60, 59, 58, 57, 56, 55, 54, 53, 52, 51, 40, 41, 42, 43,
			44, 45, 46, 47, 48, 49, 50 };

	int faceCount = 0;
	int noseCount = 0;
	/**
	 * Delay between LoadThread ticks in ms: 100 normally, 1000 while help is open, 500 in react
	 * mode.
	 */
	int sleepTime = 100;

	int tempFace = 1;
	int type;

	int screenW;
	int imageW;
	int imageH;
	float rate;

	/**
	 * True while the home button sits shifted 80 px to the right; the first tap slides it in and
	 * only a second tap navigates home.
	 */
	boolean isClose = true;
	/**
	 * Keeps LoadThread running; set false before leaving and in onDestroy so the loop ends.
	 */
	boolean isLoad = false;
	boolean isHelp = false;
	/**
	 * Read from the service in onResume; when true the handler shows dance frames instead of the
	 * manual background.
	 */
	boolean isPlay = false;
	boolean isAuto = false;
	boolean isReact = false;

	int tempNose;

	Bitmap[] dance;

	Bitmap bar;

	ImageView btn_bg;
	/** react button */
	Button react_btn;
	/** back button */
	Button btn_back;
	/** play button */
	Button play_btn;
	/** main dog button */
	Button btn_main_dog;
	/** mic dog button */
	Button btn_mic_dog;
	/** dog layout */
	RelativeLayout dogview;
	/** music button */
	Button btn_music;
	/** home button */
	Button btn_home;
	/** help button */
	Button btn_help;
	/** help button's back */
	Button btn_help_cancel;
	/** help layout */
	RelativeLayout rlt_music_help;
	/**show react layout */
	RelativeLayout rlt_react;
	SoundPlay soundPlay;
	imageTask task;
	LoadingDialog loadingDialog;

	BitmapFactory.Options options1;

	LocalService service;
	private TranslateAnimation myAnimation_Translate;

	/**
	 * Set on ACTION_DOWN inside a dog region and cleared on ACTION_UP; danceHandler draws the
	 * matching pose while a flag is set.
	 */
	boolean bottomleft;
	boolean bottomright;
	boolean top;
	boolean center;
	boolean topright;
	boolean topleft;
	Mp3Task mp3Task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingDialog();
		setContentView(R.layout.music_layout);
		MyApplication application = (MyApplication) getApplication();
		service = application.getmService();
		//show bottom bar
		bar = BitmapFactory.decodeResource(getResources(),
				R.drawable.interactive_bottom_bkg);

		btn_home = (Button) findViewById(R.id.home_back_btn);
		rlt_react = (RelativeLayout) findViewById(R.id.react_rlt);// show react layout
		dogview = (RelativeLayout) findViewById(R.id.doglayout);
		react_btn = (Button) findViewById(R.id.music_react_btn);
		btn_back = (Button) findViewById(R.id.music_back_btn);	
		play_btn = (Button) findViewById(R.id.music_play_btn);
		btn_main_dog = (Button) findViewById(R.id.mian_dog_btn);
		btn_mic_dog = (Button) findViewById(R.id.mic_mode_btn);
		btn_bg = (ImageView) findViewById(R.id.music_bottom_bg);
		btn_music = (Button) findViewById(R.id.music_btn);
		btn_help = (Button) findViewById(R.id.music_help_btn);
		btn_help_cancel = (Button) findViewById(R.id.music_help_cancel_btn);
		rlt_music_help = (RelativeLayout) findViewById(R.id.music_help_rlt);

		// get screen width
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;

		// Shared decode options for every raw image decoded through decodeRaw.
		options1 = new BitmapFactory.Options();
		// decode with RGB_565 to use less memory
		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		// let the system reclaim the bitmap pixels when memory is low
		options1.inPurgeable = true;
		// share the input data instead of copying it
		options1.inInputShareable = true;
		if (screenW < 480) {
			// Below 480 px wide the images are decoded at half width and height, a quarter of the
			// pixels.
			options1.inSampleSize = 2;// scale
		}

		imageH = 621;
		imageW = 480;
		// Scale factor from the 480 px design width, e.g. screenW 720 gives rate 1.5, so the dog
		// area becomes (int)(621 * 1.5) = 931 px plus the bottom bar height.
		rate = (float) screenW / imageW;

		// The bar bitmap is decoded here so its pixel height can be added to the dog area.
		dogview.setMinimumHeight((int) (imageH * rate) + bar.getHeight());
		btn_bg.setMinimumHeight((int) (120 * rate));
		btn_bg.setMinimumWidth((int) (222 * rate));

		setView(btn_main_dog);
		setView(btn_mic_dog);
		setView(react_btn);
		setView(play_btn);
		setView(btn_music);
		setView(btn_back);
		setView(btn_help);
		setView(btn_home);
		setView(btn_help_cancel);

		isLoad = true;

		// Started after isLoad is set, otherwise the loop would exit at once.
		new Thread(new LoadThread()).start();
		initListener();

		dogview.setBackgroundDrawable(new BitmapDrawable(
				decodeRaw(R.drawable.musicplayer_manual_bkg_01)));
		soundPlay = SoundPlay.getInstance(this);

		// Puts the home button at its hidden offset with no visible animation, matching isClose =
		// true.
		startHomeButton();// show home button

		// Nose commands start at 15 and walk up to 27 and back.
		noseCount = 15;
		soundPlay.builtCommand(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception leaves isPlay at its previous value.
		try{
			isPlay = service.isPlay();
		}catch(Exception e){
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused here only when the screen reports off.
		if (!isScreenOn(this)) {
			if (service.isPlay()) {
				service.pausePlay();
			}
		}
	}

	/** Decodes a raw resource with options1 and closes its stream. */
	private Bitmap decodeRaw(int id) {
		InputStream in = getResources().openRawResource(id);
		try {
			return BitmapFactory.decodeStream(in, null, options1);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * set layout
	 * 
	 * @param v
	 */
	public void setView(View v) {
		v.setMinimumHeight((int) (80 * rate));
		v.setMinimumWidth((int) (93 * rate));
	}

	/**
	 * 设置监听
	 */
	public void initListener() {
		// Consuming every touch keeps taps on the react overlay from reaching the dog view beneath
		// it.
		rlt_react.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				return true;
			}
		});
		btn_home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// isClose is flipped before homeButton runs, so homeButton sees the new state and
				// animates in the opposite direction.
				if (isClose) {
					isClose = false;
					homeButton();
				} else {
					if (service.isPlay()) {
						service.pausePlay();
					}
					soundPlay.builtCommand(1);
					soundPlay.mediaplay(MyContent.home_v02_ID);
					Intent intent = new Intent(MusicActivity.this,
							WelcomeActivity.class);
					btn_home.setBackgroundResource(R.drawable.home_button02);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					isLoad = false;
					finish();
				}
			}
		});
		rlt_music_help.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				return true;
			}
		});
		btn_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("help", "open");
				// Slows the tick to one frame per second while help is open.
				sleepTime = 1000;
				rlt_music_help.setVisibility(View.VISIBLE);
				isHelp = true;
			}
		});
		btn_help_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sleepTime = 100;
				rlt_music_help.setVisibility(View.GONE);
				isHelp = false;
			}
		});
		// Splits the dog view into a 4-column by 5-row grid; e.g. a 400 x 500 view gives w = 100,
		// h = 100, so the nose region is x 200 to 300, y 100 to 200. Regions overlap, so one tap
		// can trigger several commands and flags.
		dogview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					// Any touch on the dog hides an open home button again.
					if (!isClose) {
						isClose = true;
						homeButton();
					}

					float x = event.getX();
					float y = event.getY();
					int h = dogview.getHeight() / 5;
					int w = dogview.getWidth() / 4;

					if (y > h * 3 && y < h * 4 && x > w && x < w * 2) {
						soundPlay.builtCommand(32);
						bottomleft = true;
					}
					if (y > h * 2 + h / 2 && y < h * 3 && x > w && x < w * 3) {
						soundPlay.mediaplay(MyContent.wow_ID);
						center = true;
					}
					if (y > h * 3 && y < h * 4 && x > w * 2 && x < w * 3) {
						soundPlay.builtCommand(31);
						bottomright = true;
					}
					if (y > h * 2 && y < h * 3 - h / 2 && x > w * 2
							&& x < w * 3) {
						// command[0] is 60 and command[20] is 50, so these checks flip the
						// direction exactly at the array ends.
						if (command[faceCount] == 60) {
							tempFace = 1;
						}
						if (command[faceCount] == 50) {
							tempFace = -1;
						}
						soundPlay.builtCommand(command[faceCount]);
						faceCount += tempFace;
						topleft = true;
					}
					if (y > h * 1.2 && y < h * 3 && x > w && x < w * 2) {
						soundPlay.builtCommand(39);
						top = true;
					}
					if (y > h && y < h * 2 && x > w * 2 && x < w * 3) {
						// With tempNose at +1 from 15, taps send 15, 16, ... 27, then -1 steps
						// back down to 15.
						if (noseCount == 15) {
							tempNose = 1;
						}
						if (noseCount == 27) {
							tempNose = -1;
						}
						soundPlay.builtCommand(noseCount);
						noseCount += tempNose;
						topright = true;

					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					topright = false;
					topleft = false;
					bottomleft = false;
					bottomright = false;
					top = false;
					center = false;
				} else {
					// Other actions such as moves are reported as unhandled.
					flag = false;
				}
				return flag;
			}
		});
		btn_mic_dog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (service.isPlay()) {
					service.pausePlay();
				}
				soundPlay.builtCommand(1);
				soundPlay.mediaplay(MyContent.info_ID);
				Intent intent = new Intent();
				intent.setClass(MusicActivity.this, SongActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				isLoad = false;
				// task is only cancelled if it was ever created.
				if (task != null) {
					// cancel the image task
					task.cancel(true);
				}
				finish();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundPlay.builtCommand(1);
				sleepTime = 100;
				isReact = false;
				react_btn.setVisibility(View.VISIBLE);
				rlt_react.setVisibility(View.GONE);
				btn_home.setVisibility(View.VISIBLE);
			}
		});

		react_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The delayed command is sent only if react mode is still active 100 ms later, so
				// a quick back press cancels it.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isReact) {
							soundPlay.builtCommand(150);
						}
					}
				}, 100);

				sleepTime = 500;
				isReact = true;
				react_btn.setVisibility(View.INVISIBLE);
				rlt_react.setVisibility(View.VISIBLE);
				btn_home.setVisibility(View.GONE);
			}
		});

		play_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundPlay.mediaplay(MyContent.info_ID);
				loadingDialog.show(MusicActivity.this, "Loading music...",
						false, false, null);
				// The library is loaded off the main thread while the dialog is shown; Mp3Task
				// opens the player when done.
				mp3Task = new Mp3Task();
				mp3Task.execute();
			}
		});
		btn_main_dog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (service.isPlay()) {
					service.pausePlay();
				}
				soundPlay.builtCommand(1);
				soundPlay.mediaplay(MyContent.info_ID);
				Intent intent = new Intent();
				intent.setClass(MusicActivity.this, IPetMainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				isLoad = false;
				if (task != null) {
					// cancel the image task
					task.cancel(true);
				}
				finish();
			}
		});

	}

	// switches the background images on each tick of LoadThread
	Handler danceHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int count = msg.what;
			if (isReact) {
				if (count % 2 == 0) {
					rlt_react
							.setBackgroundResource(R.drawable.musicplayer_react01);
				} else {
					rlt_react
							.setBackgroundResource(R.drawable.musicplayer_react02);
				}
			}
			if (isHelp) {
				if (count % 2 == 0) {
					rlt_music_help
							.setBackgroundResource(R.drawable.musicplayer_help01);
				} else {
					rlt_music_help
							.setBackgroundResource(R.drawable.musicplayer_help02);
				}
			}
			if (isPlay) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						MyContent.dance[count]));
			} else {
				dogview.setBackgroundResource(R.drawable.musicplayer_manual_bkg_01);
			}

			// These checks run after the background is set, so a touched region overrides the
			// dance frame; if several flags are set, the last matching one, bottomright, wins.
			if (top) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						decodeRaw(R.drawable.musicplayer_manual_head)));
			}
			if (center) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						decodeRaw(R.drawable.musicplayer_manual_chest)));
			}
			if (topleft) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						decodeRaw(R.drawable.musicplayer_manual_face)));
			}
			if (topright) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						decodeRaw(R.drawable.musicplayer_manual_nose)));
			}
			if (bottomleft) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						decodeRaw(R.drawable.musicplayer_manual_handright)));
			}
			if (bottomright) {
				dogview.setBackgroundDrawable(new BitmapDrawable(
						decodeRaw(R.drawable.musicplayer_manual_handleft)));
			}
		}

	};

	/**
	 * sends frame counts 1 to 11 to danceHandler while loading
	 */
	class LoadThread implements Runnable {
		int count = 0;
		Message message;

		@Override
		public void run() {
			// count is incremented before sending and reset after sending 11, so messages carry 1,
			// 2, ... 11, then 1 again.
			while (isLoad) {
				count++;
				message = new Message();
				message.what = count;
				danceHandler.sendMessage(message);
				if (count == 11) {
					count = 0;
				}
				try {
					// sleepTime is read on each pass, so listener changes take effect on the next
					// tick.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isLoad = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses playback only when no process of this app is in the foreground, so moving to
		// another screen of the app keeps the music.
		if (!isAppOnForeground()) {
			if (service.isPlay()) {
				service.pausePlay();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// press the volume up key or volume down key
		boolean flag=true;
		// Volume keys are still passed to the superclass but always report handled; other keys
		// return the superclass result.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			super.onKeyDown(keyCode, event);
			// volume down
			service.LowerVolume(PxUtil.changeIntToFlaot(MyContent.volume));
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			super.onKeyDown(keyCode, event);
			// increase volume
			service.UpVolume(PxUtil.changeIntToFlaot(MyContent.volume));
			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	class imageTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}

	}

	public void startHomeButton() {
		// From and to are both 80, so the button jumps to the offset with no visible motion and
		// stays there because of setFillAfter.
		myAnimation_Translate = new TranslateAnimation(80, 80, 0, 0);
		myAnimation_Translate.setDuration(0);
		myAnimation_Translate.setFillAfter(true);
		btn_home.setAnimation(myAnimation_Translate);
		btn_home.startAnimation(myAnimation_Translate);
	}

	public void homeButton() {

		// Called after isClose has been flipped: true slides the button out to 80 px, false slides
		// it back to 0, each over 500 ms.
		if (isClose) {
			myAnimation_Translate = new TranslateAnimation(
					0, 80, 0, 0);
			myAnimation_Translate.setDuration(500);
			myAnimation_Translate.setFillAfter(true);
			btn_home.setAnimation(myAnimation_Translate);
			btn_home.startAnimation(myAnimation_Translate);
		} else {
			myAnimation_Translate = new TranslateAnimation(
					80, 0, 0, 0);
			myAnimation_Translate.setDuration(500);
			myAnimation_Translate.setFillAfter(true);
			btn_home.setAnimation(myAnimation_Translate);
			btn_home.startAnimation(myAnimation_Translate);
		}
	}
	
	/**
	 * Checks whether the app is in the foreground
	 * 
	 * @return
	 */
	protected boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean flag = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return flag;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// contains also matches the app's other named processes whose names include the
			// package name.
			if (appProcess.processName.contains(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	// returns whether the screen is on
	protected boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	class Mp3Task extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Loads the song and album lists only when the service has none yet, so a repeat visit
			// skips the scan.
			if (service.getAlls().size() == 0) {
				service.MusicAllList();
				service.MusicAlbumList();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e("size", MyContent.alls.size() + "size");
			// Runs on the UI thread, so it can dismiss the dialog and start the player screen,
			// then finish this one.
			loadingDialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(MusicActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

	}
}
