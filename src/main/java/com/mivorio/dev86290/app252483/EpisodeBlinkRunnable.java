package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * Flips the time label's visibility on each run. timeTextHidden holds the current phase.
 */
final class EpisodeBlinkRunnable implements Runnable
{
	final Podcast4520_Episode episode;

	EpisodeBlinkRunnable(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void run()
	{
		if (episode.currentTimeText != null)
		{
			if (episode.timeTextHidden)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
			{
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			episode.timeTextHidden = !episode.timeTextHidden;
		}
	}
}
