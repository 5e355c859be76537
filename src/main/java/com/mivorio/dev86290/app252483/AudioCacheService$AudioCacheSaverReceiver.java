package com.mivorio.dev86290.app252483;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from AudioCacheSaver for the file in savingFileName. Whether the save succeeds,
 * is cancelled or fails, a switch waiting in pendingFile goes ahead.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
   final AudioCacheService service;

   public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast.SAVED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
         if(filename != null && filename.equals(this.service.savingFileName)) {
            this.service.broadcastSaved(filename);
            this.service.saving = false;
            this.service.savingFileName = "";
            if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
               // loadCache ignores a file that is already being loaded, and pendingFile is cleared
               // on the next line either way.
               this.service.loadCache(this.service.pendingFile);
               this.service.pendingFile = "";
            }
         }
      } else if("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
         if(filename != null && filename.equals(this.service.savingFileName)) {
            this.service.broadcastCancelled(filename);
            this.service.saving = false;
            this.service.savingFileName = "";
            if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
               this.service.loadCache(this.service.pendingFile);
               this.service.pendingFile = "";
            }
         }
      } else if("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast.ERROR".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
         if(filename != null && filename.equals(this.service.savingFileName)) {
            this.service.broadcastError();
            this.service.saving = false;
            this.service.savingFileName = "";
            // Even after a failed save, the waiting cache is loaded.
            if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
               this.service.loadCache(this.service.pendingFile);
               this.service.pendingFile = "";
            }
         }
      }

   }
}
