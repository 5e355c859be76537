/*
 * Runs an Android service that holds a per-URI audio cache store and forwards each CacheStore call
 * to it, using a fallback value whenever the store is null. Intent actions start downloads,
 * deletes, and whole-cache saves or loads. That work is handed to the FileDownloader,
 * AudioCacheSaver and AudioCacheLoader services. Three nested receivers, registered in onCreate
 * and unregistered in onDestroy, take those services' broadcasts, update item states in the store
 * and re-broadcast them as AudioCache events. Saves and loads share the savingFileName,
 * loadingFileName and pendingFile fields, so a cache switch first saves the current file and loads
 * the new one only when that save reports back.
 */
package com.mivorio.dev86290.app252483;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Also implements CacheStore itself, so callers can use the service in place of the store; most
 * store methods just delegate to cache.
 */
public class AudioCacheService extends Service implements CacheStore {

    /**
     * Backing store; it is null after onDestroy, and every delegating method checks for that
     * before use. The loader receiver replaces it with the map that arrives in a LOADED broadcast.
     */
    CacheStore cache;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Set by addListener, which keeps it on the service rather than passing it on to cache.
     */
    CacheListener listener;
    /**
     * Name of the cache file whose load last completed; only the LOADED branch sets it. It starts
     * empty, so onDestroy and switchCache save nothing until a load has finished, because
     * saveCache rejects empty names.
     */
    String currentCacheFile;
    /**
     * True from when loadCache starts the loader until a matching LOADED, CANCELLED or ERROR reply
     * arrives.
     */
    boolean loading;
    /**
     * File that switchCache wants loaded once the save of the current file reports back; empty
     * means no switch is waiting.
     */
    String pendingFile;
    boolean saving;
    /**
     * Name of the load in flight, or empty. It is null until onCreate sets it. A repeated
     * loadCache for this name is dropped, and loader replies for any other name are ignored.
     */
    String loadingFileName;
    /**
     * Name of the save in flight, used the same way as loadingFileName for saveCache and the saver
     * receiver.
     */
    String savingFileName;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service.
     */
    private final Handler handler;

