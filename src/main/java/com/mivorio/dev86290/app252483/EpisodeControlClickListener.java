package com.mivorio.dev86290.app252483;

import android.view.View;

/**
 * Handler for the episode control button; it always pauses and never resumes.
 */
final class EpisodeControlClickListener implements View.OnClickListener
{
	final Podcast4520_Episode episode;

	private EpisodeControlClickListener(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	/**
	 * The byte argument is ignored.
	 */
	EpisodeControlClickListener(Podcast4520_Episode owner, byte unused)
	{
		this(owner);
	}

	@Override
	public final void onClick(View v)
	{
		episode.pausePlayback();
	}
}
