/*
 * Shows file downloader progress for the episode on screen, turning byte counts into status text
 * and the download progress bar. It hides that bar on cancel or error. Each handled action first
 * matches the FROM_URI extra against getCurrentUrl, so downloads of other episodes leave the
 * screen alone, and each ends by refreshing the download menu entries.
 */
package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast4520_Episode$FileDownloaderReceiver
  extends BroadcastReceiver
{
  final Podcast4520_Episode episode;
  
  public Podcast4520_Episode$FileDownloaderReceiver(Podcast4520_Episode owner)
  {
    episode = owner;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    String action = null;
    if ("com.mivorio.dev86290.app252483.FileDownloader.broadcast.PROGRESS".equals(action = intent.getAction()))
    {
      String url = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentUrl())))
      {
        long progressBytes = intent.getLongExtra("com.mivorio.dev86290.app252483.extra.PROGRESS_BYTES", 0L);
        long totalBytes = intent.getLongExtra("com.mivorio.dev86290.app252483.extra.TOTAL_BYTES", 0L);
        // A known total fills both the text and the bar. A total of 0, as for an unknown length,
        // shows only the bytes received so far and leaves the bar as it is.
        if (totalBytes > 0L)
        {
          episode.setStatusText("Downloading " + TimeFormatter.formatProgress(progressBytes, totalBytes, episode.getString(R.string.progress_size_format_string)));
          
          // Byte counts are converted to ints for the ProgressBar. The helper hides the bar once
          // progress reaches max: 5 of 10 shows it and 10 of 10 hides it.
          Podcast4520_Episode.updateDownloadProgress(episode, TimeFormatter.toProgressValue(progressBytes), TimeFormatter.toProgressValue(totalBytes));
        }
        else
        {
          episode.setStatusText("Downloading " + TimeFormatter.formatSize(progressBytes, "%.1f %s"));
        }
        episode.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED".equals(action = intent.getAction()))
    {
      String url = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentUrl())))
      {
        Podcast4520_Episode.callSetStatus(episode, CacheSource.CANCELLED);
        Podcast4520_Episode.hideDownloadProgress(episode);
        episode.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR".equals(action = intent.getAction()))
    {
      String url = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentUrl())))
      {
        String message = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
        // Same rule as in the cache receiver: a non-empty message replaces the generic ERROR
        // status text.
        if ((message != null) && (message.length() > 0)) {
          episode.setStatusText("Error: " + message);
        } else {
          Podcast4520_Episode.callSetStatus(episode, CacheSource.ERROR);
        }
        Podcast4520_Episode.hideDownloadProgress(episode);
        episode.updateDownloadMenuItems();
      }
    }
  }
}