    public AudioCacheService() {
        this.currentCacheFile = "";
        this.pendingFile = "";
        // A fresh map is created here; onCreate replaces it again if it has become null or the
        // EMPTY sentinel.
        this.cache = new AudioCacheMap();
        this.handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder wrapping this service is returned for each bind.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // Guards against a missing store, or one reset to the EMPTY sentinel, before a listener is
        // attached to it.
        if(cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.addListener(new AudioCacheListener(this));
        // Each receiver is created and registered only while its field is null, so a second
        // onCreate does not register it twice.
        if(downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            downloaderReceiver = new FileDownloaderReceiver(this);
            if(downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, filter);
            }
        }
        if(saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app252483.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            saverReceiver = new AudioCacheSaverReceiver(this);
            if(saverReceiver != null) {
                registerAppReceiver(saverReceiver, filter);
                saving = false;
                savingFileName = "";
            }
        }

        if(loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if(loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, filter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * Registers a receiver so it only gets broadcasts this app can deliver to it.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The flag overload exists from API 33; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering to the receiver. Older versions use the plain overload.
        if(Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are removed before cache is nulled, so none of them can reach a null store.
        if(downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if(saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFileName = "";
        }
        if(loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // Must run before cache is set to null, because saveCache does nothing without a store.
        // Its SAVED reply is not handled, since saverReceiver is already unregistered.
        saveCache(currentCacheFile);
        if(cache != null) {
            // Detaches the listener from the store before the service drops its reference to it.
            cache.addListener((CacheListener)null);
        }

        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assumes a non-null intent with a non-null action; getAction is dereferenced directly.
        String action = intent.getAction();
        // START only starts the service. This branch, SET_ITEM and any unmatched action do nothing
        // further.
        if(action.equals("com.mivorio.dev86290.app252483.AudioCache.action.START")) {
        } else if(action.equals("com.mivorio.dev86290.app252483.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
            if(filename == null || filename.length() == 0) {
                // A missing or empty FILENAME extra falls back to the default cache file name;
                // LOAD_CACHE does the same below.
                filename = "com.mivorio.dev86290.app252483_cache.dat";
            }

            saveCache(filename);
        } else if(action.equals("com.mivorio.dev86290.app252483.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
            if(filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev86290.app252483_cache.dat";
            }

            loadCache(filename);
        } else if(!action.equals("com.mivorio.dev86290.app252483.AudioCache.action.SET_ITEM")) {
            if(action.equals("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
                // A missing OVERWRITE or AUTOPLAY extra reads as false. A missing FROM_URI arrives
                // as null, and download then returns false.
                download(fromUri, overwrite, autoplay);
            } else if(action.equals("com.mivorio.dev86290.app252483.AudioCache.action.DELETE")) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
                deleteItem(fromUri);
            }
        }

        // After a kill the system does not restart the service unless start intents are still
        // pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, instead of onBind, when clients bind
        // again.
        return true;
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        // With no store, an empty item is returned; the other getters likewise fall back to "",
        // false, -1 or NONE.
        return cache != null?cache.getItem(fromUri):CacheItem.empty();
    }

    @Override
    public final String getCacheFolder() {
        return cache != null?cache.getCacheFolder():"";
    }

    @Override
    public final void addListener(CacheListener listener) {
        // Replaces any earlier listener; only one is kept.
        this.listener = listener;
    }

    @Override
    public final void setIntValue(String fromUri, int value) {
        if(cache != null) {
            cache.setIntValue(fromUri, value);
        }

    }

    @Override
    public final void putItem(String fromUri, int status, CacheSource source) {
        if(cache != null) {
            cache.putItem(fromUri, status, source);
        }

    }

    @Override
    public final void putItem(String fromUri, CacheSource source) {
        if(cache != null) {
            cache.putItem(fromUri, source);
        }

    }

    @Override
    public final void setStringValue(String fromUri, String value) {
        if(cache != null) {
            cache.setStringValue(fromUri, value);
        }

    }

    @Override
    public final void setBooleanValue(String fromUri, boolean value) {
        if(cache != null) {
            cache.setBooleanValue(fromUri, value);
        }

    }

    /**
     * Returns true when a download was started or the file was already present, and false for a
     * null store, an empty URI or unmounted storage. For example, overwrite=false with isCached
     * true but the file deleted from disk takes the second branch and queues a fresh download.
     */
    public final boolean download(final String fromUri, boolean overwrite, final boolean instantPlay) {
        if(cache != null && fromUri != null && fromUri.length() > 0) {
            // Downloads when asked to overwrite or when the store has no cached entry for the URI.
            if(overwrite || !cache.isCached(fromUri)) {
                if(!StorageHelper.isStorageMounted()) {
                    return false;
                }

                // The item is marked QUEUED before the downloader starts, so its own DOWNLOADING
                // broadcast finds it in progress.
                cache.putItem(fromUri, CacheSource.QUEUED);
                File toPath = new File(cache.getCacheFolder());
                // Creates the cache folder and any missing parents; mkdirs returns false when the
                // folder already exists.
                toPath.mkdirs();
                final String toPath1 = cache.makeFileName(fromUri);
                // The generated file name is stored as the item's string value before getFilePath
                // is read for TO_PATH.
                cache.setStringValue(fromUri, toPath1);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", cache.getFilePath(fromUri));
                // The downloader is asked for audio, and text/html is passed separately as an
                // unacceptable MIME type.
                intent.putExtra("com.mivorio.dev86290.app252483.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", instantPlay);
                intent.putExtra("com.mivorio.dev86290.app252483.extra.OVERWRITE", false);
                ArrayList<String> banned = new ArrayList<String>();
                banned.add("text/html");
                intent.putStringArrayListExtra("com.mivorio.dev86290.app252483.extra.UNACCEPTABLE_MIME_TYPES", banned);
                startService(intent);
                return true;
            } else {
                // Cached per the store: the result depends on whether the file is still on disk.
                final String file = cache.getFilePath(fromUri);
                if(!(new File(file)).exists()) {
                    if(!StorageHelper.isStorageMounted()) {
                        return false;
                    } else {
                        // Same queue-and-download steps as the first branch; a change to the
                        // downloader extras needs to be made in both places.
                        cache.putItem(fromUri, CacheSource.QUEUED);
                        File fromUri1 = new File(cache.getCacheFolder());
                        fromUri1.mkdirs();
                        String toPath2 = cache.makeFileName(fromUri);
                        cache.setStringValue(fromUri, toPath2);
                        Intent intent1 = new Intent(this, FileDownloader.class);
                        intent1.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
                        intent1.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", cache.getFilePath(fromUri));
                        intent1.putExtra("com.mivorio.dev86290.app252483.extra.ACCEPT_HEADER", "audio/*");
                        intent1.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", instantPlay);
                        intent1.putExtra("com.mivorio.dev86290.app252483.extra.OVERWRITE", false);
                        ArrayList<String> banned1 = new ArrayList<String>();
                        banned1.add("text/html");
                        intent1.putStringArrayListExtra("com.mivorio.dev86290.app252483.extra.UNACCEPTABLE_MIME_TYPES", banned1);
                        startService(intent1);
                        return true;
                    }
                } else {
                    // The file exists, so the item goes straight to READY and listeners get
                    // ALREADY_IN_CACHE with the autoplay flag, with no download.
                    cache.putItem(fromUri, CacheSource.READY);
                    Intent intent2 = new Intent();
                    intent2.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    intent2.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
                    intent2.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", file);
                    intent2.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", instantPlay);
                    sendBroadcast(intent2);
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Sends a cancel only for an item whose state is DOWNLOADING; QUEUED or other states are left
     * alone.
     */
    public final void cancelDownload(String fromUri) {
        if(cache != null && fromUri != null && fromUri.length() > 0) {
            CacheSource item = cache.getItemByKey(fromUri);
            if(item != CacheSource.QUEUED && item == CacheSource.DOWNLOADING) {
                // setPackage makes the implicit action explicit to this app, which startService
                // requires on API 21 and later.
                Intent intent = new Intent("com.mivorio.dev86290.app252483.FileDownloader.action.CANCEL").setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
                startService(intent);
            }
        }

    }

    /**
     * Returns false unless there is a store, a non-empty URI, mounted storage and a cached entry.
     * True means the request was handled, not that a file was removed. An empty stored path also
     * returns true with nothing changed.
     */
    public final boolean deleteItem(final String fromUri) {
        if(cache != null && fromUri != null && fromUri.length() > 0 && StorageHelper.isStorageMounted() && cache.isCached(fromUri)) {
            final String file = cache.getFilePath(fromUri);
            if(file != null && file.length() > 0) {
                File ready = new File(file);
                // An existing file is handed to CacheCheckTask, and DeleteCallback receives the
                // service, URI and path.
                if(ready.exists()) {
                    (new CacheCheckTask(new DeleteCallback(this, fromUri, file))).execute(new String[]{file});
                } else {
                    // With the file already gone, the entry's flag is cleared and it is set back
                    // to READY at once.
                    cache.setBooleanValue(fromUri, false);
                    cache.putItem(fromUri, CacheSource.READY);
                }

                return true;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public final boolean isCached(String fromUri) {
        return cache != null?cache.isCached(fromUri):false;
    }

    @Override
    public final String getStatus(String fromUri) {
        return cache != null?cache.getStatus(fromUri):CacheSource.NONE.name();
    }

    public final boolean hasItem(String fromUri) {
        // Casts to AudioCacheMap, which holds because the constructor, onCreate and the loader
        // receiver only ever install that type.
        return cache != null?((AudioCacheMap)cache).hasItem(fromUri):false;
    }

    @Override
    public final boolean isLoading(String fromUri) {
        return cache != null?cache.isLoading(fromUri):false;
    }

    @Override
    public final int getIntValue(String fromUri) {
        return cache != null?cache.getIntValue(fromUri):-1;
    }

    @Override
    public final String getStringValue(String fromUri) {
        return cache != null?cache.getStringValue(fromUri):"";
    }

    @Override
    public final CacheSource getItemByKey(String fromUri) {
        return cache != null?cache.getItemByKey(fromUri):CacheSource.NONE;
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null?cache.getFilePath(fromUri):"";
    }

    @Override
    public final String makeFileName(String fromUri) {
        return cache != null?cache.makeFileName(fromUri):"";
    }

    /**
     * Re-broadcasts a completed download, passing the autoplay flag from the original request
     * through to listeners.
     */
    final void broadcastDownloaded(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }

    /**
     * Status broadcasts carry the URI under FILE and the CacheSource name under STATUS, not under
     * FROM_URI.
     */
    final void broadcastStatusChange(String fromUri, CacheSource status) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Three methods share the ERROR action; listeners tell them apart by whether FILE is empty and
     * whether ERROR_MESSAGE is present.
     */
    final void broadcastErrorMessage(String fromUri, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        // An empty FILE marks an error not tied to one item; both download and save/load failures
        // use it.
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorFile(String fromUri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and cancelled loads alike; only FILENAME tells them apart.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.CANCELLED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.LOADED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    /**
     * Ignores empty names, a null store, and a name already being saved. Otherwise the whole map
     * is sent to the saver as a Parcelable extra, so its parceled size counts against the binder
     * transaction limit.
     */
    final void saveCache(String filename) {
        if(filename != null && filename.length() > 0 && cache != null) {
            if(filename.equals(savingFileName)) {
                return;
            }

            Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.mivorio.dev86290.app252483.extra.AUDIO_CACHE", (AudioCacheMap)cache);
            intent.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
            // Flags are set before startService so a quick reply finds savingFileName already
            // matching.
            saving = true;
            savingFileName = filename;
            startService(intent);
        }

    }

    final void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    final void loadCache(String filename) {
        if(filename != null && filename.length() > 0 && cache != null) {
            // A second load of the name already in flight is dropped.
            if(filename.equals(loadingFileName)) {
                return;
            }

            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            startService(intent);
            // Clearing pendingFile here stops the saver receiver from loading the same file a
            // second time.
            if(filename.equals(pendingFile)) {
                pendingFile = "";
            }
        }

    }

    /**
     * Three cases. With no current file, the file loads at once. If it matches the current file,
     * any queued switch is cancelled. Otherwise it is queued and the current file saved; for
     * example, current "a.dat" and switchCache("b.dat") sets pendingFile to "b.dat", saves
     * "a.dat", and loads "b.dat" when the saver replies for "a.dat".
     */
    public final void switchCache(String filename) {
        if(filename != null && filename.length() > 0) {
            if(currentCacheFile != null && currentCacheFile.length() != 0) {
                if(!filename.equals(currentCacheFile)) {
                    // the new cache is loaded once the current one has been saved
                    pendingFile = filename;
                    // If this same file is already being saved, saveCache returns early; the
                    // pending load still starts when that earlier save replies.
                    saveCache(currentCacheFile);
                } else {
                    pendingFile = "";
                }
            } else {
                loadCache(filename);
            }
        }

    }

    /**
     * Turns FileDownloader broadcasts into item states in the store and AudioCache broadcasts. Its
     * cache reads rely on onDestroy unregistering it before nulling the store.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public FileDownloaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
                // Every branch skips URIs the store does not report as loading, so broadcasts for
                // items not in progress change nothing.
                if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.TO_PATH");
                    this.service.cache.putItem(fromUri, CacheSource.DOWNLOADING);
                    this.service.broadcastDownloading(fromUri, toPath);
                }
            }

            if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.TO_PATH");
                    // The entry's flag is set before its state moves to DOWNLOADED, so a listener
                    // reacting to the state change sees the flag already true.
                    this.service.cache.setBooleanValue(fromUri, true);
                    this.service.cache.putItem(fromUri, CacheSource.DOWNLOADED);
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
                    this.service.broadcastDownloaded(fromUri, toPath, autoplay);
                }
            } else if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
                    this.service.cache.putItem(fromUri, CacheSource.CANCELLED);
                }
            } else if("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
                if(fromUri != null && fromUri.length() > 0 && this.service.cache.isLoading(fromUri)) {
                    this.service.cache.putItem(fromUri, CacheSource.ERROR);
                    String errorMessage = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE");
                    // With a message the URI goes out too; without one, broadcastError sends an
                    // empty FILE and the URI is not reported.
                    if(errorMessage != null && errorMessage.length() > 0) {
                        this.service.broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        this.service.broadcastError();
                    }
                }
            }

        }
    }

    /**
     * Handles the saver's replies, accepting only a FILENAME equal to savingFileName. Each of the
     * three outcomes clears the saving state, then starts any pending load, so a queued switch
     * goes ahead even when the save failed or was cancelled.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheSaverReceiver(AudioCacheService service) {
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
                        // loadCache itself clears pendingFile when the names match; the next line
                        // clears it again.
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
                    if(this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                        this.service.loadCache(this.service.pendingFile);
                        this.service.pendingFile = "";
                    }
                }
            }

        }
    }

    /**
     * Handles the loader's replies, accepting only a FILENAME equal to loadingFileName. CANCELLED
     * and ERROR leave the previous store and currentCacheFile in place.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        final AudioCacheService service;

        public AudioCacheLoaderReceiver(AudioCacheService service) {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivorio.dev86290.app252483.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FILENAME");
                if(filename != null && filename.equals(this.service.loadingFileName)) {
                    // Only a successful load changes currentCacheFile, and that file becomes the
                    // one onDestroy and switchCache later save.
                    this.service.currentCacheFile = filename;
                    // The whole store is swapped for the parceled map; later delegating calls and
                    // receivers use the new object.
                    this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev86290.app252483.extra.AUDIO_CACHE");
                    if(filename.equals(this.service.pendingFile)) {
                        this.service.pendingFile = "";
                    }

                    // The new map needs its own listener; the one added in onCreate went on the
                    // replaced object.
                    this.service.cache.addListener(new CacheReceiverListener(this));
                    this.service.broadcastLoaded(filename);
                    // loading is cleared after broadcastLoaded, so code reacting synchronously to
                    // LOADED still sees the load as in progress.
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
                if(filename != null && filename.equals(this.service.loadingFileName)) {
                    this.service.broadcastError();
                    this.service.loading = false;
                    this.service.loadingFileName = "";
                }
            }

        }
    }
}
