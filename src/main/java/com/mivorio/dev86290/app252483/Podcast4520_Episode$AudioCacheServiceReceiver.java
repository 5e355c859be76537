package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Updates the episode screen from cache service broadcasts. Each branch acts only for the
 * displayed episode's URL; null or empty URLs are ignored.
 */
public class Podcast4520_Episode$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  final Podcast4520_Episode episode;
  
  public Podcast4520_Episode$AudioCacheServiceReceiver(Podcast4520_Episode paramPodcast4520_Episode)
  {
    episode = paramPodcast4520_Episode;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = null;
    String str4;
    if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.LOADED".equals(str1 = paramIntent.getAction()))
    {
      str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
      // Only the cache file this screen saves in onStop triggers a menu refresh.
      if ((str4 != null) && (str4.equals("Podcast4520" + "_cache.dat"))) {
        episode.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADING".equals(str1 = paramIntent.getAction()))
    {
      str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((str4 != null) && (str4.length() > 0) && (str4.equals(episode.getCurrentUrl()))) {
        episode.updateDownloadMenuItems();
      }
    }
    else
    {
      String str2;
      boolean bool;
      // DOWNLOADED and ALREADY_IN_CACHE share the final branch below.
      if ((!"com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED".equals(str1 = paramIntent.getAction())) && (!"com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE".equals(str1 = paramIntent.getAction())))
      {
        if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED".equals(str1 = paramIntent.getAction()))
        {
          str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
          if ((str4 != null) && (str4.length() > 0) && (str4.equals(episode.getCurrentUrl())))
          {
            episode.setStatusText(paramContext.getString(R.string.status_deleted));
            if (episode.handler != null) {
              // CacheReceiverRunnable is posted 4500 ms after the deleted status is shown.
              episode.handler.postDelayed(new CacheReceiverRunnable(this), 4500L);
            }
            Toast.makeText(episode, paramContext.getString(R.string.downloaded_file_deleted), 1).show();
          }
        }
        else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.CANCELLED".equals(str1 = paramIntent.getAction()))
        {
          str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
          if ((str4 != null) && (str4.length() > 0) && (str4.equals(episode.getCurrentUrl())))
          {
            Podcast4520_Episode.callSetStatus(episode, CacheSource.CANCELLED);
            episode.updateDownloadMenuItems();
          }
        }
        else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR".equals(str1 = paramIntent.getAction()))
        {
          str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILE");
          if ((str4 != null) && (str4.length() > 0) && (str4.equals(episode.getCurrentUrl())))
          {
            str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
            if ((str2 != null) && (str2.length() > 0)) {
              episode.setStatusText("Error: " + str2);
            } else {
              Podcast4520_Episode.callSetStatus(episode, CacheSource.ERROR);
            }
            episode.updateDownloadMenuItems();
          }
        }
        else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE".equals(str1 = paramIntent.getAction()))
        {
          // Status changes carry the URL in FILE, not FROM_URI.
          str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILE");
          if ((str4 != null) && (str4.length() > 0) && (str4.equals(episode.getCurrentUrl())))
          {
            str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.STATUS");
            if (str2 != null)
            {
              // valueOf throws IllegalArgumentException for a name that is not a CacheSource
              // constant.
              CacheSource localTrackStatus = CacheSource.valueOf(str2);
              
              Podcast4520_Episode.callSetStatus(episode, localTrackStatus);
              episode.updateDownloadMenuItems();
            }
          }
        }
      }
      else
      {
        str4 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
        if ((str4 != null) && (str4.length() > 0) && (str4.equals(episode.getCurrentUrl())))
        {
          Podcast4520_Episode.hideDownloadProgress(episode);
          episode.updateDownloadMenuItems();
          
          // With AUTOPLAY, PLAYING is shown and stored before playback starts. The PLAY intent has
          // no SEEK_TO, so no start point is passed. Without AUTOPLAY, the item is marked
          // DOWNLOADED.
          bool = paramIntent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
          if (bool)
          {
            Intent localIntent = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(paramContext.getPackageName());
            Podcast4520_Episode.callSetStatus(episode, CacheSource.PLAYING);
            Podcast4520_Episode.saveTrackStatus(episode, str4, CacheSource.PLAYING);
            localIntent.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", episode.trackIndex);
            localIntent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
            
            Podcast4520_Episode.callStartPlaybackService(episode, localIntent);
          }
          else
          {
            Podcast4520_Episode.callSetStatus(episode, CacheSource.DOWNLOADED);
            Podcast4520_Episode.saveTrackStatus(episode, str4, CacheSource.DOWNLOADED);
          }
        }
      }
    }
  }
}
