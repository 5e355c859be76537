/*
 * Turns audio cache service broadcasts into updates on the episode screen that created this
 * receiver: its download menu entries, status text and download progress bar. Apart from LOADED,
 * which matches a fixed cache file name, each branch compares a URI or file extra with
 * episode.getCurrentUrl(), so broadcasts about other episodes change nothing. When a download
 * finishes or the item is already cached, an autoplay extra decides the next step. It either
 * starts playback through the episode's playback-service helper or records the DOWNLOADED status
 * in the cache. All state it touches lives on the episode reference.
 */
package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast4520_Episode$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  /**
   * The screen this receiver updates; the constructor fixes it, so one receiver serves one episode
   * screen.
   */
  final Podcast4520_Episode episode;
  
  public Podcast4520_Episode$AudioCacheServiceReceiver(Podcast4520_Episode owner)
  {
    episode = owner;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = null;
    String file;
    // The FILENAME extra is compared with the name onStop saves the cache under, so only loads of
    // this screen's cache file refresh the menu.
    if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.LOADED".equals(action = intent.getAction()))
    {
      file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
      if ((file != null) && (file.equals("Podcast4520" + "_cache.dat"))) {
        episode.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADING".equals(action = intent.getAction()))
    {
      file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      // The non-empty test matters because getCurrentUrl returns "" when no track is shown;
      // without it, a broadcast with an empty URI would match.
      if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl()))) {
        episode.updateDownloadMenuItems();
      }
    }
    else
    {
      String detail;
      boolean autoplay;
      // Both actions are negated here, so this branch takes every other action, and the final else
      // handles DOWNLOADED and ALREADY_IN_CACHE together.
      if ((!"com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED".equals(action = intent.getAction())) && (!"com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action = intent.getAction())))
      {
        if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED".equals(action = intent.getAction()))
        {
          file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
          if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl())))
          {
            episode.setStatusText(context.getString(R.string.status_deleted));
            if (episode.handler != null) {
              // CacheReceiverRunnable is posted 4500 ms after the deleted status is shown.
              episode.handler.postDelayed(new CacheReceiverRunnable(this), 4500L);
            }
            Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
          }
        }
        else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.CANCELLED".equals(action = intent.getAction()))
        {
          file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
          if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl())))
          {
            Podcast4520_Episode.callSetStatus(episode, CacheSource.CANCELLED);
            episode.updateDownloadMenuItems();
          }
        }
        else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR".equals(action = intent.getAction()))
        {
          // Errors are matched on the FILE extra, not on FROM_URI as the other cache branches are.
          file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILE");
          if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl())))
          {
            detail = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
            // A non-empty message replaces the generic ERROR text: a message of "timeout" shows
            // "Error: timeout", while null or "" falls back to the status display text.
            if ((detail != null) && (detail.length() > 0)) {
              episode.setStatusText("Error: " + detail);
            } else {
              Podcast4520_Episode.callSetStatus(episode, CacheSource.ERROR);
            }
            episode.updateDownloadMenuItems();
          }
        }
        else if ("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE".equals(action = intent.getAction()))
        {
          file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILE");
          if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl())))
          {
            detail = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.STATUS");
            if (detail != null)
            {
              // valueOf throws IllegalArgumentException for a name that is not a CacheSource
              // constant.
              CacheSource status = CacheSource.valueOf(detail);
              
              Podcast4520_Episode.callSetStatus(episode, status);
              episode.updateDownloadMenuItems();
            }
          }
        }
      }
      else
      {
        file = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
        if ((file != null) && (file.length() > 0) && (file.equals(episode.getCurrentUrl())))
        {
          // The download is over for this episode, so the progress bar is hidden before the menu
          // is refreshed.
          Podcast4520_Episode.hideDownloadProgress(episode);
          episode.updateDownloadMenuItems();
          
          // A missing AUTOPLAY extra counts as false, so the item is only marked DOWNLOADED.
          autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
          if (autoplay)
          {
            // This is the same PLAY request playTrack builds. Player type 2 is the value
            // AudioServiceReceiver requires before it applies state changes, and the helper starts
            // the service and binds to it when not yet bound.
            Intent playIntent = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(context.getPackageName());
            Podcast4520_Episode.callSetStatus(episode, CacheSource.PLAYING);
            // Stored with the playback position when the playback service is bound, otherwise
            // without one.
            Podcast4520_Episode.saveTrackStatus(episode, file, CacheSource.PLAYING);
            playIntent.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", episode.trackIndex);
            playIntent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
            
            Podcast4520_Episode.callStartPlaybackService(episode, playIntent);
          }
          else
          {
            Podcast4520_Episode.callSetStatus(episode, CacheSource.DOWNLOADED);
            Podcast4520_Episode.saveTrackStatus(episode, file, CacheSource.DOWNLOADED);
          }
        }
      }
    }
  }
}
