/*
 * Handles user drags on the episode seek bar. The audio service seeks only when it is on this
 * track. The time label and the cached position for the current URL update either way. Changes
 * made in code, such as the ticker's setProgress, are ignored through isUserChange.
 */
package com.mivorio.dev86290.app252483;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final Podcast4520_Episode episode;

	EpisodeSeekListener(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean isUserChange)
	{
		if (isUserChange && episode.audioService != null)
		{
			boolean playlistMatch = episode.playlist != null
					&& episode.playlist.hasSameTracks(episode.audioService.getPlaylist());
			boolean activeTrack = playlistMatch && episode.audioService.getCurrentIndex() == episode.trackIndex;
			if (activeTrack)
			{
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			if (episode.audioCacheService != null)
			{
				episode.audioCacheService.setIntValue(episode.getCurrentUrl(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// Do nothing
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// Do nothing
	}
}
