package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows download progress, cancellation and errors for the displayed episode; broadcasts for other
 * URLs are ignored.
 */
public class Podcast4520_Episode$FileDownloaderReceiver
  extends BroadcastReceiver
{
  final Podcast4520_Episode episode;
  
  public Podcast4520_Episode$FileDownloaderReceiver(Podcast4520_Episode paramPodcast4520_Episode)
  {
    episode = paramPodcast4520_Episode;
  }
  
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = null;
    if ("com.mivorio.dev86290.app252483.FileDownloader.broadcast.PROGRESS".equals(str1 = paramIntent.getAction()))
    {
      String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((str2 != null) && (str2.length() > 0) && (str2.equals(episode.getCurrentUrl())))
      {
        long l1 = paramIntent.getLongExtra("com.mivorio.dev86290.app252483.extra.PROGRESS_BYTES", 0L);
        long l2 = paramIntent.getLongExtra("com.mivorio.dev86290.app252483.extra.TOTAL_BYTES", 0L);
        // With a known total, the text shows done and total sizes and the bar moves. With a total
        // of 0, only the bytes so far appear and the bar is left as it is.
        if (l2 > 0L)
        {
          episode.setStatusText("Downloading " + TimeFormatter.formatProgress(l1, l2, episode.getString(R.string.progress_size_format_string)));
          
          Podcast4520_Episode.updateDownloadProgress(episode, TimeFormatter.toProgressValue(l1), TimeFormatter.toProgressValue(l2));
        }
        else
        {
          episode.setStatusText("Downloading " + TimeFormatter.formatSize(l1, "%.1f %s"));
        }
        episode.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED".equals(str1 = paramIntent.getAction()))
    {
      str1 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((str1 != null) && (str1.length() > 0) && (str1.equals(episode.getCurrentUrl())))
      {
        Podcast4520_Episode.callSetStatus(episode, CacheSource.CANCELLED);
        Podcast4520_Episode.hideDownloadProgress(episode);
        episode.updateDownloadMenuItems();
      }
    }
    else if ("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR".equals(str1 = paramIntent.getAction()))
    {
      str1 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
      if ((str1 != null) && (str1.length() > 0) && (str1.equals(episode.getCurrentUrl())))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
        // A non-empty error message is shown after "Error: "; otherwise the generic ERROR status
        // text is used.
        if ((str2 != null) && (str2.length() > 0)) {
          episode.setStatusText("Error: " + str2);
        } else {
          Podcast4520_Episode.callSetStatus(episode, CacheSource.ERROR);
        }
        Podcast4520_Episode.hideDownloadProgress(episode);
        episode.updateDownloadMenuItems();
      }
    }
  }
}
