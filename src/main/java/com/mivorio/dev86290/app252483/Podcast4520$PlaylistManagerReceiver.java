package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4520$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast4520 podcast;

	public Podcast4520$PlaylistManagerReceiver(Podcast4520 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
    	String action = intent.getAction();
    	
		if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service uses this playlist if it has no playlist or
			// one with the same tracks
			boolean audioIsCurrent = podcast.m_audioService != null &&
					(podcast.m_audioService.getPlaylist() == null || 
					podcast.m_audioService.getPlaylist().hasSameTracks(podcast.m_playlist));
				
			RepeatMode repeatMode = RepeatMode.OFF;
			
			PlayOrder playOrder = podcast.getPlayOrder();
			
			Playlist playlist = intent.getParcelableExtra(
        			"com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{
				// Use the retrieved playlist
				podcast.m_playlist = playlist;
				podcast.m_playlist.setRepeatMode(repeatMode);
				podcast.m_playlist.setPlayOrder(playOrder);
				
				podcast.updateServicePlaylist(podcast.m_playlist);
				
				// Refresh the list with the new playlist.
	            podcast.refreshListView(podcast.getListView());
				
				// Save the playlist
				podcast.savePlaylist();
	            
	            if (audioIsCurrent)
	            {
            		podcast.m_audioService.setPlaylist(podcast.m_playlist);
            		podcast.m_audioService.syncPlaylist();
	            }
	         
		        // Initialize the options menu now that the playlist is loaded
				podcast.invalidateOptionsMenu();	
			}
		}	
		else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// There was no playlist loaded, expand one.
			podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The service uses this playlist if it has no playlist or
			// one with the same tracks
			boolean audioIsCurrent = podcast.m_audioService != null &&
					(podcast.m_audioService.getPlaylist() == null || 
					podcast.m_audioService.getPlaylist().hasSameTracks(podcast.m_playlist));
				
			RepeatMode repeatMode = RepeatMode.OFF;
			
			PlayOrder playOrder = podcast.getPlayOrder();
			
			Playlist playlist = intent.getParcelableExtra(
        			"com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{
				podcast.m_playlist = playlist;
				
				podcast.m_playlist.setRepeatMode(repeatMode);
				podcast.m_playlist.setPlayOrder(playOrder);
				
				podcast.updateServicePlaylist(podcast.m_playlist);
				
				// Set the new adapter
	            podcast.refreshListView(podcast.getListView());
	            
	            if (audioIsCurrent)
	            {
            		podcast.m_audioService.setPlaylist(podcast.m_playlist);
            		podcast.m_audioService.syncPlaylist();
	            }
	           
		        // Initialize the options menu now that the playlist is loaded
				podcast.invalidateOptionsMenu();	
			}
			podcast.hideRefreshProgress();
		}	
		else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusStr = intent.getStringExtra(
					"com.mivorio.dev86290.app252483.PlaylistManager.extra.STATUS");
			if (statusStr != null)
			{
				CacheState state = CacheState.valueOf(statusStr);
				switch (state)
				{
					case ERROR_EXPANDING:
						podcast.hideRefreshProgress();
				        break;
					default:
						break;
				}
			}
		}
	}
}
