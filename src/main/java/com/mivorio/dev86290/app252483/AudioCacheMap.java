/*
 * Every change goes through the same steps: getItem returns the stored item, or CacheItem.empty()
 * for a key not present, and a CacheItemBuilder is made from it. The change sets one or two
 * fields, and the newly built item is put back under the key. Only the two putItem methods tell
 * the listener, so setIntValue, setStringValue and setBooleanValue change the map without a
 * callback. The map has two forms that must stay in step: writeToParcel with the Parcel
 * constructor, and write with the DataInputStream constructor.
 */
package com.mivorio.dev86290.app252483;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The CacheStore behind AudioCacheService: CacheItems keyed by the audio URL, with the downloaded
 * files in the app's folder on external storage. Every putItem is reported to the one listener.
 * The map travels as a parcel to AudioCacheSaver and back from AudioCacheLoader, which keep it in
 * a file through write and the DataInputStream constructor.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    AudioCacheMap() {
    }

    AudioCacheMap(Parcel in) {
        // The count is read first, and a count of zero or less reads no items; a key that appears
        // twice keeps its last item.
        for (int count = in.readInt(); count > 0; count--) {
            items.put(in.readString(), new CacheItem(in));
        }
    }

    AudioCacheMap(DataInputStream in) throws IOException {
        // Fields are read in the order write puts them. A source name that is not a CacheSource
        // constant makes valueOf throw IllegalArgumentException, not IOException.
        for (int count = in.readInt(); count > 0; count--) {
            String key = in.readUTF();
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.url = in.readUTF();
            builder.position = in.readInt();
            builder.source = CacheSource.valueOf(in.readUTF());
            builder.cached = in.readBoolean();
            items.put(key, builder.build());
        }
    }

    /**
     * Writes the items in the order the DataInputStream constructor reads them.
     */
    final void write(DataOutputStream out) throws IOException {
        // writeUTF throws UTFDataFormatException for a string over 65535 bytes in modified UTF-8.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.url);
            out.writeInt(item.position);
            out.writeUTF(item.source.name());
            out.writeBoolean(item.cached);
        }
    }

    final boolean hasItem(String key) {
        return items.containsKey(key);
    }

    @Override
    public void addListener(CacheListener listener) {
        // One listener at a time; null detaches it.
        this.listener = listener;
    }

    @Override
    public void putItem(String key, int position, CacheSource source) {
        // The url and cached flag of the stored item are kept; only the position and source
        // change.
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.position = position;
        builder.source = source;
        items.put(key, builder.build());
        notifyListener(key, source);
    }

    @Override
    public void putItem(String key, CacheSource source) {
        // Unlike the other putItem, this keeps the saved position.
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.source = source;
        items.put(key, builder.build());
        notifyListener(key, source);
    }

    private void notifyListener(String key, CacheSource source) {
        if (listener != null) {
            listener.onItemChanged(key, source);
        }
    }

    @Override
    public boolean isLoading(String key) {
        CacheSource source = getItemByKey(key);
        return source == CacheSource.QUEUED || source == CacheSource.DOWNLOADING;
    }

    @Override
    public String getStatus(String key) {
        return getItemByKey(key).name();
    }

    @Override
    public boolean isCached(String key) {
        // A key not present answers from the empty item.
        return getItem(key).cached;
    }

    @Override
    public String getFilePath(String key) {
        // The file name is the item's url field, as setStringValue stored it. For the name
        // 1f_song.mp3 the result is the cache folder path followed by /1f_song.mp3, and an empty
        // name gives an empty string rather than the folder itself.
        String name = getStringValue(key);
        return name.length() > 0 ? new File(getCacheFolder(), name).getPath() : "";
    }

    @Override
    public CacheSource getItemByKey(String key) {
        return getItem(key).source;
    }

    @Override
    public CacheItem getItem(String cacheKey) {
        CacheItem item = items.get(cacheKey);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void setBooleanValue(String key, boolean value) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.cached = value;
        // An item no longer downloaded is READY again, as a deleted download is.
        if (!value) {
            builder.source = CacheSource.READY;
        }
        items.put(key, builder.build());
    }

    @Override
    public String getStringValue(String key) {
        return getItem(key).url;
    }

    @Override
    public int getIntValue(String key) {
        return getItem(key).position;
    }

    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev86290.app252483/cache").getPath();
    }

    @Override
    public String makeFileName(String key) {
        // The hash keeps URLs that end in the same file name apart.
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    @Override
    public void setIntValue(String key, int value) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.position = value;
        items.put(key, builder.build());
    }

    @Override
    public void setStringValue(String key, String value) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.url = value;
        items.put(key, builder.build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each entry is its key followed by the item's own parcel form, which the Parcel
        // constructor reads back in the same order through new CacheItem(in).
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
