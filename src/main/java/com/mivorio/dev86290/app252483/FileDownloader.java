/*
 * Downloads one URL to a local file for each queued intent on the IntentService worker thread and
 * reports each stage through broadcasts. onHandleIntent reads the request extras. downloadFile
 * then resolves the target file, holds a Wi-Fi lock and hands the transfer to DownloadHelper along
 * with a fresh ProgressTracker. The outcome is broadcast as downloaded, cancelled or error. Cancel
 * requests arrive through onStartCommand on the main thread while a download runs on the worker,
 * so the two threads share the cancelled flag, currentUri and the tracker.
 */
package com.mivorio.dev86290.app252483;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
  /**
   * Written on the main thread by onStartCommand and onDestroy and read on the worker thread once
   * the download returns, hence volatile.
   */
  private volatile boolean cancelled;
  /**
   * URI of the request being handled; a cancel intent that names a URI stops the service only when
   * it equals this value.
   */
  private volatile String currentUri;

  /**
   * Replaced for every download and marked finished when the service is cancelled or destroyed.
   */
  ProgressTracker progressListener;

  //---------------------------------------------------------------------------------------
  public FileDownloader() {
    super("FileDownloader");    // Used to name the worker thread, important only for debugging.
  }

  @Override
  public void onDestroy() {
    // A download that returns after this point is reported by onHandleIntent as cancelled rather
    // than downloaded.
    cancelled = true;
    if (progressListener != null){
      progressListener.finished = true;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    // Cancel intents still reach this queue because onStartCommand passes them on to super, so any
    // intent with an action is dropped here after being acted on.
    if (intent.getAction() != null) return;  // CANCEL was handled in onStartCommand.
    currentUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
    String toPath = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.TO_PATH");
    String acceptHeader = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.ACCEPT_HEADER");
    ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev86290.app252483.extra.UNACCEPTABLE_MIME_TYPES");
    // Overwrite defaults to true, so an existing file is fetched again unless the caller asks
    // otherwise.
    boolean overwrite = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.OVERWRITE", true);
    // Both extras are required; if either is missing, only an error broadcast is sent and no
    // download starts.
    if (currentUri == null || toPath == null) {
      broadcastError(currentUri, "Invalid Parameters");
      return;
    }

    File toFile = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
    // Checked before the result, so a cancelled run is reported as cancelled even when
    // downloadFile returned a file.
    if (cancelled) {
      broadcastCancelled(currentUri);
      return;
    }

    // A null file means downloadFile has already broadcast the error, so nothing more is sent.
    if (toFile != null) {
      boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
      broadcastDownloaded(currentUri, toFile, autoplay);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      if (action != null) {
        if (action.equals("com.mivorio.dev86290.app252483.FileDownloader.action.CANCEL")) {
          String fromUri = intent.getStringExtra("com.mivorio.dev86290.app252483.extra.FROM_URI");
          // A cancel without a URI stops whatever is running; one with a URI stops it only on a
          // match with currentUri, so cancelling some other URL changes nothing.
          if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(currentUri))) {
            cancelled = true;
            if (progressListener != null){
              progressListener.finished = true;
            }
            broadcastCancelled(currentUri);
            stopSelf();
          }
        }
      }
    }

    // Every intent, cancel included, is handed to IntentService, which queues it for
    // onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }

  //---------------------------------------------------------------------------------------
  private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes, boolean overwrite) {
    if (fromUri == null || toPath == null) {
      return null;
    }

    File downloadFile = new File(toPath);
    // For a directory target the name is guessed from the URL, e.g. a directory "Music" and a URL
    // ending in "song.mp3" give "Music/song.mp3".
    if (downloadFile.isDirectory()) {
      String filename = URLUtil.guessFileName(fromUri, null, null);
      if (filename == null) {
        throw new IllegalArgumentException("Could not determine filename.");
      }
      downloadFile = new File(downloadFile, filename);
    }

    // With overwrite off, an existing file is returned untouched and onHandleIntent reports it as
    // downloaded without any transfer.
    if (!overwrite && downloadFile.exists()) {
      return downloadFile;
    }

    WifiManager.WifiLock wifiLock = ((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
        "Mivorio-FileDownloader");
    try {
      if (wifiLock != null) {
        // Not reference counted, so the single release in finally frees the lock.
        wifiLock.setReferenceCounted(false);
        try {
          wifiLock.acquire();
        } catch (UnsupportedOperationException e) {
          e.printStackTrace();
        }
      }
      broadcastDownloading(fromUri, downloadFile.getAbsolutePath());

      progressListener = new ProgressTracker(this, fromUri);
      DownloadHelper.download(fromUri, downloadFile, acceptHeader, unacceptableMimeTypes, progressListener);
    } catch (IOException e) {
      e.printStackTrace();
      broadcastError(fromUri, e.getMessage());
      return null;
    } finally {
      // Runs on success and failure alike; isHeld skips the release when acquire threw.
      if (wifiLock != null && wifiLock.isHeld()) {
        wifiLock.release();
      }
    }

    return downloadFile;
  }

  /**
   * Each broadcast carries CATEGORY_DEFAULT and the FROM_URI extra, so receivers can tell which
   * download an event belongs to.
   */
  private void broadcastCancelled(String fromUri) {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED");
    intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    sendBroadcast(intent);
  }

  private void broadcastError(String fromUri, String errorMessage) {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
    errorIntent.putExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE", errorMessage);
    sendBroadcast(errorIntent);
  }

  /**
   * Package-visible rather than private, so other classes in this package can publish byte counts
   * for a URI.
   */
  final void broadcastProgress(String fromUri, long progressBytes, long totalBytes) {
    final Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.PROGRESS");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.PROGRESS_BYTES", progressBytes);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.TOTAL_BYTES", totalBytes);
    sendBroadcast(intent);
  }

  private void broadcastDownloading(String fromUri, String toPath) {
    final Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADING");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }

  /**
   * Carries the absolute file path and the autoplay flag from the original request.
   */
  private void broadcastDownloaded(String fromUri, File toFile, boolean autoplay) {
    final Intent intent = new Intent();
    intent.setAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev86290.app252483.extra.TO_PATH", toFile.getAbsolutePath());
    intent.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", autoplay);

    sendBroadcast(intent);
  }
}
