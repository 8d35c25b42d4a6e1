/*
 * Pages through one mode's help: the FromWhere extra (1 to 4) picks a tip array, a run of
 * drawables and a title, and Next and Previous move the page index count between 0 and pageSize.
 * LoadTask fills helpBit and pageSize in the background, while onCreate shows page 0 at once and
 * keeps Next disabled until loading ends. Each page change stops the running frame animation, sets
 * the tip and picture, plays the picture when it is a frame animation, and shows an animated hand
 * on drag pages. Back returns to HowToPlayActivity; the setting button opens SettingActivity over
 * this screen.
 */
package com.velrotro.ipet.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;

/**
 * 功能：在线帮助，显示各个模式帮助信息
 */
public class InstructPlayActivity extends BaseActivity {
	/** 返回按钮 */
	Button btn_back, btn_next, btn_front;
	/** 显示帮助内容 */
	RelativeLayout iv_instruct, rlt_instruct_play, rlt_bottom_bg;
	/** 帮助标题及各个模式帮助按钮及界面 */
	ImageView iv_instruct_title, btn_bg;
	/** 帮助自动提示内容 */
	TextView tv_instruct_tip;
	/**
	 * This task fills helpBit and pageSize off the UI thread. Until it has run, pageSize is 0,
	 * helpBit is empty and Next is disabled.
	 */
	LoadTask loadTask;
	/** 动画类 */
	AnimationDrawable instructAnimation;
	BitmapFactory.Options options1;
	/** 帮助界面跳转值 int */
	static int fromWhere = 0;
	/** 设置按钮 */
	Button btn_setting;
	
	/**
	 * Arrow and hand pairs for the vertical (up) and horizontal (land) drag hints; showHand shows
	 * and animates them, and stopAnimation hides them.
	 */
	ImageView iv_up_arrow, iv_up_hand, iv_land_arrow, iv_land_hand;
	/**
	 * Shared by both hint animations, so it holds whichever one was built last.
	 */
	private TranslateAnimation myAnimation_Translate; // 移动动画
	/**
	 * One tip per page: index i goes with helpBit[i], so each array needs pageSize + 1 entries for
	 * its mode, here 8 for pageSize 7.
	 */
	String[] startWord = {  "Connect the USB cable to a USB port.",
			"Insert Micro USB plug into the Micro USB port on the i-Fido.",
			"Once the i-Fido is fully charged turn it on and go to device General,Bluetooth and turn on the Bluetooth.",
			"Connect the PUPPY_TOYMAKER and go back to the i-Fido Apps.","Start the i-Fido app.",
			"First, you will go to Name Input Section to record your name. Press the mic icon to start your name recording. ",
			"You can now record your name. ",
			"You can re-record your name or click the tick icon to confirm your name input. " };

	/**
	 * 10 entries for mode 2, whose pageSize is 9.
	 */
	String[] homeWord = {
			"Index of the Interactive Mode interface.",
			"You can activate the Voice recognition mode by pressing the Voice Recognition Mode icon.",
			"If you touch the screen during Voice Recognition, it will terminate the sound detection and back to normal mode.",
			"You can feed your pet by pressing the Feed icon.",
			"You can feed your pet by pressing the Feed icon.",
			"You can drag the head of i-Fido horizontally to play with it.",
			"You can touch the nose to joke it.",
			"You can drag the head of i-Fido vertically to show your care.",
			"You can touch the hands of i-Fido to play with it.",
			"You can touch the hands of i-Fido to play with it."
	};

	/**
	 * 11 entries for mode 3, whose pageSize is 10.
	 */
	String[] musicWord = {
			"Index of the Music Player Mode interface.",
			"You can touch the nose of i-Fido to play with it.",
			"You can touch the face of i-Fido to play with it.",
			"You can touch the head of i-Fido to play with it.",
			"You can touch the chest of i-Fido to play with it.",
			"You can touch the hands of i-Fido to play with it.",
			"You can touch the hands of i-Fido to play with it.",
			"You can switch to React Mode by pressing the React Mode icon.",
			"You can choose the React mode and your dog will react with music automatically.",
			"You can switch to Music Player by pressing the Music Player icon.",
			"You can switch to Music Player by pressing the Music Player icon."
	};

