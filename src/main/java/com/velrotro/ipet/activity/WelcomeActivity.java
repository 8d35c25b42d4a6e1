/*
 * Drives the home screen. It scales the artwork to the screen width and shows a notice overlay
 * when the "isFirst" extra is true. Tapping the centre dog button hides the three buttons and
 * starts roundThred, which posts an increasing level to the handler every 100 ms. The handler
 * shows progress frames 1 to 6, and at step 7 checks whether audio is routed to Bluetooth A2DP. If
 * not, the centre button comes back as a back button that restarts this activity. If so, it opens
 * NameActivity when MyContent.NAME is empty, or IPetMainActivity otherwise.
 */
package com.velrotro.ipet.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;

public class WelcomeActivity extends BaseActivity {
	
	int screenW;
	int imageW;
	int imageH;
	float rate;
	
	AudioManager am;//音频管理器
	SoundPlay soundPlay;
	
	Button btn_dog_center;//中间按钮（与狗交互）
	Button btn_setting;//设置按钮
	Button btn_information;//程序介绍按钮
	ImageView main_dog;//蓝牙连接前的狗的图片
	
	RelativeLayout rlt_main_bg;//首页的背景
	RelativeLayout rlt_attention;//注意事项
	Button btn_attention_ok;//注意事项确定按钮
	
	ImageView iv_blue_contect_text;//蓝牙连接前的文字图片
	
	ImageView iv_blue_contect;//蓝牙连接效果
	ImageView iv_main_dog;//变成主页面后的背景图片
	
