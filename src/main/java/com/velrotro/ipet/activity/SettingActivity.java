/*
 * Runs the settings screen, which holds switches for sound, vibration and voice and a dialog that
 * restores the defaults. onCreate sizes the layout to the screen width and wires the click
 * handlers. It then reads the "setting" preferences and passes each stored flag to setSound,
 * setVibration or setVoice. Each of those repaints its on/off button pair and commits the flag
 * back through the shared editor. Confirming the dialog clears the "PetName" preferences and
 * MyContent.NAME and turns all three switches back on. The back button's target depends on the
 * "isHelp" extra.
 */
package com.velrotro.ipet.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;

public class SettingActivity extends BaseActivity{
	
	SoundPlay soundPlay;
	Button btn_sound_off;//声音off
	Button btn_setting_back;//返回按钮
	Button btn_sound_on;//声音on
	Button btn_vibration_off;//震动off
	Button btn_vibration_on;//震动on
	Button btn_voice_off;//语音播报off
	Button btn_voice_on;//语音播报on
	LinearLayout llt_setting;//布局
	Button btn_default;//恢复出厂设置
	ImageView bottom_bg;
	RelativeLayout rlt_default;//询问是否默认
	Button btn_cancel;//恢复出厂设置取消按钮
	Button btn_confirm;//确认按钮
	
