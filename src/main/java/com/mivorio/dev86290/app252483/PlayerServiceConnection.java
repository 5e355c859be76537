/*
 * Binds the podcast screen to the audio service. When both hold the same tracks, it adopts the
 * service's playlist and gives it to the adapter. When the service has no playlist, it pushes the
 * screen's playlist with its repeat mode. A service holding a different playlist is left alone.
 * Disconnect only clears the bound flag.
 */
package com.mivorio.dev86290.app252483;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
	final Podcast4520 podcast;

	PlayerServiceConnection(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		podcast.m_audioService = (AudioService) binder.getService();
		podcast.m_audioServiceBound = true;
		Podcast4520.syncPlayerState();
		if (podcast.m_playlist != null && podcast.m_audioService != null)
		{
			Playlist currentPlaylist = podcast.m_audioService.getPlaylist();
			if (currentPlaylist != null && currentPlaylist.size() != 0)
			{
				if (podcast.m_playlist.hasSameTracks(currentPlaylist))
				{
					podcast.m_playlist = currentPlaylist;
					podcast.m_audioService.syncPlaylist();
					podcast.m_audioService.setRepeatMode(Podcast4520.getRepeatMode());
					Podcast4520.getRepeatMode();
					PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(currentPlaylist);
					}
				}
			}
			else
			{
				podcast.m_audioService.setPlaylist(podcast.m_playlist);
				podcast.m_audioService.syncPlaylist();
				podcast.m_audioService.setRepeatMode(Podcast4520.getRepeatMode());
			}
			Podcast4520.getRepeatMode();
			Podcast4520.updateControls(podcast);
		}
		// Runs even without a playlist, so the menu reflects the newly bound service.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.m_audioServiceBound = false;
	}
}
