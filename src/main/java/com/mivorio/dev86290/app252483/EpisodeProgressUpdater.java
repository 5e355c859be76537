/*
 * Seek-bar ticker for an episode screen. While the service is playing or paused, it shows the
 * position only if the service is on this screen's track. It reposts itself every second while
 * playing, so a pause ends the loop.
 */
package com.mivorio.dev86290.app252483;

final class EpisodeProgressUpdater implements Runnable
{
	final Podcast4520_Episode episode;

	EpisodeProgressUpdater(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void run()
	{
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused()))
		{
			boolean playlistMatch = episode.playlist != null
					&& episode.playlist.hasSameTracks(episode.audioService.getPlaylist());
			boolean activeTrack = playlistMatch && episode.audioService.getCurrentIndex() == episode.trackIndex;
			if (activeTrack)
			{
				int timeMs = episode.audioService.getPosition();
				// Zero or negative positions show as 0:00 with the bar at 0.
				if (timeMs > 0)
				{
					episode.seekBar.setProgress(timeMs);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(timeMs));
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}
			if (episode.audioService.isPlaying())
			{
				episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
			}
		}
	}
}
