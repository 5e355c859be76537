package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * Flips the time label's visibility on each run. trackInfoRequested holds the current phase.
 */
final class PodcastBlinkRunnable implements Runnable
{
	final Podcast4520 podcast;

	PodcastBlinkRunnable(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void run()
	{
		if (podcast.currentTimeView != null)
		{
			if (podcast.trackInfoRequested)
			{
				podcast.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.currentTimeView.setVisibility(View.INVISIBLE);
			}
			podcast.trackInfoRequested = !podcast.trackInfoRequested;
		}
	}
}
