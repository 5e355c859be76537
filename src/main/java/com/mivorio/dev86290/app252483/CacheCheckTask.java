package com.mivorio.dev86290.app252483;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background and tells the listener whether it is gone.
 */
final class CacheCheckTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteResultListener listener;

    CacheCheckTask(DeleteResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... files) {
        return new File(files[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleteResult(deleted);
    }
}
