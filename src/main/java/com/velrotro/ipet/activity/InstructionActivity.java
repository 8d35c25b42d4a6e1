/*
 * Shows the instruction screen and sends the user on to the how-to-play screen or back to the
 * welcome screen. onCreate sets the layout, then initView sizes the views before initListener
 * wires the two buttons.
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
 * instructions screen
 */
public class InstructionActivity extends BaseActivity {

	Button btn_back;
	LinearLayout llt_instruction;
	ImageView bottom_bg;
	Button btn_howtoplay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instructions_layout);
		initView();
		initListener();
	}

	/**
	 * find resource by Id
	 */
	public void initView() {
		btn_back = (Button) findViewById(R.id.instruction_back_btn);
		llt_instruction = (LinearLayout) findViewById(R.id.instruction_llt);
		bottom_bg = (ImageView) findViewById(R.id.instructions_bottom_bg);
		btn_howtoplay = (Button) findViewById(R.id.howtoplay_btn);

		// Sizes are scaled by the inherited rate so the layout keeps its proportions across screen
		// widths.
		llt_instruction.setMinimumHeight((int) (imageH * rate));
		bottom_bg.setMinimumHeight((int) (122 * rate));
		btn_back.setMinimumHeight((int) (80 * rate));
		btn_back.setMinimumWidth((int) (93 * rate));
	}

	/**
	 * set listener
	 */
	public void initListener() {
		btn_howtoplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each button plays a click sound, then replaces this screen with a fade and
				// finishes it so it does not stay on the back stack.
				soundPlay.mediaplay(MyContent.info_ID);
				intent = new Intent(InstructionActivity.this, HowToPlayActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				intent = new Intent(InstructionActivity.this, WelcomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
		});

	}

}
