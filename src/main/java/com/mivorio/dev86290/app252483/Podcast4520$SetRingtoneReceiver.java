/*
 * Receives the ringtone service's success and error broadcasts on behalf of the podcast screen.
 */
package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4520$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The activity that registers this receiver in onStart and unregisters it in onStop.
	 */
	final Podcast4520 podcast;
	
	public Podcast4520$SetRingtoneReceiver(Podcast4520 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
    	String action = intent.getAction();
		if ("com.mivorio.dev86290.app252483.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app252483.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
