/*
 * An IntentService handles one intent at a time on its worker thread, so two saves never write the
 * file at once. MODE_PRIVATE replaces any earlier contents of the file. The stream is closed in
 * finally whether or not write succeeds.
 */
package com.mivorio.dev86290.app252483;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the file FILENAME in the app's files folder, then broadcasts
 * SAVED, or ERROR when the write fails, with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev86290.app252483.extra.AUDIO_CACHE");
        // The result word completes the broadcast action, giving an action ending in SAVED or
        // ERROR.
        String result = "SAVED";
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
            try {
                // The AUDIO_CACHE extra must hold an AudioCacheMap.
                cache.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        Intent broadcast = new Intent("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast." + result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
