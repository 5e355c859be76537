/*
 * Mirrors the audio player's broadcasts on the podcast screen, but only while the player holds a
 * playlist with the same tracks as this screen's. A state change restarts the progress updates or
 * the pause blink and redraws the rows. A position change moves the seek bar and the time label,
 * and an error message replaces the track title.
 */
package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast4520$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast4520 podcast;

	public Podcast4520$AudioServiceReceiver(Podcast4520 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
    	String action = intent.getAction();
    	// Broadcasts about another playlist are dropped so this list never shows player state for
    	// tracks it does not contain.
    	if (podcast.isPlaylistActive())
    	{
    		if ("com.mivorio.dev86290.app252483.broadcast.STATE_CHANGED".equals(action))
    		{
				// valueOf throws if the STATE extra is missing or is not the name of a
				// PlaybackState constant.
				Podcast4520.applyPlayerState(podcast, PlaybackState.valueOf(
						intent.getStringExtra("com.mivorio.dev86290.app252483.extra.STATE")));
				intent.getIntExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
    		}
    		else if ("com.mivorio.dev86290.app252483.broadcast.POSITION_CHANGED".equals(action))
    		{
    			if (podcast.m_seekbar != null)
    			{
					// The same position drives the seek bar and the formatted time text; the seek
					// bar's maximum is set from the duration in applyPlayerState.
					int position = intent.getIntExtra(
    					"com.mivorio.dev86290.app252483.extra.SEEK_POSITION", 
    					0);
					podcast.m_seekbar.setProgress(position);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
    			}
    		}
    		else if ("com.mivorio.dev86290.app252483.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    		{
    		}
    		else if ("com.mivorio.dev86290.app252483.broadcast.ERROR".equals(action))
    		{
    			String error = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
            	if (error != null)
            		podcast.setTrackTitle(error);
    		}
    	}
	}
}
