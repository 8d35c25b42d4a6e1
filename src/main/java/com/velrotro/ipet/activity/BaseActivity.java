/*
 * Base activity for the app's screens. onCreate raises the system stream to its maximum, applies
 * the stored sound and voice settings, computes a screen scale and builds a volume popup. While
 * visible, it listens for headset plug events and shows a dialog while a headset is plugged in.
 * Volume keys are consumed and only move the shared MyContent.volume within 0–15, showing the
 * popup. A background runnable then hides the popup through the main-thread handler after a few
 * idle seconds. Back asks for confirmation, saves that volume and ends the process.
 */
package com.velrotro.ipet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.umeng.analytics.MobclickAgent;
import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;
import com.velrotro.ipet.listener.HeadSetListener;
import com.velrotro.ipet.ulit.HeadSetReceive;
import com.velrotro.ipet.ulit.LoadingDialog;

public class BaseActivity extends Activity implements HeadSetListener {
	public SoundPlay soundPlay;
	// 手机音量
	AudioManager am;

	
	LoadingDialog loadingDialog;
	public Intent intent;
	// 屏幕宽度
	public int screenW;
	/**
	 * Scale from the 480-pixel design width to the real screen width; a 720-pixel-wide screen
	 * gives 720 / 480 = 1.5.
	 */
	float rate = 0;
	int imageH = 621;
	int imageW = 480;
	
	
	//系统音量条提示
	PopupWindow voiceWindom;
	View voiceView;
	SeekBar voiceBar;
	/**
	 * True from showing the popup until the hint runnable hides it or onPause runs; the runnable
	 * loops only while it is true.
	 */
	boolean isShow = false;
	/**
	 * Counts the runnable's one-second ticks; each key press while the popup is up resets it to 0,
	 * which restarts the countdown.
	 */
	int hintCount = 0;
	volatile voiceBarHintThread barHintThread;
	SharedPreferences.Editor editor ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_SYSTEM, am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 0);
	
		soundPlay = SoundPlay.getInstance(this);
		SharedPreferences preferences = getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		soundPlay.setPlay(preferences.getBoolean("sound", true));
		MyContent.IsRecongizer = preferences.getBoolean("voice", true);

		loadingDialog = new LoadingDialog();
		if (am.isWiredHeadsetOn()) {
			headSetDialog();
		}
		
	

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenW = dm.widthPixels;
		rate = (float) screenW / imageW;
		intent = new Intent();
		soundPlay.builtCommand(1);
		
		editor=getSharedPreferences("volume", 0).edit();
		// Must run before any volume key press, since showVoice uses the bar and window built
		// here.
		initViocePop();
	}

	// 界面可见时监听耳机插拔
	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop so the two calls stay paired; unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		registerRecieve(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		registerRecieve(false);

	}

	// 音量键调整应用音量
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Volume keys return true, so the system does not also change its own volume. For
			// example, if volumeLevel were 2 and volume 14, up gives 16, which is clamped to 15.
			boolean handled = true;
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				MyContent.volume-=MyContent.volumeLevel;
				if(MyContent.volume <= 0){ 
					MyContent.volume = 0;
				}
				showVoice(MyContent.volume);
				Log.e("volume", "" + MyContent.volume);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { 
				MyContent.volume+=MyContent.volumeLevel;
				if(MyContent.volume >= 15){
					MyContent.volume = 15;
				}
				showVoice(MyContent.volume);
				Log.e("volume", "" + MyContent.volume);
			} 
			else {
				handled = super.onKeyDown(keyCode, event);
			}
			return handled;
		}
	
	  
	 

	@Override
	protected void onResume() {
		
		super.onResume();
		MobclickAgent.onResume(this);
		// Each resume sets the music stream to 9 with no volume UI and broadcasts a pause command
		// to music players that listen for that action.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");
		i.putExtra("command", "pause");
		sendBroadcast(i);

	}

	public void headSetDialog() {
		loadingDialog.show(this, "Please Unplugging EarPhone", false, false,
				null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	HeadSetReceive headSetReceive;

	@Override
	public void headSet(boolean b) {
		if (b) {
			headSetDialog();
		} else {
			loadingDialog.dismiss();
		}
	}

	public void registerRecieve(boolean is) {
		if (is) {
			headSetReceive = new HeadSetReceive();
			IntentFilter ifilter = new IntentFilter();
			ifilter.addAction(Intent.ACTION_HEADSET_PLUG);
			ifilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			registerReceiver(headSetReceive, ifilter);
			headSetReceive.setHeadSetListener(this);
		} else {
			unregisterReceiver(headSetReceive);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// commit writes synchronously, so the volume is stored before System.exit ends the
				// process; FristActivity reads it back on the next start.
				editor.putInt("volume", MyContent.volume);
				editor.commit();
				System.exit(0);
				
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
		
	
	}
	
	public void initViocePop(){

		voiceView = getLayoutInflater().inflate(R.layout.voice_layout, null);
		voiceBar = (SeekBar) voiceView.findViewById(R.id.system_voice_seekbar);
		// Range 0–15 matches the clamp in onKeyDown; the bar is disabled, so it only displays the
		// level.
		voiceBar.setMax(15);
		voiceBar.setEnabled(false);
		voiceWindom = new PopupWindow(voiceView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	public void showVoice(int progress){
		voiceBar.setProgress(progress);
		if(!isShow){
			Log.e("show", "show");
			voiceWindom.showAtLocation(voiceView, Gravity.TOP, 0, 0);
			isShow  = true;
			// The field is set before start so the new runnable's loop check matches itself and
			// any older runnable drops out.
			new Thread(barHintThread = new voiceBarHintThread()).start();
		}else{
			hintCount = 0;
		}
		
	}
	// 音量条显示约4秒无操作后隐藏
	class voiceBarHintThread implements Runnable{

		@Override
		public void run() {
			// The loop ends once isShow is false, either after hiding or from onPause, or once a
			// newer thread has started. The count reaches 4 after three one-second sleeps, so the
			// popup hides about three seconds after the last press.
			while(isShow && barHintThread == this){
				hintCount++;
				if(hintCount == 4){
					Message message = new Message();
					message.what = 1;
			        handler.sendMessage(message);
			    	isShow = false;
			    	hintCount = 0;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Created during construction on the main thread, so dispatchMessage runs there; after normal
	 * dispatch, what 1 dismisses the popup.
	 */
	Handler handler = new  Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			if(msg.what == 1){
				voiceWindom.dismiss();
			}
		}
		
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clearing isShow and the count stops any running hint runnable at its next check, so the
		// next key press shows the popup afresh.
		if(voiceWindom.isShowing()){
			voiceWindom.dismiss();
		}
		isShow = false;
    	hintCount = 0;
		
	}
}
