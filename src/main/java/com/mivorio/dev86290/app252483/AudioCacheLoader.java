package com.mivorio.dev86290.app252483;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map saved by AudioCacheSaver from the file FILENAME in the app's files folder and
 * broadcasts LOADED with it as AUDIO_CACHE; a file not saved yet loads as an empty map. A failed
 * read broadcasts ERROR. Both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
        Intent broadcast = new Intent("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.LOADED");
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                broadcast.putExtra("com.mivorio.dev86290.app252483.extra.AUDIO_CACHE", new AudioCacheMap(in));
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            broadcast.putExtra("com.mivorio.dev86290.app252483.extra.AUDIO_CACHE", new AudioCacheMap());
        } catch (IOException e) {
            e.printStackTrace();
            broadcast.setAction("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.ERROR");
        }
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
        sendBroadcast(broadcast);
    }
}
