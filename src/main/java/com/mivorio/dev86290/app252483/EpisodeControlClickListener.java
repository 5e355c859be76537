/*
 * Pauses the episode's playback through pausePlayback on every click.
 */
package com.mivorio.dev86290.app252483;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener
{
	final Podcast4520_Episode episode;

	EpisodeControlClickListener(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
