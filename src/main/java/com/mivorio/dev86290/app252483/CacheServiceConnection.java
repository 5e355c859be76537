/*
 * Binds the podcast screen to the cache service. On connect it stores the service, switches it to
 * the shared cache file, and pushes the repeat mode when the audio service holds this screen's
 * tracks. It then hands the service to the playlist adapter and refreshes the controls. On
 * disconnect it clears the bound flag and cache state and detaches the adapter.
 */
package com.mivorio.dev86290.app252483;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
	final Podcast4520 podcast;

	CacheServiceConnection(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		podcast.m_cacheService = (AudioCacheService) binder.getService();
		podcast.m_audioCacheBound = true;
		// Same file name as the episode screen's connection, so both screens work on one cache.
		podcast.m_cacheService.switchCache("Podcast4520_cache.dat");
		Podcast4520.getRepeatMode();
		if (podcast.m_audioService != null && podcast.m_playlist != null
				&& podcast.m_playlist.hasSameTracks(podcast.m_audioService.getPlaylist()))
		{
			podcast.m_audioService.setRepeatMode(Podcast4520.getRepeatMode());
		}
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheService(podcast.m_cacheService);
		}
		Podcast4520.updateControls(podcast);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		podcast.m_audioCacheBound = false;
		Podcast4520.clearCacheState(podcast);
		Podcast4520.getRepeatMode();
		PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
		if (adapter != null)
		{
			adapter.setCacheService((CacheStore) null);
		}
	}
}
