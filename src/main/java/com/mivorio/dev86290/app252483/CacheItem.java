package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: the name of its file in the cache folder (url), the saved play
 * position (-1 when none), the status and the downloaded flag. Items are not changed in place;
 * CacheItemBuilder makes changed copies.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem("", -1, CacheSource.NONE, false);

    final String url;
    final int position;
    final CacheSource source;
    final boolean cached;

    private CacheItem(String url, int position, CacheSource source, boolean cached) {
        this.url = url;
        this.position = position;
        this.source = source;
        this.cached = cached;
    }

    CacheItem(CacheItemBuilder builder) {
        this(builder.url, builder.position, builder.source, builder.cached);
    }

    CacheItem(Parcel in) {
        this(in.readString(), in.readInt(), CacheSource.valueOf(in.readString()), in.readInt() != 0);
    }

    /**
     * The item of a key that is not in the cache.
     */
    static CacheItem empty() {
        return EMPTY;
    }

    public CacheSource getStatus() {
        return source;
    }

    public boolean isDownloaded() {
        return cached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor reads.
        out.writeString(url);
        out.writeInt(position);
        out.writeString(source.name());
        out.writeInt(cached ? 1 : 0);
    }
}
