/*
 * Scrolls the given view to the podcast's stored vertical offset m_trackInfoScrollY, keeping x at
 * 0.
 */
package com.mivorio.dev86290.app252483;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable
{
	final Podcast4520 podcast;
	final ScrollView scrollView;

	PodcastScrollRunnable(Podcast4520 owner, ScrollView view)
	{
		podcast = owner;
		scrollView = view;
	}

	@Override
	public final void run()
	{
		scrollView.scrollTo(0, podcast.m_trackInfoScrollY);
	}
}
