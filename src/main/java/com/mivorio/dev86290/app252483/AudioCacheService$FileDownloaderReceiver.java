package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader results onto item statuses and rebroadcasts them under AudioCache actions.
 * Only items the cache reports as loading are touched, and results for items in any other state
 * are dropped. The receiver is registered only while the service lives.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
         String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
            String toPath = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.TO_PATH");
            this.service.cache.putItem(fromUri, CacheSource.DOWNLOADING);
            this.service.broadcastDownloading(fromUri, toPath);
         }
      }

      // This is a separate if rather than an else-if. The action strings differ, so at most one
      // branch runs.
      if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
         String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
            String toPath = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.TO_PATH");
            // The flag is set before the status changes to DOWNLOADED.
            this.service.cache.setBooleanValue(fromUri, true);
            this.service.cache.putItem(fromUri, CacheSource.DOWNLOADED);
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
            this.service.broadcastDownloaded(fromUri, toPath, autoplay);
         }
      } else if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED".equals(action)) {
         String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
            // A cancelled download only changes status, with no broadcast from here.
            this.service.cache.putItem(fromUri, CacheSource.CANCELLED);
         }
      } else if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR".equals(action)) {
         String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
         if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
            this.service.cache.putItem(fromUri, CacheSource.ERROR);
            String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
            if(errorMessage != null && errorMessage.length() > 0) {
               this.service.broadcastErrorMessage(fromUri, errorMessage);
            } else {
               // Without a message, a generic error with an empty FILE extra goes out.
               this.service.broadcastError();
            }
         }
      }

   }
}
