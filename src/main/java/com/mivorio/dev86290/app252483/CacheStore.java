/*
 * Contract for a key-based cache store. It records items with a status and source, reports loading
 * state, cached state and file paths, keeps boolean, int and string values by key, and accepts
 * change listeners.
 */
package com.mivorio.dev86290.app252483;

/**
 * Interface implemented by classes that store and retrieve cache values.
 */
public interface CacheStore {
    void addListener(CacheListener listener);

    void putItem(String fileKey, int status, CacheSource source);

    void putItem(String key, CacheSource source);

    boolean isLoading(String key);

    String getStatus(String key);

    boolean isCached(String key);

    String getFilePath(String key);

    CacheSource getItemByKey(String key);

    CacheItem getItem(String cacheKey);

    void setBooleanValue(String key, boolean value);

    String getStringValue(String key);

    int getIntValue(String key);

    String getCacheFolder();

    String makeFileName(String key);

    void setIntValue(String value, int status);

    void setStringValue(String key, String value);
}
