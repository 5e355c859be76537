/*
 * Toggles the podcast screen's time label between visible and invisible on each run, using
 * m_trackInfoRequested as the current phase. Without a label, the flag stays unchanged.
 */
package com.mivorio.dev86290.app252483;

import android.view.View;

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
		if (podcast.m_currentTimeTextView != null)
		{
			if (podcast.m_trackInfoRequested)
			{
				podcast.m_currentTimeTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				podcast.m_currentTimeTextView.setVisibility(View.INVISIBLE);
			}
			podcast.m_trackInfoRequested = !podcast.m_trackInfoRequested;
		}
	}
}
