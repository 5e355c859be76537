package com.mivorio.dev86290.app252483;

import android.content.Context;

/**
 * Status of a cache item, from queued through downloaded to played. The STATUS broadcast carries
 * the constant's name, and each constant has a display text in res/values/cache_strings.xml.
 */
public enum CacheSource {
    NONE(R.string.cache_status_none),
    QUEUED(R.string.cache_status_queued),
    DOWNLOADING(R.string.cache_status_downloading),
    DOWNLOADED(R.string.cache_status_downloaded),
    READY(R.string.cache_status_ready),
    PLAYING(R.string.cache_status_playing),
    STREAMING(R.string.cache_status_streaming),
    PAUSED(R.string.cache_status_paused),
    STOPPED(R.string.cache_status_stopped),
    CANCELLED(R.string.cache_status_cancelled),
    ERROR(R.string.cache_status_error);

    private final int textId;

    CacheSource(int textId) {
        this.textId = textId;
    }

    public String getDisplayText(Context context) {
        return context.getString(textId);
    }
}
