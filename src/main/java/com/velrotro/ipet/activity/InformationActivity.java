/*
 * Shows the about screen: three images open web pages through view intents, the instruction button
 * moves on to HowToPlayActivity, and the back button returns to WelcomeActivity. The two
 * navigation buttons play a sound, fade to the next screen and finish this one. The web-page
 * images play no sound and leave this activity running, so leaving the browser with back returns
 * here. Layout sizes are scaled by the inherited imageH and rate.
 */
package com.velrotro.ipet.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;

/**
 * 功能：关于界面，显示相关信息，及相关操作
  */
public class InformationActivity extends BaseActivity {
	Button btn_info_back,btn_instruction;
	LinearLayout llt_info;
	/**底部背景*/
	ImageView rlt_bottom_bg;
	//操作哪个图标，打开网址
	ImageView iv_facebook,iv_silverli,iv_youtobe;
	/**
	 * Declared in this class and set from SoundPlay.getInstance in onCreate before initListener
	 * runs, so every click handler finds it filled.
	 */
	SoundPlay soundPlay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_layout);
		
		soundPlay = SoundPlay.getInstance(this);
		initView();
		initListener();
	}

	public void initView() {
		btn_info_back = (Button) findViewById(R.id.information_back_btn);
		btn_instruction = (Button)findViewById(R.id.information_instruct_btn);
		llt_info = (LinearLayout) findViewById(R.id.information_llt);
		rlt_bottom_bg = (ImageView) findViewById(R.id.information_bottom_bg);
		
		iv_facebook = (ImageView) findViewById(R.id.facebook_iv);
		iv_silverli = (ImageView) findViewById(R.id.silverlit_iv);
		iv_youtobe = (ImageView) findViewById(R.id.youtobe_iv);
		
		// These are minimum sizes, so content larger than the scaled design can still make the
		// views grow.
		llt_info.setMinimumHeight((int) (imageH * rate));

		// 设置底部背景
		rlt_bottom_bg.setMinimumHeight((int) (122.0f *rate));
		// 设置标头大小
		btn_info_back.setMinimumHeight((int) (80.0f *rate));
		btn_info_back.setMinimumWidth((int) (93.0f *rate));

	}

	public void initListener() {
		iv_facebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//操作图标，打开网址
				 Intent intent = new Intent();       
				 // The action string is the standard Android view action; with an http address as
				 // its data, the system picks an app such as a browser to show the page.
				 intent.setAction("android.intent.action.VIEW");    
				 Uri content_url = Uri.parse("http://www.facebook.com/ToymakerToys");   
				 intent.setData(content_url);  
				 startActivity(intent);
			}
		});
		
		iv_silverli.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();       
				 intent.setAction("android.intent.action.VIEW");    
				 Uri content_url = Uri.parse("http://www.toymaker.example/brand/power-in-speed");
				 intent.setData(content_url);  
				 startActivity(intent);
			
			}
		});
		
		iv_youtobe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();       
				 intent.setAction("android.intent.action.VIEW");    
				 Uri content_url = Uri.parse("http://www.youtube.com/toymakerofficial");   
				 intent.setData(content_url);  
				 startActivity(intent);
			}
		});
		
		btn_info_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				soundPlay.mediaplay(MyContent.home_v02_ID);
				// A fresh intent is built on each click, so no extras from earlier clicks reach
				// WelcomeActivity.
				Intent intent = new Intent(InformationActivity.this,WelcomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
		
			}
		});
		
		btn_instruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				soundPlay.mediaplay(MyContent.info_ID);
				Intent intent = new Intent(InformationActivity.this,HowToPlayActivity.class);
				
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
				
			}
		});

	}
}