	/**
	 * Step counter written by the worker thread and sent as msg.what. It starts at 0, is never
	 * reset, and only values 1 to 7 have an effect in the handler.
	 */
	int level = 0;
	/**
	 * Loop condition for roundThred. It is set true before the thread starts and cleared in
	 * onDestroy.
	 */
	boolean isRound;//控制旋转进度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		soundPlay = SoundPlay.getInstance(this);
		initView();
		initListener();
	}

	public void initView() {
		btn_dog_center = (Button) findViewById(R.id.main_dog_btn);
		main_dog = (ImageView) findViewById(R.id.main_dog_iv);
		iv_blue_contect = (ImageView) findViewById(R.id.blue_contect_iv);
		iv_main_dog = (ImageView) findViewById(R.id.main_btn_bg);
		btn_setting = (Button) findViewById(R.id.main_setting_btn);
		btn_information = (Button) findViewById(R.id.main_share_btn);
		iv_blue_contect_text = (ImageView) findViewById(R.id.blue_contect_text_iv);
		rlt_main_bg = (RelativeLayout) findViewById(R.id.main_rlt_bg);
		
		rlt_attention = (RelativeLayout) findViewById(R.id.welcome_attention_rlt);
		btn_attention_ok = (Button) findViewById(R.id.attention_ok_btn);
		
		//适应不同分辨率的手机****************
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		imageW = 480;
		imageH = 621;
		// Example: a 1080-pixel-wide screen gives a rate of 2.25, so the background minimum is
		// 1397 and each of the three buttons is at least 180 high by 209 wide.
		rate = screenW/ (float)imageW;
		main_dog.setMinimumHeight((int)(imageH*rate));
		iv_main_dog.setMinimumHeight((int)(122*rate));
		btn_dog_center.setMinimumHeight((int) (80*rate));
		btn_dog_center.setMinimumWidth((int) (93*rate));
		btn_information.setMinimumHeight((int) (80*rate));
		btn_information.setMinimumWidth((int) (93*rate));
		btn_setting.setMinimumHeight((int) (80*rate));
		btn_setting.setMinimumWidth((int) (93*rate));
		
		// Only a caller that sets "isFirst" shows the notice. Restarts from the not-connected back
		// button omit it, so the notice stays hidden.
		boolean isFirst = getIntent().getBooleanExtra("isFirst", false);
		if (isFirst) {
			rlt_attention.setVisibility(View.VISIBLE);
		}
	}

	public void initListener() {
		
		// Consumes all touches on the notice so the buttons beneath cannot be pressed until OK
		// hides it.
		rlt_attention.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//注意事项中的OK按钮************
		btn_attention_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				rlt_attention.setVisibility(View.GONE);
			}
		});
		
		//中间按钮（和狗交互）
		btn_dog_center.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				main_dog.setBackgroundResource(R.drawable.background2);
				iv_blue_contect.setVisibility(View.VISIBLE);
				iv_blue_contect_text.setVisibility(View.VISIBLE);
				// Hiding the centre button stops a second tap from starting another counting
				// thread during the animation.
				btn_dog_center.setVisibility(View.GONE);
				btn_information.setVisibility(View.GONE);
				btn_setting.setVisibility(View.GONE);
				// isRound must be true before the thread starts, otherwise its while loop would
				// exit at once without sending any step.
				isRound = true;
				new Thread(new roundThred()).start();
			}
		});
		
		btn_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				Intent intent = new Intent(WelcomeActivity.this,SettingActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
				WelcomeActivity.this.finish();
			}
		});
		
		btn_information.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				Intent intent = new Intent(WelcomeActivity.this, InformationActivity.class);
				WelcomeActivity.this.startActivity(intent);
				WelcomeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
				WelcomeActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets roundThred leave its loop after its current sleep. Without it,
		// the thread would keep posting to a destroyed activity.
		isRound = false;
	}

	
	/**
	 * Created on the UI thread with no looper argument, so it is bound to the main looper. This
	 * lets the worker thread's messages touch views safely.
	 */
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// msg.what is the step count. Steps 1 to 6 swap the progress frame, step 7 makes the
			// decision, and any later step falls through the switch with no effect.
			switch (msg.what) {
			case 1:
				iv_blue_contect.setBackgroundResource(R.drawable.bluetooth_connect_counter_full);
				break;
			case 2:
				iv_blue_contect.setBackgroundResource(R.drawable.bluetooth_connect_counter_full2);
				break;
			case 3:
				iv_blue_contect.setBackgroundResource(R.drawable.bluetooth_connect_counter_full3);
				break;
			case 4:
				iv_blue_contect.setBackgroundResource(R.drawable.bluetooth_connect_counter_full4);
				break;
			case 5:
				iv_blue_contect.setBackgroundResource(R.drawable.bluetooth_connect_counter_full5);
				break;
			case 6:
				iv_blue_contect.setBackgroundResource(R.drawable.bluetooth_connect_counter_full6);
				break;
			case 7:
				// isBluetoothA2dpOn reports whether media audio is currently routed over Bluetooth
				// A2DP. That result alone chooses between the retry path and entering the app.
				if (!am.isBluetoothA2dpOn()) {//判断蓝牙是否连接上，没连接
					iv_blue_contect.setBackgroundResource(R.drawable.main_screen_word04);
					iv_blue_contect_text.setVisibility(View.GONE);
					btn_dog_center.setVisibility(View.VISIBLE);
					btn_dog_center.setBackgroundResource(R.drawable.back_btn);
					// The centre button's listener is replaced here, so the same button that
					// started the animation now acts as back. Its new listener relaunches this
					// activity so the animation can be tried again.
					btn_dog_center.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							soundPlay.mediaplay(MyContent.home_v02_ID);
							Intent intent = new Intent(WelcomeActivity.this, WelcomeActivity.class);
							WelcomeActivity.this.startActivity(intent);
							WelcomeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
							WelcomeActivity.this.finish();
						}
					});
					
				}else {//连接上
					// NAME is cleared by SettingActivity's reset, which routes the user back
					// through naming.
					if (MyContent.NAME.equals("")) {//判断有无保存的名字
						Intent intent = new Intent(WelcomeActivity.this,NameActivity.class);
						WelcomeActivity.this.startActivity(intent);
						WelcomeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
						WelcomeActivity.this.finish();
					}else {
						Intent intent = new Intent(WelcomeActivity.this, IPetMainActivity.class);
						WelcomeActivity.this.startActivity(intent);
						WelcomeActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
						WelcomeActivity.this.finish();
					}
				}
				break;
			}
		};
	};
	
	/**
	 * Counting loop for the connection animation. It runs until isRound is false, and still posts
	 * steps past 7 while the activity stays open on the not-connected path.
	 */
	class roundThred implements Runnable{
		Message message;
		@Override
		public void run() {
			while (isRound) {
				level++;
				// A fresh Message is needed on each pass because a sent Message belongs to the
				// queue and must not be reused.
				message = new Message();
				message.what = level;
				handler.sendMessage(message);
				try {
					// The first step is sent immediately, so step 7 arrives about 600 ms after the
					// tap, and the decision is made then.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