	/**
	 * 3 entries for mode 4, whose pageSize is 2.
	 */
	String[] voiceWord = {
			"Index of the Voice Changer Mode interface.",
			"Drag upward to get higher key and downward to lower key voice change.",
			"Touch on the dog to reset to normal key." };

	/**
	 * Current page index, kept within 0..pageSize by the Next and Previous handlers; it starts at
	 * 0 to match the page 0 text and picture set in onCreate.
	 */
	int count = 0;
	/**
	 * Fifteen slots cover the largest mode, which loads 11 drawables; initBitmap fills the array
	 * on the worker thread and the click handlers read it.
	 */
	Drawable[] helpBit = new Drawable[15];
	/** 整体启动项目内容，根据元素多少进行 初始化默认值 */
	int pageSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruct_play_layout);
		options1 = new BitmapFactory.Options();

		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		options1.inPurgeable = true;
		options1.inInputShareable = true;

		// Without a FromWhere extra the value is 0, which matches no mode, so no tip, picture or
		// pages are set and pageSize stays 0.
		fromWhere = getIntent().getIntExtra("FromWhere", 0);
		loadTask = new LoadTask();
		// Starting the task before the views are found works because initBitmap only touches
		// resources, helpBit and pageSize, not views.
		loadTask.execute();
		initView();
		initListener();
		tipContent(0);
		initFristBg();
		// onPostExecute runs on the main thread only after onCreate returns, so this disable
		// always comes before the task's enable.
		btn_next.setEnabled(false);
	}

	/**
	 * 初始显示界面
	 * */
	public void initFristBg() {
		// 开始界面
		if (fromWhere == 1) {
			// The first picture is set straight from resources so that page 0 appears without
			// waiting for LoadTask.
			iv_instruct.setBackgroundResource(R.drawable.help_start01);
			iv_instruct_title.setBackgroundResource(R.drawable.im_title01);
		}
		// 主要模式界面
		if (fromWhere == 2) {
			iv_instruct.setBackgroundResource(R.drawable.help_home01);
			iv_instruct_title.setBackgroundResource(R.drawable.im_title02);
		}
		// 音乐播放器界面
		if (fromWhere == 3) {
			iv_instruct.setBackgroundResource(R.drawable.help_music01);
			iv_instruct_title.setBackgroundResource(R.drawable.im_title03);
		}
		// 声音变化界面
		if (fromWhere == 4) {
			iv_instruct.setBackgroundResource(R.drawable.help_voice01);
			iv_instruct_title.setBackgroundResource(R.drawable.im_title04);
		}
	}

	/**
	 * 显示自定义提示内容，每一模式的每一界面进行赋值
	 * 
	 * @param count
	 */
	public void tipContent(int count) {
		// 开始界面
		if (fromWhere == 1) {
			// count must be a valid index into the mode's array; the clamps in the click handlers
			// keep it at most pageSize, the last index.
			tv_instruct_tip.setText(startWord[count]);
		}
		// 主要模式界面
		if (fromWhere == 2) {
			tv_instruct_tip.setText(homeWord[count]);
		}
		// 音乐播放器界面
		if (fromWhere == 3) {
			tv_instruct_tip.setText(musicWord[count]);
		}
		// 声音变化界面
		if (fromWhere == 4) {
			tv_instruct_tip.setText(voiceWord[count]);
		}
	}

	public void initView() {
		iv_land_arrow = (ImageView) findViewById(R.id.help_land_arrow);
		iv_land_hand = (ImageView) findViewById(R.id.help_land_hand);
		iv_up_arrow = (ImageView) findViewById(R.id.help_up_arrow);
		iv_up_hand = (ImageView) findViewById(R.id.help_up_hand);

		btn_back = (Button) findViewById(R.id.instruct_back_btn);
		btn_next = (Button) findViewById(R.id.instruct_next_btn);
		btn_front = (Button) findViewById(R.id.instruct_front_btn);

		iv_instruct = (RelativeLayout) findViewById(R.id.instructplay_iv);
		iv_instruct_title = (ImageView) findViewById(R.id.instruct_title_iv);
		tv_instruct_tip = (TextView) findViewById(R.id.instruction_tip_iv);

		rlt_instruct_play = (RelativeLayout) findViewById(R.id.instruct_play_rlt);
		rlt_bottom_bg = (RelativeLayout) findViewById(R.id.instruct_play_bottom_bg);
		btn_bg = (ImageView) findViewById(R.id.instruct_btn_bg);
		btn_setting = (Button) findViewById(R.id.help_setting_btn);

		btn_bg.setMinimumHeight((int) (120.0f * rate));
		btn_bg.setMinimumWidth((int) (222.0f * rate));
		rlt_instruct_play.setMinimumHeight((int) (imageH * rate));
		rlt_bottom_bg.setMinimumHeight((int) (122.0f * rate));
		setView(btn_back);
		setView(btn_front);
		setView(btn_next);

	}

	/**
	 * 设置按钮大小
	 * 
	 * @param v
	 */
	public void setView(View v) {
		v.setMinimumHeight((int) (80.0f * rate));
		v.setMinimumWidth((int) (93.0f * rate));
	}

	public void initListener() {
		// 跳转设置界面
		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				intent = new Intent(InstructPlayActivity.this,
						SettingActivity.class);
				// This activity is not finished here, so returning from SettingActivity comes back
				// to the same page and count.
				intent.putExtra("isHelp", true);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		});

		// 回跳上一界面逻辑处理
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				// 返回帮助选择界面
				Intent intent = new Intent(InstructPlayActivity.this,
						HowToPlayActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

		// 下一界面逻辑处理
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				btn_front.setVisibility(View.VISIBLE);
				// Stops the previous page's frame animation before its drawable is replaced.
				if (instructAnimation != null && instructAnimation.isRunning()) {
					instructAnimation.stop();
				}
				count++;
				// pageSize is the last index, not a count: in mode 4 (pageSize 2), pressing Next
				// at count 1 gives 2, which equals pageSize, so Next is hidden on the last page.
				if (count >= pageSize) {
					count = pageSize;
					btn_next.setVisibility(View.INVISIBLE);
				}
				tipContent(count);// 提示内容

				iv_instruct.setBackgroundDrawable(helpBit[count]);

				// A page stored as a frame-animation drawable starts playing; for a plain picture
				// the cast throws and the catch keeps that picture as the background.
				try {
					instructAnimation = (AnimationDrawable) iv_instruct
							.getBackground();
					instructAnimation.start();// 开始播放帧动画
				} catch (Exception e) {
					iv_instruct.setBackgroundDrawable(helpBit[count]);
				}
				showHand();

			}
		});

		// 前一界面逻辑处理
		btn_front.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				btn_next.setVisibility(View.VISIBLE);
				if (instructAnimation != null && instructAnimation.isRunning()) {
					instructAnimation.stop();
				}
				count--;
				// Clamped at 0, and Previous is hidden on the first page; Next was made visible
				// above because any step back leaves a later page to return to.
				if (count <= 0) {
					count = 0;
					btn_front.setVisibility(View.INVISIBLE);
				}
				tipContent(count);// 提示内容

				// 更改帮助动画界面
				iv_instruct.setBackgroundDrawable(helpBit[count]);
				try {
					instructAnimation = (AnimationDrawable) iv_instruct
							.getBackground();
					instructAnimation.start();// 开始播放帧动画
				} catch (Exception e) {
					iv_instruct.setBackgroundDrawable(helpBit[count]);
				}
				showHand();

			}
		});
	}

	/**
	 * 帮助界面图片的赋值
	 */
	public void initBitmap() {
		// Relies on each mode's drawables having consecutive resource ids from its first picture:
		// for mode 1, i runs 0 to 7 and loads help_start01 + 0 through + 7, eight pages.
		if (fromWhere == 1) {
			pageSize = 7;
			for (int i = 0; i < pageSize + 1; i++) {
				System.out.println(pageSize + "size");
				helpBit[i] = getResources().getDrawable(
						R.drawable.help_start01 + i);
			}
		}

		if (fromWhere == 2) {
			pageSize = 9;
			for (int i = 0; i < pageSize + 1; i++) {
				helpBit[i] = getResources().getDrawable(
						R.drawable.help_home01 + i);
			}
		}
		if (fromWhere == 3) {
			pageSize = 10;
			for (int i = 0; i < pageSize + 1; i++) {
				helpBit[i] = getResources().getDrawable(
						R.drawable.help_music01 + i);
			}
		}
		if (fromWhere == 4) {
			pageSize = 2;
			for (int i = 0; i < pageSize + 1; i++) {
				helpBit[i] = getResources().getDrawable(
						R.drawable.help_voice01 + i);
			}
		}
	}

	public void showHand() {
		if (fromWhere == 2) {
			// In mode 2, page 7 is the vertical-drag tip and page 5 the horizontal-drag tip, and
			// any other page hides both hints; for modes 1 and 3 showHand does nothing.
			if (count == 7) {
				setupAnimaiton();
			} else if (count == 5) {
				setLandAnimation();
			} else {
				stopAnimation();
			}
		}
		if (fromWhere == 4) {
			// Page 1 of mode 4 is the drag-up-and-down tip.
			if (count == 1) {
				setupAnimaiton();
			} else {
				stopAnimation();
			}
		}
	}

	public void setupAnimaiton() {
		iv_up_arrow.setVisibility(View.VISIBLE);
		iv_up_hand.setVisibility(View.VISIBLE);
		// The handler is created on the main thread, so the delayed runnable also runs there and
		// may touch views.
		Handler handler = new Handler();
		// The animation is built 100 ms later, after the arrow has been made visible, so that its
		// size can be read.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 开始和结束的坐标
				myAnimation_Translate = new TranslateAnimation(0f, 0f, 0f,
						iv_up_arrow.getHeight() - 30);
				// 该方法有四个参数，前边两个是x坐标开始滑动和结束滑动的位置，后边两个是y坐标的开始滑动和结束滑动的位置
				myAnimation_Translate.setDuration(1000);
				// 控制动画时间
				myAnimation_Translate.setRepeatCount(100);
				// 控制重复次数
				myAnimation_Translate.setRepeatMode(Animation.REVERSE);

				// 控制重复方式
				iv_up_hand.setAnimation(myAnimation_Translate);
				// The hand moves down from 0 to the arrow height minus 30 pixels over 1000 ms and
				// then back, reversing on each repeat; with 100 repeats that is 101 runs unless
				// stopAnimation clears it first. For example, an arrow 200 px tall gives 170 px of
				// travel.
				iv_up_hand.startAnimation(myAnimation_Translate);
			}
		}, 100);

	}

	public void setLandAnimation() {
		iv_land_arrow.setVisibility(View.VISIBLE);
		iv_land_hand.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 开始和结束的坐标
				myAnimation_Translate = new TranslateAnimation(0f,
						iv_land_arrow.getWidth() - 30, 0f, 0f);
				// Same as setupAnimaiton but along x: the hand travels from 0 to the arrow width
				// minus 30 pixels.
				myAnimation_Translate.setDuration(1000);
				// 控制动画时间
				myAnimation_Translate.setRepeatCount(100);
				// 控制重复次数
				myAnimation_Translate.setRepeatMode(Animation.REVERSE);

				// 控制重复方式
				iv_land_hand.setAnimation(myAnimation_Translate);
				iv_land_hand.startAnimation(myAnimation_Translate);
			}
		}, 100);
	}

	/**
	 * Clears both hand animations and hides all four hint views with GONE, so they take no layout
	 * space either.
	 */
	public void stopAnimation() {

		iv_up_hand.clearAnimation();
		iv_land_hand.clearAnimation();
		iv_up_arrow.setVisibility(View.GONE);
		iv_up_hand.setVisibility(View.GONE);

		iv_land_arrow.setVisibility(View.GONE);
		iv_land_hand.setVisibility(View.GONE);
	}

	/**
	 * 后台加载帮助界面图片
	 */
	class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... ary) {
			// Runs on a worker thread and only reads resources into helpBit and sets pageSize.
			initBitmap();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the view can be changed here; only from this point can
			// Next move past page 0.
			btn_next.setEnabled(true);
		}
	}

}
