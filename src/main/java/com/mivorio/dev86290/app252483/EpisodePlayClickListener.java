/*
 * Starts the episode's track in its current playbackMode, then records a Play action for
 * analytics.
 */
package com.mivorio.dev86290.app252483;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener
{
	final Podcast4520_Episode episode;

	EpisodePlayClickListener(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void onClick(View v)
	{
		Podcast4520_Episode.callPlayTrack(episode, episode.playbackMode);
		Analytics.trackAction("Podcast Episode", "Play", "Podcast4520");
	}
}
