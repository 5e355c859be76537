/*
 * Keeps the podcast list in step with the audio cache service's broadcasts. A status change
 * redraws the rows. A finished or already-cached download of a track in this screen's playlist can
 * start playing that track. Deleting such a track shows a notice. Loading the cache data file
 * starts a cache refresh and then a redraw. It reads and sets the owning activity's playlist and
 * audio service fields directly, and any other action it receives passes through every branch with
 * no effect.
 */
package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast4520$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose list adapter, playlist and audio service these broadcasts act on; set
     * once by the constructor.
     */
    final Podcast4520 podcast;
    
	public Podcast4520$AudioCacheServiceReceiver(Podcast4520 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
    	String action = intent.getAction();
		if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
	        // The adapter is null until the activity has set one, so the redraw is skipped before
	        // the list exists.
	        BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
	        if (adapter != null)
	        	adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				// Stays -1 when there is no playlist or the URI is not in it, so downloads of
				// tracks from other screens are ignored.
				int trackIndex = -1; 
				if (podcast.m_playlist != null)
					trackIndex = podcast.m_playlist.indexOfUri(fromUri);
				if (trackIndex != -1)
				{
					// AutoPlay if necessary
					boolean autoPlay = intent.getBooleanExtra(
							"com.mivorio.dev86290.app252483.extra.AUTOPLAY", 
							false);
					// Playback starts only when the sender set AUTOPLAY; a download-only request
					// leaves the player alone.
					if (autoPlay && 
							trackIndex != -1)
					{
		            	// Set the loaded track index active
			    		if (podcast.m_audioService != null)
			    		{
				    		// The playlist is handed to the service before the PLAY request so
				    		// that TRACK_INDEX refers to this screen's list.
				    		podcast.m_audioService.setPlaylist(podcast.m_playlist);
				    		podcast.m_audioService.syncPlaylist();
				    		podcast.m_audioService.setActive(true);
			    		}
		    			// Player type 2 is the same value that bindAudioService and the play
		    			// button send.
		    			Intent indexIntent = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(context.getPackageName());
		    			indexIntent.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", 
		    					trackIndex);
	        			indexIntent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 
	        					2);
                		podcast.startService(indexIntent);
                		
                		// If the player was not bound yet this connects to it; bindAudioService
                		// returns at once when a bind is already done or pending.
                		podcast.bindAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				// Give user feedback that file is deleted
				if (podcast.m_playlist != null && 
						podcast.m_playlist.indexOfUri(fromUri) != -1)
				{
			    	Toast.makeText(podcast, 
			    			context.getString(R.string.downloaded_file_deleted),
			    			Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.LOADED".equals(action))
		{
	        String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
			// Only a load of this screen's own cache data file triggers a refresh; loads of other
			// files are ignored.
			if (filename != null && filename.equals("Podcast4520_cache.dat"))
			{
		        podcast.startCacheRefresh();

		        BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		        if (adapter != null)
		        	adapter.notifyDataSetChanged();
			}
		}
	}
}
