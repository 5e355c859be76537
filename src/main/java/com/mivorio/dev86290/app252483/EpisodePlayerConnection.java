/*
 * Binds an episode screen to the audio service and reconciles playlists. With a playlist on
 * screen, it adopts the service's playlist when both hold the same tracks. Otherwise it pushes its
 * own playlist, unless the service is preparing, playing or paused. It then starts the progress
 * timer if the service is paused on this track. With no playlist on screen, it adopts the
 * service's playlist and shows its current track when the play mode is 2 and the playlist belongs
 * to this screen's class.
 */
package com.mivorio.dev86290.app252483;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection
{
	final Podcast4520_Episode episode;

	EpisodePlayerConnection(Podcast4520_Episode owner)
	{
		episode = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;
		episode.audioService = (AudioService) binder.getService();
		if (episode.audioService != null)
		{
			episode.audioBound = true;
			episode.updateSeekBar();
			if (episode.playlist != null)
			{
				Playlist currentPlaylist = episode.audioService.getPlaylist();
				// A missing or empty service playlist is always replaced by the screen's own.
				if (currentPlaylist != null && currentPlaylist.size() != 0)
				{
					if (episode.playlist.hasSameTracks(currentPlaylist))
					{
						// The screen now holds the service's own playlist object, so its current
						// index is the service's.
						episode.playlist = currentPlaylist;
					}
					else
					{
						PlaybackState state = currentPlaylist.getPlaybackState();
						// Another playlist that is preparing, playing or paused is not
						// interrupted; only an idle one is replaced.
						if (!(state == PlaybackState.Preparing
								|| state == PlaybackState.Playing || state == PlaybackState.Paused))
						{
							episode.audioService.setPlaylist(episode.playlist);
							episode.audioService.syncPlaylist();
						}
					}
				}
				else
				{
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.syncPlaylist();
				}
				episode.invalidateOptionsMenu();
				// The timer starts only when the service is paused on this screen's track and the
				// items match, so the seek bar can show the paused position.
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex
						&& episode.audioService.playbackState == PlaybackState.Paused)
				{
					AudioItem trackFromService = episode.playlist.getCurrentItem();
					if (trackFromService != null && trackFromService.isSameItem(episode.audioService.getCurrentItem()))
					{
						episode.startProgressTimer();
					}
				}
			}
			else
			{
				Playlist currentPlaylist = episode.audioService.getPlaylist();
				if (currentPlaylist != null && currentPlaylist.size() > 0
						&& episode.audioService.getPlayMode() == 2)
				{
					String episodeClass = episode.getClass().getName();
					// Matches either the exact class name or a class name containing the owner
					// tag.
					if (episodeClass.equals(currentPlaylist.getOwnerClassName())
							|| episodeClass.contains(currentPlaylist.getOwnerTag()))
					{
						episode.playlist = currentPlaylist;
						Podcast4520_Episode.callShowTrack(episode, episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		episode.audioBound = false;
		episode.audioService = null;
	}
}
