/*
 * Loading screen that fills the shared MyContent frame tables and then hands off to
 * WelcomeActivity. onCreate prepares bitmap decode options, starts LoadTask, restores the saved
 * volume, sets the music stream level by device model and asks music players to pause. LoadTask
 * loads sound effects, writes resource ids into MyContent.dogbitmap and rows of
 * MyContent.allbitmap, and decodes twelve dance bitmaps. When loading finishes, the activity opens
 * WelcomeActivity and finishes if it is in front. If it was sent to the background, the switch
 * waits for the next onResume.
 */
package com.velrotro.ipet.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.velrotro.ipet.R;
import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class FristActivity extends Activity {
	SoundPlay soundPlay;
	/**
	 * Shared by every dance decode; RGB_565 stores 2 bytes per pixel instead of the default
	 * ARGB_8888's 4, halving bitmap memory.
	 */
	BitmapFactory.Options options1;
	FileInputStream inputStream;
	File imageFile;
	BufferedInputStream bis;
	LoadTask loadTask;
	/**
	 * Set in onStop when the app has left the foreground and cleared in onResume; it decides
	 * whether onPostExecute navigates.
	 */
	boolean isBackgroud = false;
	/**
	 * Set when loading finishes, so a later onResume can navigate if onPostExecute did not.
	 */
	boolean isLoadComplete = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_layout);
		soundPlay = SoundPlay.getInstance(this);
		
		options1 = new BitmapFactory.Options();
		options1.inPreferredConfig = Bitmap.Config.RGB_565;
		options1.inPurgeable = true;
		options1.inInputShareable = true;
		
		loadTask = new LoadTask();
		// The task reads options1 in initMusicBitmap, so the options above must be filled in
		// before execute.
		loadTask.execute();
		
		
		soundPlay.builtCommand(1);
		
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Restores the volume saved by the exit dialog in BaseActivity, defaulting to 10 when none
		// was saved.
		MyContent.volume = getSharedPreferences("volume", 0).getInt("volume", 10);
		Log.e("phone", Build.MODEL);
		
		// One device model gets the music stream at 15 and every other model gets 9; flags 0 shows
		// no volume UI.
		if(Build.MODEL.equals("LT25i")){
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
		}else{
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
		}
		
	
		Intent i = new Intent();
		i.setAction("com.android.music.musicservicecommand.pause");
		i.putExtra("command", "pause");
		sendBroadcast(i);
	}

	public void initbitmap() {
		// Frame ids are computed as the first id plus an offset, so the 72 generated ids must be
		// consecutive and in order. For example, i = 5 gives idleaction01_bkg_01 + 5.
		for (int i = 0; i < 72; i++) {

			MyContent.dogbitmap[i] = R.drawable.idleaction01_bkg_01 + i;
		}
	}

	/**
	 * Row LEFT_HAND gets five consecutive ids from handleft_bkg_01; like every loader here, it
	 * relies on the generated ids of that set being consecutive.
	 */
	public void initLeftHand() {
		for(int i = 0;i<5;i++){
			
			MyContent.allbitmap[MyContent.LEFT_HAND][i] = R.drawable.handleft_bkg_01+i;
			
		}
	}
	
	public void initRightHand() {
		
		for(int i = 0;i<5;i++){
			MyContent.allbitmap[MyContent.RIGHT_HAND][i] = R.drawable.handright_bkg_01+i;
		}
		
	
	}
	
	public void initTickelFoot() {
		for(int i = 0;i<5;i++){
			MyContent.allbitmap[MyContent.TICKEL_FOOT][i] = R.drawable.idleaction02_bkg_01+i;
		}
	}
	
	public void initSmell() {
		for(int i = 0;i<11;i++){
			MyContent.allbitmap[MyContent.SMELL][i] = R.drawable.idleaction03_bkg_01+i;
		}
	}
	
	/**
	 * Each row of MyContent.allbitmap must hold at least as many entries as its loop writes, 47
	 * here, the longest row filled in this class.
	 */
	public void initPlayDown() {
		for(int i = 0;i<47;i++){
			MyContent.allbitmap[MyContent.PLAY_DOWN][i] = R.drawable.idleaction04_bkg_01+i;
		}
	}
	

	public void initTouchHead() {
		for(int i = 0;i<11;i++){
			MyContent.allbitmap[MyContent.TOUCH_HEAD][i] = R.drawable.incentive01_bkg_01+i;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Back in front, so a load that finishes from now on navigates in onPostExecute.
		isBackgroud = false;
		
		// If loading finished while the app was in the background, the handoff that onPostExecute
		// skipped happens here.
		if(isLoadComplete){
			
			Intent intent = new Intent();
			intent.putExtra("isFirst", true);
			intent.setClass(FristActivity.this, WelcomeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only marks the background when no process of this package is in the foreground; if
		// another screen of the app covers this one, the flag stays false.
		if(!isAppOnForeground()){
			isBackgroud = true;
		}
	}
	
	public void initNameRect(int j) {
		// Fills only the row named by j; any value other than the three NAME_RECT keys hits
		// default and changes nothing.
		switch (j) {
		case MyContent.NAME_RECT:
			for (int i = 0; i < 5; i++) {
				
				MyContent.allbitmap[MyContent.NAME_RECT][i] = R.drawable.namereact01_bkg_01 + i;
			}
			break;
		case MyContent.NAME_RECT1:
			for (int i = 0; i < 5; i++) {
			
				MyContent.allbitmap[MyContent.NAME_RECT1][i] = R.drawable.namereact02_bkg_01 + i;
			}
			break;
		case MyContent.NAME_RECT2:
			for (int i = 0; i < 12; i++) {
			
				MyContent.allbitmap[MyContent.NAME_RECT2][i] = R.drawable.namereact03_bkg_01 + i;
			}
			
			
			break;

		default:
			break;
		}
		
	}

	public void initTouchNose(int j) {
		switch (j) {
		case MyContent.TOUCH_NOSE:
			for (int i = 0; i < 12; i++) {
				MyContent.allbitmap[MyContent.TOUCH_NOSE][i] = R.drawable.nose01_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE1:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE1][i] = R.drawable.nose02_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE2:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE2][i] = R.drawable.nose03_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE3:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE3][i] = R.drawable.nose04_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE4:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE4][i] = R.drawable.nose05_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE5:
			for (int i = 0; i < 12; i++) {
			
				MyContent.allbitmap[MyContent.TOUCH_NOSE5][i] = R.drawable.nose06_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE6:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE6][i] = R.drawable.nose07_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE7:
			// This row has eleven frames, where its neighbours have twelve.
			for (int i = 0; i < 11; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE7][i] = R.drawable.nose08_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE8:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE8][i] = R.drawable.nose09_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE9:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE9][i] = R.drawable.nose10_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE10:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE10][i] = R.drawable.nose11_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE11:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE11][i] = R.drawable.nose12_bkg_01 + i;
			}
			break;
		case MyContent.TOUCH_NOSE12:
			// The last nose row starts at nose13_bkg_02, giving eight ids from that frame onward.
			for (int i = 0; i < 8; i++) {
				
				MyContent.allbitmap[MyContent.TOUCH_NOSE12][i] = R.drawable.nose13_bkg_02 + i;
			}


			break;

		default:

			break;
		}

	}
	
	public void initHitDown() {
		for(int i = 0;i<37;i++){
			MyContent.allbitmap[MyContent.HIT_DOWN][i] = R.drawable.tickle02_bkg_01+i;
		}
	}

	
	
	public void initFeelDog() {
		for(int i = 0;i<4;i++){
			MyContent.allbitmap[MyContent.FEEL_DOG][i] = R.drawable.feeding_bkg_01+i;
		}
	}
	
	public void initListene() {
		for(int i = 0;i< 13;i++){
			// Entries 0–2 get frames 02–04. Entries 3–12 all repeat frame 04, so the last image
			// holds.
			if(i > 2){
				MyContent.allbitmap[MyContent.LINTENER][i] = R.drawable.sounddetected_bkg_04;
			}else{
				MyContent.allbitmap[MyContent.LINTENER][i] = R.drawable.sounddetected_bkg_02+i;
			}
			
		}
	}
	
	/**
	 * The six TICKEL rows split one tickle01 sequence: they start at 01, 10, 22, 33, 44 and 57
	 * with 9, 12, 11, 11, 13 and 6 frames. Each row ends just before the next begins, so 01–09,
	 * then 10–21, and so on up to 57–62.
	 */
	public void initTickel(int j) {
		switch (j) {
		case MyContent.TICKEL:
			for (int i = 0; i < 9; i++) {
				
				MyContent.allbitmap[MyContent.TICKEL][i] = R.drawable.tickle01_bkg_01 + i;
			}
			break;
		case MyContent.TICKEL1:
			for (int i = 0; i < 12; i++) {
				
				MyContent.allbitmap[MyContent.TICKEL1][i] = R.drawable.tickle01_bkg_10 + i;
			}
			break;
		case MyContent.TICKEL2:
			for (int i = 0; i < 11; i++) {
				
				MyContent.allbitmap[MyContent.TICKEL2][i] = R.drawable.tickle01_bkg_22 + i;
			}
			break;
		case MyContent.TICKEL3:
			for (int i = 0; i < 11; i++) {
				
				MyContent.allbitmap[MyContent.TICKEL3][i] = R.drawable.tickle01_bkg_33 + i;
			}
			break;
		case MyContent.TICKEL4:
			for (int i = 0; i < 13; i++) {
				MyContent.allbitmap[MyContent.TICKEL4][i] = R.drawable.tickle01_bkg_44 + i;
			}
			break;
		case MyContent.TICKEL5:
			for (int i = 0; i < 6; i++) {
				MyContent.allbitmap[MyContent.TICKEL5][i] = R.drawable.tickle01_bkg_57 + i;
			}

			break;

		default:

			break;
		}

	}
	
	
	/**
	 * HAPPY gets 11 frames of happy01 and HAPPY1 gets 23 frames of happy02; any other value
	 * changes nothing.
	 */
	public void initHappy(int j) {
		switch (j) {
		case MyContent.HAPPY:
			for (int i = 0; i < 11; i++) {
				MyContent.allbitmap[MyContent.HAPPY][i] = R.drawable.happy01_bkg_01 + i;
			}
			break;
		case MyContent.HAPPY1:
			for (int i = 0; i < 23; i++) {
				
				MyContent.allbitmap[MyContent.HAPPY1][i] = R.drawable.happy02_bkg_01 + i;
			}
			break;

		default:

			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Scans running processes for one whose name contains this package name at foreground
	 * importance; contains also matches names that carry a suffix after the package. A null
	 * process list counts as not in the foreground.
	 */
	protected boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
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
	
	@Override
	public void onBackPressed() {
		
		AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure to exit?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ends the process directly; unlike BaseActivity's exit dialog, no volume is saved
				// here.
				System.exit(0);
				
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
	
	 /**
	  * Turns a zero-based index into a one-based label padded to two digits: i = 4 gives "05", i =
	  * 9 gives "10" and i = 99 gives "100".
	  */
	 public String changeNumber(int i){
	    	String number = "";
	    	 if((i + 1) < 10){
	 			number = "0"+(i+1);
	 		}else{
	 			number = ""+(i+1);
	 		}
	    	 return number;
	    }
	 
	 class LoadTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread and writes static MyContent tables; sound effects load
			// first, then the id tables, then the bitmap decodes.
			soundPlay.loadEffet();
			initbitmap();
			initFeelDog();
			initHappy(MyContent.HAPPY);
			initHappy(MyContent.HAPPY1);
			initHitDown();
			initLeftHand();
			initListene();
			// Each call fills only its own row, so the order of these calls does not matter.
			initNameRect(MyContent.NAME_RECT);
			initNameRect(MyContent.NAME_RECT2);
			initNameRect(MyContent.NAME_RECT1);
			initPlayDown();
			initRightHand();
			initSmell();
			initTickel(MyContent.TICKEL);
			initTickel(MyContent.TICKEL1);
			initTickel(MyContent.TICKEL2);
			initTickel(MyContent.TICKEL3);
			initTickel(MyContent.TICKEL4);
			initTickel(MyContent.TICKEL5);
			initTickelFoot();
			initTouchHead();
	
			initTouchNose(MyContent.TOUCH_NOSE);
			initTouchNose(MyContent.TOUCH_NOSE1);
			initTouchNose(MyContent.TOUCH_NOSE2);
			initTouchNose(MyContent.TOUCH_NOSE3);
			initTouchNose(MyContent.TOUCH_NOSE4);
			initTouchNose(MyContent.TOUCH_NOSE5);
			initTouchNose(MyContent.TOUCH_NOSE6);
			initTouchNose(MyContent.TOUCH_NOSE7);
			initTouchNose(MyContent.TOUCH_NOSE8);
			initTouchNose(MyContent.TOUCH_NOSE9);
			initTouchNose(MyContent.TOUCH_NOSE10);
			initTouchNose(MyContent.TOUCH_NOSE11);
			initTouchNose(MyContent.TOUCH_NOSE12);
			initMusicBitmap();
			return null;
		}
		
		/**
		 * Decodes twelve frames with options1 from consecutive ids starting at
		 * musicplayer_manual_bkg_01 into MyContent.dance.
		 */
		public void initMusicBitmap(){
			for(int i = 0;i<12;i++){
				// try-with-resources closes each stream; an IOException is printed and the loop
				// moves on to the next frame. decodeStream returns null for data it cannot decode,
				// which leaves that slot null.
				try (InputStream frame = getResources().openRawResource(R.drawable.musicplayer_manual_bkg_01 + i)) {
					MyContent.dance[i] = BitmapFactory.decodeStream(frame,null, options1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Set before the check so that onResume can complete the handoff if the app is in the
			// background now.
			isLoadComplete = true;
			if(!isBackgroud){
				
				

				Intent intent = new Intent();
				intent.putExtra("isFirst", true);
				intent.setClass(FristActivity.this, WelcomeActivity.class);
				// Same extra and transition as the handoff in onResume; finish removes this loader
				// from the back stack.
				startActivity(intent);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
			
		}
		 
	 }

}
