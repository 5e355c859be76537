/*
 * Binds an episode screen to the cache service. On connect it switches to the shared cache file
 * and refreshes the status of the track at trackIndex. Unless the audio service is on that exact
 * track of the same playlist, it restores that track's saved progress. It then updates the
 * download menu items. Disconnect clears the reference and the bound flag.
 */
package com.mivorio.dev86290.app252483;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection
{
	final Podcast4520_Episode episode;

	EpisodeCacheConnection(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		episode.audioCacheService = (AudioCacheService) binder.getService();
		episode.cacheBound = true;
		if (episode.audioCacheService != null)
		{
			episode.audioCacheService.switchCache("Podcast4520_cache.dat");
			if (episode.playlist != null)
			{
				AudioItem trackFromCache = episode.playlist.getItem(episode.trackIndex);
				if (trackFromCache != null)
				{
					episode.refreshStatus(trackFromCache.getUri());
					if (episode.audioService != null)
					{
						boolean playlistMatch = episode.playlist.hasSameTracks(
								episode.audioService.getPlaylist());
						// The active track's position comes from the audio service, so cached
						// progress is restored only for a track the service is not currently on.
						boolean activeTrack = playlistMatch
								&& episode.audioService.getCurrentIndex() == episode.trackIndex;
						if (!activeTrack)
						{
							episode.restoreCachedProgress(trackFromCache.getUri());
						}
					}
					else
					{
						episode.restoreCachedProgress(trackFromCache.getUri());
					}
				}
				episode.updateDownloadMenuItems();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.cacheBound = false;
		episode.audioCacheService = null;
	}
}
