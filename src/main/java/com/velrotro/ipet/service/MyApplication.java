/*
 * Starts and binds the local service when the application process is created, and loads the saved
 * pet name into MyContent.NAME. The bound service becomes available through getmService only after
 * the connection callback has run.
 */
package com.velrotro.ipet.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.velrotro.ipet.content.MyContent;
import com.velrotro.ipet.content.SoundPlay;

public class MyApplication extends Application {
	
	LocalService mService;
	SoundPlay soundplay;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
			// Until this callback runs, mService stays null, because bindService connects
			// asynchronously.
			mService = binder.getService();
			mService.setNote(getApplicationContext());
			Log.d("info", "Service Connection Success");
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d("info", "Service Connection Filed");

		}
	};

	public LocalService getmService() {
		return mService;
	}

	public void setmService(LocalService mService) {
		this.mService = mService;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Intent intent = new Intent(MyApplication.this, LocalService.class);
		// The service is started as well as bound, so it keeps running on its own and not only
		// while a client is bound to it.
		startService(intent);
		this.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		SharedPreferences	sp	=	getSharedPreferences("PetName", MODE_PRIVATE);
		MyContent.NAME	=	sp.getString("name", "");
	}

}
