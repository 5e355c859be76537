/*
 * Refreshes an episode screen's status from its bound services, then updates its download menu
 * items. A playing or paused audio service sets the status directly. Otherwise the cache service's
 * entry for the episode's current URL is used. With neither service, no status is set.
 */
package com.mivorio.dev86290.app252483;

final class CacheReceiverRunnable implements Runnable
{
	final Podcast4520_Episode$AudioCacheServiceReceiver receiver;

	CacheReceiverRunnable(Podcast4520_Episode$AudioCacheServiceReceiver receiver)
	{
		this.receiver = receiver;
	}

	@Override
	public final void run()
	{
		if (receiver.episode.audioService != null)
		{
			if (receiver.episode.audioService.isPlaying())
			{
				Podcast4520_Episode.callSetStatus(receiver.episode, CacheSource.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused())
			{
				Podcast4520_Episode.callSetStatus(receiver.episode, CacheSource.PAUSED);
			}
			else if (receiver.episode.audioCacheService != null)
			{
				Podcast4520_Episode.callSetStatus(receiver.episode,
						receiver.episode.audioCacheService.getItemByKey(receiver.episode.getCurrentUrl()));
			}
		}
		else if (receiver.episode.audioCacheService != null)
		{
			Podcast4520_Episode.callSetStatus(receiver.episode,
					receiver.episode.audioCacheService.getItemByKey(receiver.episode.getCurrentUrl()));
		}
		// Runs whether or not a status was set, so the menu items are refreshed on every run.
		receiver.episode.updateDownloadMenuItems();
	}
}
