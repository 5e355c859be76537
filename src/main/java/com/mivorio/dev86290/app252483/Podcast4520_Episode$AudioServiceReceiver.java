/*
 * Applies playback service broadcasts to the episode screen: state changes, position ticks, track
 * changes and errors. A state change drives the play/pause buttons, seek bar and status only when
 * it is for player type 2 and for the track this screen shows. Any other state change resets the
 * screen's progress, buttons and blink timer. Position ticks for the shown file move the seek bar
 * and store the position in the cache service under the file name.
 */
package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4520_Episode$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Podcast4520_Episode episode;
  
  public Podcast4520_Episode$AudioServiceReceiver(Podcast4520_Episode owner)
  {
    episode = owner;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = null;
    if ("com.mivorio.dev86290.app252483.broadcast.STATE_CHANGED".equals(action = intent.getAction()))
    {
      String stateName = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.STATE");
      int playerType = intent.getIntExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 0);
      AudioItem item = (AudioItem)intent.getParcelableExtra("com.mivorio.dev86290.app252483.extra.CURRENT_ITEM");
      
      // Every test must pass. For example, showing track 3 while the playlist's current index is 4
      // sends the broadcast to the reset branch.
      boolean applies = (playerType == 2) && (episode.playlist != null) && (item != null) && (episode.playlist.getCurrentIndex() == episode.trackIndex) && (item.isSameItem(episode.playlist.getCurrentItem()));
      if (applies)
      {
        PlaybackState state = PlaybackState.valueOf(stateName);
        Podcast4520_Episode.applyPlayerState(episode, state);
        // The goto-current-track entry is re-evaluated only when the new state is Playing.
        if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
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
    else if ("com.mivorio.dev86290.app252483.broadcast.POSITION_CHANGED".equals(action = intent.getAction()))
    {
      String file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILE");
      if (episode.isCurrentFile(file))
      {
        int position = intent.getIntExtra("com.mivorio.dev86290.app252483.extra.SEEK_POSITION", 0);
        if (episode.getSeekBar() != null)
        {
          episode.seekBar.setProgress(position);
          episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
        if (episode.audioCacheService != null) {
          // restoreCachedProgress and updateSeekBar read this stored position back when the track
          // is not loaded in the service.
          episode.audioCacheService.setIntValue(file, position);
        }
      }
    }
    else if (!"com.mivorio.dev86290.app252483.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action = intent.getAction()))
    {
      if ("com.mivorio.dev86290.app252483.broadcast.TRACK_CHANGED".equals(action = intent.getAction()))
      {
        int index = intent.getIntExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", -1);
        // A missing extra reads as -1; the screen switches only when the service's index differs
        // from the shown one.
        if (index != episode.trackIndex) {
          Podcast4520_Episode.callShowTrack(episode, index);
        }
      }
      else if ("com.mivorio.dev86290.app252483.broadcast.ERROR".equals(action = intent.getAction()))
      {
        if (episode.audioService != null) {
          Podcast4520_Episode.callSetStatus(episode, CacheSource.ERROR);
        }
      }
    }
  }
}
