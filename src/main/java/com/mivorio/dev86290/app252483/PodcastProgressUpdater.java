/*
 * Seek-bar ticker for the podcast screen. It writes the service position to the bar and shows 0:00
 * when the position is -1. It reposts itself every second while playing. Without a seek bar, it
 * calls syncPlayerState instead.
 */
package com.mivorio.dev86290.app252483;

final class PodcastProgressUpdater implements Runnable
{
	final Podcast4520 podcast;

	PodcastProgressUpdater(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void run()
	{
		if (podcast.m_audioService != null)
		{
			if (podcast.m_seekbar != null)
			{
				int position = podcast.m_audioService.getPosition();
				if (position != -1)
				{
					podcast.m_seekbar.setProgress(position);
					podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else
				{
					podcast.m_seekbar.setProgress(position);
					podcast.setCurrentTimeText("0:00");
				}
				if (podcast.m_audioService.isPlaying())
				{
					podcast.m_seekbar.postDelayed(podcast.m_updateTask, 1000L);
				}
			}
			else
			{
				Podcast4520.syncPlayerState();
			}
		}
	}
}
