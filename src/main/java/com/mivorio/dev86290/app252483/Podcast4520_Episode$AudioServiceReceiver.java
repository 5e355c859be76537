package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the episode controls in step with AudioService broadcasts.
 */
public class Podcast4520_Episode$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Podcast4520_Episode episode;
  
  public Podcast4520_Episode$AudioServiceReceiver(Podcast4520_Episode paramPodcast4520_Episode)
  {
    episode = paramPodcast4520_Episode;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = null;
    if ("com.mivorio.dev86290.app252483.broadcast.STATE_CHANGED".equals(str1 = paramIntent.getAction()))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.STATE");
      int i = paramIntent.getIntExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 0);
      AudioItem localAudioItem1 = (AudioItem)paramIntent.getParcelableExtra("com.mivorio.dev86290.app252483.extra.CURRENT_ITEM");
      
      // A state applies only for player type 2, and only when the playlist's current track is the
      // displayed one and matches the item in the broadcast. Any other broadcast shows the screen
      // as stopped.
      boolean bool = (i == 2) && (episode.playlist != null) && (localAudioItem1 != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && (localAudioItem1.isSameItem(episode.playlist.getCurrentItem()));
      if (bool)
      {
        // valueOf throws for a missing or unknown state name.
        PlaybackState localPlayerState = PlaybackState.valueOf(str2);
        Podcast4520_Episode.applyPlayerState(episode, localPlayerState);
        if (PlaybackState.valueOf(str2) == PlaybackState.Playing) {
          episode.updateGotoTrackItem();
        }
      }
      else
      {
        episode.resetProgress();
        Podcast4520_Episode.resetPlayPauseButtons(episode);
        episode.stopProgressTimer();
      }
    }
    else if ("com.mivorio.dev86290.app252483.broadcast.POSITION_CHANGED".equals(str1 = paramIntent.getAction()))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILE");
      if (episode.isCurrentFile(str2))
      {
        // The position is in milliseconds and defaults to 0. It is both shown and stored as the
        // item's resume point.
        int i = paramIntent.getIntExtra("com.mivorio.dev86290.app252483.extra.SEEK_POSITION", 0);
        if (episode.getSeekBar() != null)
        {
          episode.seekBar.setProgress(i);
          episode.setCurrentTimeText(TimeFormatter.formatMillis(i));
        }
        if (episode.audioCacheService != null) {
          episode.audioCacheService.setIntValue(str2, i);
        }
      }
    }
    else if (!"com.mivorio.dev86290.app252483.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1 = paramIntent.getAction()))
    {
      // NOW_PLAYING_TEXT_CHANGED is ignored. TRACK_CHANGED moves the screen to the new index
      // unless it is already shown.
      if ("com.mivorio.dev86290.app252483.broadcast.TRACK_CHANGED".equals(str1 = paramIntent.getAction()))
      {
        int i = paramIntent.getIntExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", -1);
        if (i != episode.trackIndex) {
          Podcast4520_Episode.callShowTrack(episode, i);
        }
      }
      else if ("com.mivorio.dev86290.app252483.broadcast.ERROR".equals(str1 = paramIntent.getAction()))
      {
        // An error shows only while the audio service is bound.
        if (episode.audioService != null) {
          Podcast4520_Episode.callSetStatus(episode, CacheSource.ERROR);
        }
      }
    }
  }
}
