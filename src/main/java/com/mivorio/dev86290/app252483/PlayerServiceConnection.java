package com.mivorio.dev86290.app252483;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the list screen to the audio service and reconciles its playlist with the service's
 * playlist.
 */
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
		podcast.audioService = (AudioService) binder.getService();
		podcast.audioServiceBound = true;
		Podcast4520.syncPlayerState();
		if (podcast.playlist != null && podcast.audioService != null)
		{
			Playlist currentPlaylist = podcast.audioService.getPlaylist();
			// A non-empty service playlist is adopted only when it matches. If it does not match,
			// neither playlist is changed.
			if (currentPlaylist != null && currentPlaylist.size() != 0)
			{
				if (podcast.playlist.matches(currentPlaylist))
				{
					// Switch to the service's instance so later reads here see the service's
					// playlist.
					podcast.playlist = currentPlaylist;
					podcast.audioService.syncPlaylist();
					podcast.audioService.setRepeatMode(Podcast4520.getRepeatMode());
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
				// A missing or empty service playlist is replaced by this screen's playlist.
				podcast.audioService.setPlaylist(podcast.playlist);
				podcast.audioService.syncPlaylist();
				podcast.audioService.setRepeatMode(Podcast4520.getRepeatMode());
			}
			Podcast4520.getRepeatMode();
			Podcast4520.updateControls(podcast);
		}
		// Runs on every connect, even when there is no playlist.
		podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.audioServiceBound = false;
	}
}
