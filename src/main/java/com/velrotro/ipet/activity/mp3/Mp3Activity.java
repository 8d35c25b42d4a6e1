/*
 * Runs the music player screen, which shows and drives playback held by a LocalService taken from
 * the application object, not by any player of its own. onCreate reads the service's track, play
 * state and mode flags into the views, and the click and seek listeners push user choices back to
 * the service and redraw the matching icons. A TimeThread polls the play position every 100 ms and
 * posts ACTION_MUSICNOTFINISH to mp3handler, which updates the elapsed time and calls initMp3 when
 * the service flags a track change. A backThread counts idle seconds and closes the screen after
 * six without a touch. btn_change flips between album art and the track list with a two-stage 3D
 * rotation.
 */
package com.velrotro.ipet.activity.mp3;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrotro.ipet.R;
import com.velrotro.ipet.activity.BaseActivity;
import com.velrotro.ipet.adapter.Mp3Adapter;
import com.velrotro.ipet.animation.Rotate3dAnimation;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.service.LocalService;
import com.velrotro.ipet.service.MyApplication;
import com.velrotro.ipet.ulit.PxUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class Mp3Activity extends BaseActivity {

	LocalService mService;// mp3控制服务

	RelativeLayout mp3_picture;
	private TextView time1;
	private TextView time2;

	private Button nextButton;
	private Button frontButton;
	private Button pauseButton;
	Button btn_change;
	private Button backButton;
	private SeekBar seekbar;
	private SeekBar vioceBar;
	private ImageView modelButton;
	private ImageView randomButton;
	private TextView tv_name;
	private TextView tv_music_number;
	RelativeLayout rlt_progess;

	SoundPlay soundPlay;

	/**
	 * True while the track list is on show and false while the album art is; applyRotation and
	 * SwapViews read it after it has been flipped.
	 */
	boolean isList = false;

	/**
	 * Created on the main thread with the activity, so dispatchMessage runs there and may touch
	 * views; only ACTION_MUSICNOTFINISH is acted on.
	 */
	Handler mp3handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case ACTION_MUSICNOTFINISH:
				time1.setText(Change2CurrentTime(mService.getCurrent()));
				// The service's next flag makes this poll refresh the whole screen for a new
				// track, and clearing it stops that refresh from repeating on the next 100 ms
				// tick.
				if (mService.isNext()) {
					initMp3();
					mService.setNext(false);
				}

				break;
			}
		}

	};

	AudioManager am;
	int tempVolum = 0;
	/**
	 * Whether the progress panel is visible; each tap on the album art flips it.
	 */
	boolean isShow = true;

	/**
	 * Idle seconds, written by backThread and reset by dispatchTouchEvent.
	 */
	int count = 0;

	int currentID;

	Bitmap bitmap_picture;
	Bitmap bitmap_list;

	ListView lv_mp3List;

	String[] mp3Names;

	Mp3Adapter adapter;

	/**
	 * Zero-based index of the playing track in the service's play list; the label adds one, so
	 * index 2 in a list of 12 reads "3 of 12".
	 */
	int currentItem;

	ImageView iv_mp3_change;
	
	private Camera mCamera;  
	
	private Matrix mMatrix = new Matrix();
	
	RelativeLayout rlt_group;
	
	RelativeLayout rlt_mp3List;

	private int bHeight;
	private int bWidth;
	private int centerX;
	private int centerY;
	private int deltaX;
	private int deltaY;
	boolean isRotate;
	Runnable updateThread;
	int x;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication application = (MyApplication) getApplication();
		mService = application.getmService();
		soundPlay = SoundPlay.getInstance(this);
		setContentView(R.layout.main);
		rlt_group = (RelativeLayout) findViewById(R.id.mp3_group_rlt);
		tv_music_number = (TextView) findViewById(R.id.music_number_tv);
		randomButton = (ImageView) findViewById(R.id.play_randmo_btn);
		iv_mp3_change = (ImageView) findViewById(R.id.mp3_change_iv);
		btn_change = (Button) findViewById(R.id.change_list_btn);
		lv_mp3List = (ListView) findViewById(R.id.mp3_lv);
		rlt_mp3List = (RelativeLayout) findViewById(R.id.mp3_list_rlt);
		nextButton = (Button) findViewById(R.id.next);
		frontButton = (Button) findViewById(R.id.front);
		pauseButton = (Button) findViewById(R.id.pause);
		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		vioceBar = (SeekBar) findViewById(R.id.voice_seekbar);
		backButton = (Button) findViewById(R.id.play_back_btn);
		modelButton = (ImageView) findViewById(R.id.play_model_btn);
		rlt_progess = (RelativeLayout) findViewById(R.id.progess_rlt);

		tv_name = (TextView) findViewById(R.id.music_play_tv);

		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);

		mp3_picture = (RelativeLayout) findViewById(R.id.mp3_picture);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The volume bar runs 0 to 15 and mirrors the shared MyContent.volume rather than the
		// system stream level.
		vioceBar.setMax(15);
		vioceBar.setProgress(MyContent.volume);

		tempVolum = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		mService.setNote(this);

		// A track name in the intent starts that track; otherwise only the first visit starts the
		// service's current track, and clearing isFirst stops later visits from restarting it.
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			mService.onListClick(name);
		} else if (MyContent.isFirst) {
			mService.onListClick(mService.getCurrentName());
			MyContent.isFirst = false;
		}

		if (mService.isPlay()) {
			pauseButton.setBackgroundResource(R.drawable.audioplayerpause);
		} else {
			pauseButton
					.setBackgroundResource(R.drawable.audioplayerplay);
		}

		tv_name.setText(mService.getCurrentName());
		if (mService.getPicture() != null) {
			mp3_picture.setBackgroundDrawable(new BitmapDrawable(mService
					.getPicture()));
		}

		seekbar.setMax(mService.getMusicLenght());

		time1.setText(Change2CurrentTime(mService.getCurrent()));
		time2.setText(Change2AllTime(mService.getMusicLenght()));

		// An isRandom extra forces shuffle and also the repeat-off mode, overriding any
		// single-repeat setting before the icons are chosen below.
		if (getIntent().getBooleanExtra("isRandom", false)) {
			mService.setRandom(true);
			mService.setSingle(false);
			mService.setFinish(true);
		}

		if (mService.isRandom()) {
			randomButton.setImageResource(R.drawable.audioplayershuffleon);
		} else {
			randomButton.setImageResource(R.drawable.audioplayershuffleoff);
		}

		// The service keeps three modes as two flags: single shows repeat-one, finish shows
		// repeat-off, and neither shows repeat-all.
		if (mService.isSingle()) {
			modelButton.setImageResource(R.drawable.audioplayerrepeatoneon);
		} else if (mService.isFinish()) {
			modelButton.setImageResource(R.drawable.audioplayerrepeatoff);
		} else {
			modelButton.setImageResource(R.drawable.audioplayerrepeaton);
		}

		// currentItem must be set before initMp3ListView, which uses it to highlight the starting
		// row.
		currentItem = mService.getCurrentListItem();

		tv_music_number.setText((currentItem + 1) + " of "
				+ mService.getPlayList().size());

		initMp3ListView();

		initListener();

		// isRunning is set before the thread starts, since TimeThread exits its loop as soon as it
		// finds it false.
		isRunning = true;
		new Thread(new TimeThread()).start();

	}

	private void initListener() {
		
		btn_change.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is flipped before the animation starts, so SwapViews, which runs when
				// the first half ends, already sees the new mode.
				isList = !isList;
				applyRotation(0, 90);
				 // In list mode the button shows the track's art, or a no-artwork image, as a way
				 // back; in art mode it shows the album-info icon.
				 if (isList){
					if (mService.getPicture() != null) {
						btn_change.setBackgroundDrawable(new BitmapDrawable(mService.getPicture()));
					}  else {
						btn_change.setBackgroundResource(R.drawable.audioplayernoartwork);
					}
				} else {
					btn_change.setBackgroundResource(R.drawable.audioplayeralbuminfo);
				}
				
			}
		});

		randomButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mService.isRandom()) {
					mService.setRandom(false);
					randomButton
							.setImageResource(R.drawable.audioplayershuffleoff);
				} else {
					// Shuffle and single repeat exclude each other here: turning shuffle on while
					// single is set moves the mode to repeat-off.
					mService.setRandom(true);
					if (mService.isSingle()) {
						mService.setSingle(false);
						mService.setFinish(true);
						modelButton
								.setImageResource(R.drawable.audioplayerrepeatoff);
					}
					randomButton
							.setImageResource(R.drawable.audioplayershuffleon);
				}
			}
		});

		modelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap moves one step round the cycle repeat-all, repeat-one, repeat-off, back
				// to repeat-all; entering repeat-one also turns shuffle off and redraws its icon.
				if (mService.isFinish()) {
					mService.setSingle(false);
					mService.setFinish(false);
					modelButton.setImageResource(R.drawable.audioplayerrepeaton);
				} else if (mService.isSingle()) {
					mService.setSingle(false);
					mService.setFinish(true);
					modelButton.setImageResource(R.drawable.audioplayerrepeatoff);
				} else {
					mService.setRandom(false);
					mService.setFinish(false);
					mService.setSingle(true);
					randomButton
							.setImageResource(R.drawable.audioplayershuffleoff);
					modelButton
							.setImageResource(R.drawable.audioplayerrepeatoneon);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				finish();
			}
		});

		mp3_picture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = !isShow;
				if (isShow) {
					rlt_progess.setVisibility(View.VISIBLE);
				} else {
					rlt_progess.setVisibility(View.GONE);

				}
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In single-repeat mode the listener moves the service's list index itself by one
				// before asking for the next track; frontButton does the same in the other
				// direction.
				if(mService.isSingle()){
					mService.currentListItem +=1;
				}
				mService.nextMusic();
				// initMp3 refreshes the labels, seek bar, art and list highlight from the service
				// once its short delay has passed.
				initMp3();

			}
		});

		frontButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mService.isSingle()){
					mService.currentListItem -=1;
				}
				mService.FrontMusic();
				initMp3();
			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mService.pausePlay();
				// The icon is chosen from isPlay after pausePlay returns, so it shows the state
				// the call left behind.
				if (mService.isPlay()) {
					pauseButton.setBackgroundResource(R.drawable.audioplayerpause);
				} else {
					pauseButton
							.setBackgroundResource(R.drawable.audioplayerplay);
				}
			}
		});

		vioceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user change the volume, so calls to setProgress from code are
				// not sent back to the service.
				if (fromUser) {
					MyContent.volume = progress;
					mService.setVolume();
				}

			}
		});

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The fromUser check matters because TimeThread calls setProgress every 100 ms;
				// without it each poll would seek the track to where it already is.
				if (fromUser) {
					mService.movePlay(progress);
				}

			}
		});
	}

	public void initMp3ListView() {
		mp3_picture.setDrawingCacheEnabled(true);
		rlt_mp3List.setDrawingCacheEnabled(true);
		// mp3Names holds labels such as "01.      name" built from each track's one-based position
		// via changeNumber; the adapter itself gets the play list.
		mp3Names = new String[mService.getPlayList().size()];

		for (int i = 0; i < mService.getPlayList().size(); i++) {
			mp3Names[i] = changeNumber(i + 1) + ".      "
					+ mService.getPlayList().get(i).getName();
		}
		adapter = new Mp3Adapter(this, mService.getPlayList(), MyContent.TYPE_WHITE);
		lv_mp3List.setAdapter(adapter);
		lv_mp3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The name is shown at once, while the other labels, art and highlight wait for
				// initMp3 to read them from the service.
				tv_name.setText(mService.getPlayList().get(position).getName());
				mService.onListClick(mService.getPlayList().get(position)
						.getName());
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
				initMp3();

			}
		});
		adapter.setSelectPosition(currentItem);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isCount = false;
	}

	/**
	 * All reads of the service happen when the Runnable runs 100 ms after the call, on the looper
	 * of the calling thread, and not at click time.
	 */
	public void initMp3() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_mp3List.setItemChecked(mService.getCurrentListItem(), true);
				currentItem = mService.getCurrentListItem();
				tv_music_number.setText((currentItem + 1) + " of "
						+ mService.getPlayList().size());
				seekbar.setMax(mService.getMusicLenght());
				time2.setText(Change2AllTime(mService.getMusicLenght()));
				seekbar.setProgress(mService.getCurrent());
				tv_name.setText(mService.getCurrentName());
				
				if (mService.getPicture() != null) {
					mp3_picture.setBackgroundDrawable(new BitmapDrawable(
							mService.getPicture()));
					btn_change.setBackgroundDrawable(new BitmapDrawable(
							mService.getPicture()));
				} else {
					mp3_picture
							.setBackgroundResource(R.drawable.audioplayernoartwork);
					btn_change.setBackgroundResource(R.drawable.audioplayernoartwork);
				}
				// This runs after the art has been applied, so in art mode the album-info icon
				// replaces the artwork set on btn_change just above.
				if(!isList){
					btn_change.setBackgroundResource(R.drawable.audioplayeralbuminfo);
				}
				adapter.setSelectPosition(mService.currentListItem);
				adapter.notifyDataSetChanged();
			}
		}, 100);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The idle count starts again, and the new counter ends the one that a pause left asleep.
		count = 0;
		isCount = true;
		counter = new Thread(new backThread());
		counter.start();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing isRunning ends the TimeThread loop within about one 100 ms sleep.
		isRunning = false;
		mService.recycleBitmap();
	}

	/**
	 * Turns milliseconds into minutes and zero-padded seconds, with minutes never wrapped into
	 * hours: 125000 gives "2:05" and 3725000 gives "62:05"; Change2AllTime does the same for the
	 * track length.
	 */
	public String Change2CurrentTime(int time) {
		int currentsecond = time / 1000;
		int currentmin = currentsecond / 60;
		String currentTimeString;
		if (currentsecond % 60 < 10) {
			currentTimeString = currentmin + ":" + "0" + currentsecond % 60;

		} else {
			currentTimeString = currentmin + ":" + currentsecond % 60;
		}
		return currentTimeString;
	}

	public String Change2AllTime(int alltime) {
		int allsecond = alltime / 1000;
		int allmin = allsecond / 60;
		String allTimeString;
		if (allsecond % 60 < 10) {
			allTimeString = allmin + ":" + "0" + allsecond % 60;
		} else {
			allTimeString = allmin + ":" + allsecond % 60;
		}

		return allTimeString;
	}

	/**
	 * Polls the service's position into the seek bar and sends one message per tick to mp3handler
	 * until onDestroy clears isRunning.
	 */
	class TimeThread implements Runnable {

		@Override
		public void run() {
			while (isRunning) {
				seekbar.setProgress(mService.getCurrent());

				Message message = new Message();
				message.what = ACTION_MUSICNOTFINISH;
				mp3handler.sendMessage(message);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// The key goes to super first; the service then changes the level, and the bar is read
			// back from MyContent.volume, so it shows whatever that shared value holds after the
			// call. Returning true marks the key as handled.
			super.onKeyDown(keyCode, event);
			mService.LowerVolume(PxUtil.changeIntToFlaot(MyContent.volume));
			vioceBar.setProgress(MyContent.volume);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			super.onKeyDown(keyCode, event);
			mService.UpVolume(PxUtil.changeIntToFlaot(MyContent.volume));
			vioceBar.setProgress(MyContent.volume);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// Closes the player after six idle seconds
	private class backThread implements Runnable {

		@Override
		public void run() {
			// Idle timer. count goes up about once per second and any touch resets it. On the
			// sixth tick without a touch, isMp3 is set and the screen closes. The loop runs until
			// onPause clears isCount or onResume starts another counter.
			while (isCount && counter == Thread.currentThread()) {
				count++;
				// Because the test is equality, finish is called only on the sixth tick; later
				// ticks before onPause clears isCount do nothing more.
				if (count == 6) {
					MyContent.isMp3 = true;
					finish();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}

		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// The count resets on press, release and move alike, and the event still goes on to
			// super, so a touch that works a button also keeps the screen open.
			count = 0;
			break;

		default:
			break;
		}

		return super.dispatchTouchEvent(ev);

	}

	/**
	 * volatile because these are written on the main thread and read in the loop of the counter
	 * thread.
	 */
	volatile boolean isCount = false;
	volatile Thread counter;
	boolean isRunning = false;

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is paused only when no process of this app is in the foreground, so moving to
		// another screen of the same app keeps it playing.
		if (!isAppOnForeground()) {
			if (mService.isPlay()) {
				mService.pausePlay();
			}
		}

	}

	protected boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list counts as not foreground, so onStop will pause playback.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.contains(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Only ACTION_MUSICNOTFINISH is sent or handled in this class.
	 */
	static final int ACTION_MUSICFINISH = 0;
	static final int ACTION_MUSICSINGER = 1;
	static final int ACTION_MUSICNOTFINISH = 2;
	static final int ACTION_MUSICRANDOM = 3;

	/**
	 * Pads numbers below ten with a leading zero: 7 gives "07" and 12 gives "12".
	 */
	public String changeNumber(int i) {
		String j = "";
		if (i < 10) {
			j = "0" + i;
		} else {
			j = i + "";
		}
		return j;
	}

	boolean mBound = false;
	
	/**
	 * The first half turns rlt_group from 0 to 90 degrees about its centre with acceleration, and
	 * setFillAfter holds it edge-on until DisplayNextView posts SwapViews.
	 */
	private void applyRotation(float  start, float end) {  
        // Find the center of the container  
		final float centerX = rlt_group.getWidth() / 2.0f;  
		final float centerY = rlt_group.getHeight() / 2.0f;  
        // Create a new 3D rotation with the supplied parameter  
        // The animation listener is used to trigger the next animation  
		final Rotate3dAnimation rotation =  
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);  
		rotation.setDuration(500);  
		rotation.setFillAfter(true);  
		rotation.setInterpolator(new AccelerateInterpolator());  
		rotation.setAnimationListener(new DisplayNextView());  

		rlt_group.startAnimation(rotation);  
    }  
	
	private final class SwapViews implements Runnable {  
		  
        public SwapViews() {  
        }  

        public void run() {  
            final float centerX = rlt_group.getWidth() / 2.0f;  
            final float centerY = rlt_group.getHeight() / 2.0f;  
            Rotate3dAnimation rotation;  
  
            // Both branches swap which child is visible and then turn from 90 back to 0 with
            // deceleration, so the new face comes into view.
            if (isList) {  
            	mp3_picture.setVisibility(View.GONE);  
            	rlt_mp3List.setVisibility(View.VISIBLE);  
            	rlt_mp3List.requestFocus();  
  
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);  
            } else {  
                rlt_mp3List.setVisibility(View.GONE);  
                mp3_picture.setVisibility(View.VISIBLE);  
                mp3_picture.requestFocus();  
  
                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);  
            }  
  
            rotation.setDuration(500);  
            rotation.setFillAfter(true);  
            rotation.setInterpolator(new DecelerateInterpolator());  
  
            rlt_group.startAnimation(rotation);  
        }  
    }  


	private class DisplayNextView implements Animation.AnimationListener {   
		  
        public void onAnimationStart(Animation animation) {   
        }   
  
        public void onAnimationEnd(Animation animation) {   
            // Posting defers the swap until the animation callback returns, so the next animation
            // starts on a later message.
            rlt_group.post(new SwapViews());   
        }   
  
        public void onAnimationRepeat(Animation animation) {   
        }   
    } 
	
	 /**
	  * Rounds to one decimal with HALF_DOWN on the float's exact binary value: 1.25f gives 1.2.
	  * BigDecimal rejects NaN and infinity, and those return 0.
	  */
	 public float changeFormat(float f) {
         float result = 0;
         try {
                 BigDecimal b = new BigDecimal(f); 
                 f = b.setScale(1,BigDecimal.ROUND_HALF_DOWN).floatValue(); 
                 result = f;
         } catch (Exception e) {
         }
         return result;
	 }


	
}