	Vibrator vibrator;//震动器
	SharedPreferences preferences;//共享变量
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		soundPlay = SoundPlay.getInstance(this);
		// initView has to run before the setSound, setVibration and setVoice calls below, because
		// those methods change the backgrounds of the buttons it looks up.
		initView();
		initListener();
		// This handle is used only for reading; writes go through the editor
		// below. Both are set before the setSound, setVibration and setVoice calls, because those
		// methods commit through editor.
		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
		// Each key defaults to true when absent, so a first launch shows all three switches on.
		// Restoring a value also writes that same value straight back to disk.
		setSound(preferences.getBoolean("sound", true));
		setVibration(preferences.getBoolean("vibration", true));
		setVoice(preferences.getBoolean("voice", true));
		// The listeners use the vibrator only when a click arrives, and no click can arrive before
		// onCreate returns, so assigning it last is enough.
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
	}

	/**
	 * Looks up every view and stretches the fixed 480-pixel-wide artwork to the real screen width.
	 * Values are minimums, so layouts may still grow beyond them.
	 */
	public void initView() {
		btn_sound_off = (Button) findViewById(R.id.sound_off_btn);//声音off
		btn_setting_back = (Button) findViewById(R.id.setting_back_btn);//返回按钮
		btn_sound_on = (Button) findViewById(R.id.sound_on_btn);//声音on
		btn_vibration_off = (Button) findViewById(R.id.vibration_off_btn);//震动off
		btn_vibration_on = (Button) findViewById(R.id.vibration_on_btn);//震动on
		btn_voice_off = (Button) findViewById(R.id.voice_off_btn);//语音播报off
		btn_voice_on = (Button) findViewById(R.id.voice_on_btn);//语音播报on
		llt_setting = (LinearLayout) findViewById(R.id.setting_llt);//布局
		bottom_bg = (ImageView) findViewById(R.id.setting_btn_bg);
		btn_default = (Button) findViewById(R.id.default_btn);
		rlt_default = (RelativeLayout) findViewById(R.id.default_rlt);
		btn_cancel = (Button) findViewById(R.id.default_cancel_btn);
		btn_confirm = (Button) findViewById(R.id.default_confirm_btn);
		
		//适应不同分辨率的手机****************
		int screenW,imageW,imageH;
		float rate;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		imageW = 480;
		imageH = 621;
		// Example: on a 720-pixel-wide screen the rate is 1.5. The layout minimum becomes 621*1.5
		// = 931 (truncated), the bottom image 183, and the back button 120 high by 139 wide.
		rate = screenW/ (float)imageW;
		llt_setting.setMinimumHeight((int)(imageH*rate));
		bottom_bg.setMinimumHeight((int)(122*rate));
		btn_setting_back.setMinimumHeight((int)(80*rate));
		btn_setting_back.setMinimumWidth((int)(93*rate));
	}

	public void initListener() {
		
		// Consuming every touch on the confirmation overlay keeps taps from reaching the buttons
		// underneath while it is showing.
		rlt_default.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//恢复出厂设置**********************
		btn_default.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reset button only reveals the confirmation overlay. Nothing is changed until
				// the confirm button is pressed.
				soundPlay.mediaplay(MyContent.info_ID);
				rlt_default.setVisibility(View.VISIBLE);
			}
		});
		
		//取消按钮************
		btn_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				rlt_default.setVisibility(View.GONE);
			}
		});
		
		//确认按钮
		btn_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//清空宠物名字*********
				SharedPreferences share = SettingActivity.this.getSharedPreferences("PetName", MODE_PRIVATE);
				SharedPreferences.Editor edit = share.edit();
				edit.clear();
				edit.commit();
				// WelcomeActivity compares NAME with "" once audio is routed to Bluetooth, so
				// clearing it here sends the next successful connection to NameActivity instead of
				// IPetMainActivity.
				MyContent.NAME = "";
				
				
				//设置并保存默认参数**********
				setVibration(true);
				setSound(true);
				setVoice(true);
				soundPlay.mediaplay(MyContent.confirm_ID);
				// Pairs the stored sound flag with soundPlay.setPlay(true), the same pairing the
				// sound-on button uses.
				soundPlay.setPlay(true);
				rlt_default.setVisibility(View.GONE);
			}
		});
		
		//返回按钮**********************************
		btn_setting_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				// The extra defaults to false. WelcomeActivity opens this screen without it, so
				// that path finishes here and starts a fresh WelcomeActivity, since the welcome
				// screen finished itself when it opened settings.
				boolean isHelp = getIntent().getBooleanExtra("isHelp", false);
				if (isHelp) {
					// overridePendingTransition is called right after finish (or startActivity) so
					// the fade/hold animation replaces the default transition.
					SettingActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
					SettingActivity.this.finish();
				} else {
					Intent intent = new Intent(SettingActivity.this,WelcomeActivity.class);
					SettingActivity.this.startActivity(intent);
					SettingActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
					SettingActivity.this.finish();
				}
			}
		});
		
		//声音off*********************************
		btn_sound_off.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSound(false);
				// No click sound is played when sound is turned off.
				soundPlay.setPlay(false);
			}
		});
		
		//声音on*******************************
		btn_sound_on.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In this handler setPlay(true) comes before the click sound. That is the reverse
				// of the sound-off handler, which only calls setPlay(false) after storing the
				// flag.
				soundPlay.setPlay(true);
				setSound(true);
				soundPlay.mediaplay(MyContent.info_ID);
			}
		});
		
		//震动off
		btn_vibration_off.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVibration(false);
				soundPlay.mediaplay(MyContent.info_ID);
			}
		});
		
		//震动on***************************************
		btn_vibration_on.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVibration(true);
				// Per the Android Vibrator API, the pattern waits 10 ms, vibrates 200 ms, pauses
				// 10 ms and vibrates 200 ms again. The -1 repeat index plays it once, which gives
				// a preview of the feature just enabled.
				vibrator.vibrate(new long[]{10,200,10,200},-1);
				soundPlay.mediaplay(MyContent.info_ID);
			}
		});
		
		//语音播放off*****************************************
		btn_voice_off.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				setVoice(false);
			}
		});
		
		//语音播放on*******************************************
		btn_voice_on.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				setVoice(true);
			}
		});
		
		
	}
	
	/**
	 * true paints off_button02 on the off button and on_button01 on the on button. false swaps
	 * those two images. Both buttons stay visible, and only their backgrounds show which state is
	 * active.
	 */
	public void setSound(boolean flag){
		if (flag) {
			btn_sound_off.setBackgroundResource(R.drawable.off_button02);
			btn_sound_on.setBackgroundResource(R.drawable.on_button01);
		}else{
			btn_sound_off.setBackgroundResource(R.drawable.off_button01);
			btn_sound_on.setBackgroundResource(R.drawable.on_button02);
		}
		
		editor.putBoolean("sound", flag);
		// commit writes to disk synchronously on the UI thread. Each toggle is saved immediately
		// rather than when the screen closes.
		editor.commit();
	}
	
	/**
	 * Same pattern as setSound for the "vibration" key. Callers pass true for the reset and on
	 * paths.
	 */
	public void setVibration(boolean flag){
		if (flag) {
			btn_vibration_off.setBackgroundResource(R.drawable.off_button02);
			btn_vibration_on.setBackgroundResource(R.drawable.on_button01);
		}else{
			btn_vibration_off.setBackgroundResource(R.drawable.off_button01);
			btn_vibration_on.setBackgroundResource(R.drawable.on_button02);
		}
		
		editor.putBoolean("vibration", flag);
		editor.commit();
	}
	
	/**
	 * Same pattern as setSound for the "voice" key, committed immediately through the shared
	 * editor.
	 */
	public void setVoice(boolean flag){
		if (flag) {
			btn_voice_off.setBackgroundResource(R.drawable.off_button02);
			btn_voice_on.setBackgroundResource(R.drawable.on_button01);
		}else{
			btn_voice_off.setBackgroundResource(R.drawable.off_button01);
			btn_voice_on.setBackgroundResource(R.drawable.on_button02);
		}
		
		editor.putBoolean("voice", flag);
		editor.commit();
	}

}
