package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from AudioCacheLoader. Only the file named in loadingFileName counts, so late
 * results of an earlier load are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.LOADED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
         if(filename != null && filename.equals(this.service.loadingFileName)) {
            this.service.currentCacheFile = filename;
            // The received map replaces cache outright, so the listener has to be attached to it
            // again below.
            this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app252483.extra.AUDIO_CACHE");
            if(filename.equals(this.service.pendingFile)) {
               this.service.pendingFile = "";
            }

            this.service.cache.addListener(new CacheReceiverListener(this));
            this.service.broadcastLoaded(filename);
            this.service.loading = false;
            this.service.loadingFileName = "";
         }
      } else if("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
         if(filename != null && filename.equals(this.service.loadingFileName)) {
            this.service.broadcastCancelled(filename);
            this.service.loading = false;
            this.service.loadingFileName = "";
         }
      } else if("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.ERROR".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
         // On error, only a generic error goes out and the loading state is cleared.
         // currentCacheFile and cache stay unchanged.
         if(filename != null && filename.equals(this.service.loadingFileName)) {
            this.service.broadcastError();
            this.service.loading = false;
            this.service.loadingFileName = "";
         }
      }

   }
}
