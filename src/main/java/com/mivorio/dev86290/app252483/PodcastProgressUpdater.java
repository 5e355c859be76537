package com.mivorio.dev86290.app252483;

/**
 * Updates the seek bar and time label once a second while audio plays.
 */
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
		if (podcast.audioService != null)
		{
			if (podcast.seekBar != null)
			{
				int position = podcast.audioService.getPosition();
				// A position of -1 means none is available. The bar still receives -1, but the
				// label shows 0:00.
				if (position != -1)
				{
					podcast.seekBar.setProgress(position);
					Podcast4520.setCurrentTime(podcast, Podcast4520.formatTime(position));
				}
				else
				{
					podcast.seekBar.setProgress(position);
					Podcast4520.setCurrentTime(podcast, "0:00");
				}
				// Reposts only while playing, so a pause or stop ends the loop.
				if (podcast.audioService.isPlaying())
				{
					podcast.seekBar.postDelayed(podcast.positionUpdater, 1000L);
				}
			}
			else
			{
				Podcast4520.syncPlayerState();
			}
		}
	}
}
