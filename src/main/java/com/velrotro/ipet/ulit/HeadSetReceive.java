/*
 * Turns headset plug broadcasts into calls on a HeadSetListener: a state extra of 0 reports false
 * (unplugged) and 1 reports true (plugged). A listener must be set through setHeadSetListener
 * before such a broadcast arrives.
 */
package com.velrotro.ipet.ulit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.velrotro.ipet.listener.HeadSetListener;

public class HeadSetReceive	extends	BroadcastReceiver{
	
	public static final String	Action_HeadSet	=	"android.intent.action.HEADSET_PLUG";
	
	HeadSetListener headSetListener;

	public HeadSetListener getHeadSetListener() {
		return headSetListener;
	}

	public void setHeadSetListener(HeadSetListener headSetListener) {
		this.headSetListener = headSetListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AudioManager am;
    	am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	String action = intent.getAction();  
    	Log.i("HeadSetLog", "action: " + action);  
    	// Only the plug action is handled; any other action is logged and then ignored.
    	if(action.equals(Action_HeadSet))
    	{  
    		if(intent.hasExtra("state"))
    		{  
    			if(intent.getIntExtra("state", 0) == 0)
    			{ 
    				headSetListener.headSet(false);
    			}
    			else if(intent.getIntExtra("state", 0) == 1)
    			{
    				headSetListener.headSet(true);
    			} 
    			// Runs for any state extra, including values other than 0 and 1, which call no
    			// listener.
    			am.setRouting(AudioManager.MODE_INVALID, 0, AudioManager.ROUTE_BLUETOOTH_SCO);  
    		}
    	}
	}

}
