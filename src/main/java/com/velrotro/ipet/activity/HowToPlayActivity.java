/*
 * Shows the help menu: four buttons each open InstructPlayActivity with a FromWhere extra of 1 to
 * 4, which picks the set of help pages shown there, and the back button returns to
 * InformationActivity. Every button plays a sound through the inherited soundPlay, starts the next
 * screen with a fade and finishes this one, so help screens replace each other instead of
 * stacking. View sizes come from the inherited imageH and rate fields.
 */
package com.velrotro.ipet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;

/**
 * 功能：在线帮助，显示模式选择界面
  */
public class HowToPlayActivity extends BaseActivity {

	/**
	 * Buttons 1 to 4 map in order to the FromWhere values 1 to 4 set in initListener.
	 */
	Button btn_1, btn_2, btn_3, btn_4, btn_back;
	//底部背景
	ImageView bottom_bg;
	
	LinearLayout llt_howtoplay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtoplay_layout);
		initView();
		initListener();
	}

	public void initView() {
		btn_1 = (Button) findViewById(R.id.get_start_btn);
		btn_2 = (Button) findViewById(R.id.interactive_btn);
		btn_3 = (Button) findViewById(R.id.music_player_btn);
		btn_4 = (Button) findViewById(R.id.voice_changer_btn);
		btn_back = (Button) findViewById(R.id.howtoplay_back_btn);
		llt_howtoplay = (LinearLayout) findViewById(R.id.howtoplay_llt);
		bottom_bg=(ImageView) findViewById(R.id.howtoplay_bottom_bg);
		// Design sizes are multiplied by the inherited rate and truncated by the int cast: with
		// rate 1.5 the bottom height 122 becomes 183 pixels and the 80 by 93 back button becomes
		// 120 by 139.
		llt_howtoplay.setMinimumHeight((int) (imageH * rate));

		// 设置底部背景
		bottom_bg.setMinimumHeight((int) (122.0f *rate));

		// 设置标头大小
		btn_back.setMinimumHeight((int) (80.0f *rate));
		btn_back.setMinimumWidth((int) (93.0f *rate));
	}

	public void initListener() {

		// Value 1 selects the getting-started texts and pictures in InstructPlayActivity, which
		// reads the extra with a default of 0 that matches no mode.
		btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forward actions play the info sound and the back button plays home_v02, the same
				// split used on the other help screens.
				soundPlay.mediaplay(MyContent.info_ID);
				intent = new Intent(HowToPlayActivity.this,
						InstructPlayActivity.class);
				intent.putExtra("FromWhere", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

		btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				intent = new Intent(HowToPlayActivity.this,
						InstructPlayActivity.class);
				intent.putExtra("FromWhere", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

		btn_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				intent = new Intent(HowToPlayActivity.this,
						InstructPlayActivity.class);
				intent.putExtra("FromWhere", 3);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

		btn_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.info_ID);
				intent = new Intent(HowToPlayActivity.this,
						InstructPlayActivity.class);
				intent.putExtra("FromWhere", 4);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				// Unlike the other buttons, this reuses the inherited intent field and only
				// changes its target class, so any extras already on that intent are kept.
				intent.setClass(HowToPlayActivity.this,
						InformationActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

	}
}
