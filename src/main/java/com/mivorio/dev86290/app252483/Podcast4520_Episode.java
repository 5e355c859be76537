/*
 * Shows one episode of a playlist and lets the user play, stream, download, cancel or delete it
 * through two bound services, a playback service and an audio cache service. onStart takes the
 * playlist and track from the launching intent, binds both services and registers three broadcast
 * receivers. onStop saves the cache file, unbinds, unregisters and nulls the service fields and
 * some cached views, so every caller checks those for null. showTrack fills the views for
 * trackIndex and syncs status, seek bar and menu entries with the services, while the receivers
 * call the static helpers to keep the screen current. Per-episode status and seek positions are
 * stored in the cache service keyed by the episode URI.
 */
package com.mivorio.dev86290.app252483;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast4520_Episode
  extends SherlockActivity
{
  /**
   * Registered in onStart only while null and cleared in onStop, so each start registers exactly
   * one cache receiver.
   */
  private Podcast4520_Episode$AudioCacheServiceReceiver audioCacheReceiver;
  /**
   * Position of this activity in R.array.activity_classes, found in onCreate. It stays -1 when no
   * entry matches, and the app name is then used as the title.
   */
  int activityIndex = -1;
  /**
   * Bound playback service; onStop sets it to null, so every use checks for null first.
   */
  AudioService audioService;
  private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
  /**
   * Set as soon as a bind is requested, so onStart does not bind twice and onStop unbinds even if
   * the connection has not reported back yet.
   */
  private boolean audioBindRequested;
  boolean audioBound;
  private Podcast4520_Episode$AudioServiceReceiver audioServiceReceiver;
  /**
   * Bound cache service, holding per-URI status and saved seek positions; null after onStop.
   */
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
  private boolean cacheBindRequested;
  boolean cacheBound;
  /**
   * The download, cancel and delete entries are looked up in onCreateOptionsMenu and are null
   * until then. Their visibility follows the cache state of the shown episode.
   */
  private MenuItem deleteItem;
  private MenuItem cancelDownloadItem;
  private MenuItem downloadItem;
  /**
   * Looked up lazily by the static progress helpers.
   */
  ProgressBar downloadProgress;
  private Podcast4520_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  /**
   * Visible only when the service holds this playlist at a track other than the shown one.
   */
  private MenuItem gotoCurrentTrackItem;
  private ImageView frostingView;
  
  /**
   * Looked up again whenever the field is null, since onStop clears seekBar.
   */
  final SeekBar getSeekBar()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return seekBar;
  }
  
  /**
   * Main-thread handler that the cache receiver posts delayed work to.
   */
  final Handler handler = new Handler();
  private View buttonsView;
  private ImageButton pauseButton;
  private ImageButton playButton;
  /**
   * updatePlayPauseButtons puts either this listener or the play listener on the buttons
   * container, depending on whether playback is running.
   */
  private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this);
  /**
   * Set from the launching intent's PLAYLIST extra in onStart, or replaced by onNewIntent; while
   * null, nothing can be shown or played.
   */
  Playlist playlist;
  private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this);
  private TextView statusText;
  /**
   * Progress and max are in milliseconds.
   */
  SeekBar seekBar;
  /**
   * Returns the cache service's status for url, or fallback when the service is unbound or reports
   * NONE. For example, status NONE with fallback PLAYING gives PLAYING.
   */
  final CacheSource statusOrDefault(String url, CacheSource fallback)
  {
    CacheSource status = CacheSource.NONE;
    if (audioCacheService != null) {
      status = audioCacheService.getItemByKey(url);
    }
    if (status == CacheSource.NONE) {
      status = fallback;
    }
    return status;
  }
  
  private boolean shareEnabled = false;
  TextView currentTimeText;
  boolean timeTextHidden; // blink phase of currentTimeText, flipped by EpisodeBlinkRunnable
  private TextView totalTimeText;
  /**
   * Index of the shown track in playlist, -1 while none is shown; saved under "Track" across
   * recreation.
   */
  int trackIndex = -1;
  /**
   * Shows the item at index and makes it the screen's track. With no playlist or no item at index,
   * the screen and trackIndex stay unchanged. After filling title, position, date and description,
   * it syncs status, times, seek bar, menu entries and buttons with the two services.
   */
  private void showTrack(int index)
  {
    if (playlist != null)
    {
      AudioItem item = playlist.getItem(index);
      if (item != null)
      {
        trackIndex = index;
        String title = item.getTitle();
        String description = item.getDescription();
        String artist = "";
        String date = item.getDate();
        String dateText = "";
        // A parsable date is shown relative to now, at minute resolution and in abbreviated form;
        // an unparsable one is shown as stored.
        if ((date != null) && (date.length() > 0))
        {
          Date parsedDate = DateParser.parse(date);
          Date now = new Date();
          if (parsedDate != null) {
            dateText = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
          } else {
            dateText = item.getDate();
          }
        }
        TextView titleView = (TextView)findViewById(R.id.title_text);
        if (titleView != null) {
          titleView.setText(title);
        }
        String trackText = null;
        TextView trackView = (TextView)findViewById(R.id.track_text);
        if ((trackIndex != -1) && (playlist != null))
        {
          // The position is 1-based: trackIndex 0 in a 12-item playlist passes 1 and 12 to the
          // format.
          trackText = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
          if (trackView != null)
          {
            trackView.setText(trackText);
            trackView.setVisibility(View.VISIBLE);
          }
        }
        else if (trackView != null)
        {
          trackView.setVisibility(View.GONE);
        }
        TextView dateView = (TextView)findViewById(R.id.date_text);
        if ((dateText != null) && (dateText.length() > 0))
        {
          if (dateView != null)
          {
            dateView.setText(dateText);
            dateView.setVisibility(View.VISIBLE);
          }
        }
        else if (dateView != null) {
          dateView.setVisibility(View.GONE);
        }
        TextView descriptionView = (TextView)findViewById(R.id.description_text);
        if (descriptionView != null) {
          if (description != null) {
            descriptionView.setText(description);
          } else {
            descriptionView.setText(getString(R.string.no_description));
          }
        }
        TextView artistHeading = (TextView)findViewById(R.id.artist_heading);
        View artistLine = findViewById(R.id.artist_line);
        TextView artistView = (TextView)findViewById(R.id.artist_text);
        if (artist.length() > 0)
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistView != null)
          {
            artistView.setText(artist);
            artistView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistView != null) {
            artistView.setVisibility(View.GONE);
          }
        }
        refreshStatus(item.getUri());
        
        // Item duration is in seconds while the seek bar works in milliseconds, so 90 s sets max
        // to 90000.
        int duration = item.getDuration();
        if (duration > 0)
        {
          setTotalTimeText(TimeFormatter.formatSeconds(duration));
          if (getSeekBar() != null) {
            seekBar.setMax(duration * 1000);
          }
        }
        // A positive position saved in the cache overrides the bar's current progress.
        restoreCachedProgress(item.getUri());
        updateGotoTrackItem();
        
        updateDownloadMenuItems();
        // Same per-state handling as applyPlayerState, but it uses the service's current state
        // instead of a broadcast one.
        if (audioService != null)
        {
          updatePlayPauseButtons(audioService.isPlaying());
          PlaybackState state = audioService.getPlaybackState();
          if (state == PlaybackState.Playing)
          {
            updateSeekBar();
            stopProgressTimer();
            setStatus(statusOrDefault(getCurrentUrl(), CacheSource.PLAYING));
          }
          else if (state == PlaybackState.Paused)
          {
            startProgressTimer();
            setStatus(CacheSource.PAUSED);
          }
          else if (state == PlaybackState.Stopped)
          {
            resetProgress();
            stopProgressTimer();
            setStatus(statusOrDefault(getCurrentUrl(), CacheSource.STOPPED));
          }
          else if (state == PlaybackState.Preparing)
          {
            stopProgressTimer();
            if (playlist != null)
            {
              AudioItem shownItem = playlist.getItem(trackIndex);
              // Buffering text appears only for a remote item not cached yet; local or cached
              // items keep their status.
              if ((shownItem != null) && (shownItem.isRemote()) && ((audioCacheService == null) || (!audioCacheService.isCached(shownItem.getUri())))) {
                setStatusText(getString(R.string.buffering));
              }
            }
          }
        }
        // The event category uses the activity title found through activityIndex.
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", title);
      }
    }
  }
  
  /**
   * Starts the service before binding so it keeps running after this screen unbinds in onStop.
   * When already bound, the seek bar is refreshed at once instead.
   */
  private void startPlaybackService(Intent intent)
  {
    startService(intent);
    if (!audioBound)
    {
      audioBindRequested = true;
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    else
    {
      updateSeekBar();
    }
  }
  
  /**
   * Blink ticker that startProgressTimer starts while paused and stopProgressTimer stops in the
   * other states.
   */
  private RepeatingTask progressTicker = new RepeatingTask(new EpisodeBlinkRunnable(this));
  /**
   * Posted by updateSeekBar one second ahead while the service is playing.
   */
  Runnable progressRunnable = new EpisodeProgressUpdater(this);
  /**
   * Adds the entry only when its id is absent, so no id is listed twice.
   */
  private static void addMenuItemIfMissing(ContextMenu menu, int id, int titleRes)
  {
    if (menu.findItem(id) == null) {
      menu.add(0, id, 0, titleRes);
    }
  }
  
  /**
   * Static bridges like this one let the receiver classes, which are separate classes in this
   * package, reach the screen's private methods.
   */
  static void callShowTrack(Podcast4520_Episode episode, int index)
  {
    episode.showTrack(index);
  }
  
  /**
   * Shows the bar while progress < max and hides it otherwise: 40 of 100 shows it, 100 of 100
   * hides it.
   */
  static void updateDownloadProgress(Podcast4520_Episode episode, int progress, int max)
  {
    if (episode.downloadProgress == null) {
      episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
    }
    if (episode.downloadProgress != null)
    {
      episode.downloadProgress.setMax(max);
      episode.downloadProgress.setProgress(progress);
      episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
    }
  }
  
  static void callStartPlaybackService(Podcast4520_Episode episode, Intent intent)
  {
    episode.startPlaybackService(intent);
  }
  
  /**
   * Playing refreshes the seek bar and stops the blink timer, Paused starts blinking, Stopped
   * zeroes progress, and Preparing may show buffering. Playing and Stopped prefer the status
   * stored in the cache over the state's own.
   */
  static void applyPlayerState(Podcast4520_Episode episode, PlaybackState state)
  {
    episode.updatePlayPauseButtons(state == PlaybackState.Playing);
    if (state == PlaybackState.Playing)
    {
      episode.updateSeekBar();
      episode.stopProgressTimer();
      episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheSource.PLAYING));
    }
    else if (state == PlaybackState.Paused)
    {
      episode.startProgressTimer();
      episode.setStatus(CacheSource.PAUSED);
    }
    else if (state == PlaybackState.Stopped)
    {
      episode.resetProgress();
      episode.stopProgressTimer();
      episode.setStatus(episode.statusOrDefault(episode.getCurrentUrl(), CacheSource.STOPPED));
    }
    else if (state == PlaybackState.Preparing)
    {
      episode.stopProgressTimer();
      if (episode.playlist != null)
      {
        AudioItem item = episode.playlist.getItem(episode.trackIndex);
        if ((item != null) && (item.isRemote()) && ((episode.audioCacheService == null) || (!episode.audioCacheService.isCached(item.getUri())))) {
          episode.setStatusText(episode.getString(R.string.buffering));
        }
      }
    }
  }
  
  static void callSetStatus(Podcast4520_Episode episode, CacheSource status)
  {
    episode.setStatus(status);
  }
  
  static void callPlayTrack(Podcast4520_Episode episode, PlaybackMode mode)
  {
    episode.playTrack(mode);
  }
  
  /**
   * Does nothing without a URL, cache service or playlist. The position is stored only when the
   * playback service is bound, since -1 here means no position.
   */
  static void saveTrackStatus(Podcast4520_Episode episode, String url, CacheSource status)
  {
    if ((url != null) && (episode.audioCacheService != null) && (episode.playlist != null))
    {
      int position = -1;
      if (episode.audioService != null) {
        position = episode.audioService.getPosition();
      }
      if (position != -1) {
        episode.audioCacheService.putItem(url, position, status);
      } else {
        episode.audioCacheService.putItem(url, status);
      }
    }
  }
  
  /**
   * STOPPED and READY clear the status line instead of showing a label.
   */
  private void setStatus(CacheSource status)
  {
    if (statusText == null) {
      statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (statusText != null) {
      if ((status == CacheSource.STOPPED) || (status == CacheSource.READY)) {
        statusText.setText("");
      } else {
        statusText.setText(status.getDisplayText(this));
      }
    }
  }
  
  /**
   * Chooses how to play the shown track. Local files and assets play directly, and a remote item
   * plays from cache if cached. Otherwise it streams in STREAM mode, or is queued for download
   * with the same third argument as the download-and-play menu entry. Unavailable items and
   * invalid indexes do nothing. Every play path sends the seek bar position as SEEK_TO and saves
   * it in the cache.
   */
  private void playTrack(PlaybackMode mode)
  {
    if ((playlist != null) && (playlist.isValidIndex(trackIndex)))
    {
      if (audioService != null)
      {
        // The service receives this screen's playlist and is reset before the PLAY request names a
        // track index in it.
        audioService.setPlaylist(playlist);
        audioService.reset();
        audioService.setActive(true);
      }
      AudioItem item = playlist.getItem(trackIndex);
      if (item != null)
      {
        if ((item.isLocalFile()) || (item.isAsset()))
        {
          Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(getPackageName());
          intent.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
          int position = getSeekProgress();
          intent.putExtra("com.mivorio.dev86290.app252483.extra.SEEK_TO", position);
          
          if (audioCacheService != null) {
            audioCacheService.setIntValue(item.getUri(), position);
          }
          setStatus(CacheSource.PLAYING);
          startPlaybackService(intent);
        }
        else if (!item.isUnavailable())
        {
          if (item.isRemote()) {
            if (audioCacheService != null) {
              if (audioCacheService.isCached(item.getUri()))
              {
                Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
                int position = getSeekProgress();
                intent.putExtra("com.mivorio.dev86290.app252483.extra.SEEK_TO", position);
                
                audioCacheService.setIntValue(item.getUri(), position);
                // STREAMING shows only if the service is already streaming this very file;
                // otherwise the cached copy counts as PLAYING.
                if ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())) && (audioService.isStreaming())) {
                  setStatus(CacheSource.STREAMING);
                } else {
                  setStatus(CacheSource.PLAYING);
                }
                startPlaybackService(intent);
              }
              else if (mode == PlaybackMode.STREAM)
              {
                Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(getPackageName());
                intent.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", trackIndex);
                intent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
                int position = getSeekProgress();
                intent.putExtra("com.mivorio.dev86290.app252483.extra.SEEK_TO", position);
                
                audioCacheService.setIntValue(item.getUri(), position);
                // The reverse rule: PLAYING shows only when the service is already playing this
                // file locally.
                if ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())) && (audioService.isPlayingLocal())) {
                  setStatus(CacheSource.PLAYING);
                } else {
                  setStatus(CacheSource.STREAMING);
                }
                startPlaybackService(intent);
              }
              else if (isDownloadable(item.getUri()))
              {
                String url = item.getUri();
                if ((url != null) && (url.length() > 0)) {
                  // Downloading needs external storage to be mounted; otherwise a toast explains
                  // why nothing started.
                  if (StorageHelper.isStorageMounted())
                  {
                    // Saved so the seek position can be restored once the download plays.
                    audioCacheService.setIntValue(item.getUri(), getSeekProgress());
                    if (!audioCacheService.download(url, false, true)) {
                      Toast.makeText(this, "Error: unable start download.", Toast.LENGTH_LONG).show();
                    }
                  }
                  else
                  {
                    Toast.makeText(this, "Error: external storage not available (no SD card).", Toast.LENGTH_LONG).show();
                  }
                }
              }
            } else {
              Toast.makeText(this, "Error: unable to access cache.", Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    }
  }
  
  /**
   * true shows pause and routes container taps to the pause listener; false shows play and routes
   * them to the play listener.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (buttonsView == null) {
      buttonsView = findViewById(R.id.buttons);
    }
    if (buttonsView != null)
    {
      View.OnClickListener listener = playing ? pauseClickListener : playClickListener;
      
      buttonsView.setOnClickListener(listener);
    }
    if (playButton != null) {
      playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
  }
  
  /**
   * False without a cache service or while the status is QUEUED, DOWNLOADING, DOWNLOADED or
   * PLAYING; any other status, NONE included, allows a download.
   */
  private boolean isDownloadable(String url)
  {
    boolean downloadable = false;
    if (audioCacheService != null)
    {
      CacheSource status = audioCacheService.getItemByKey(url);
      if ((status != CacheSource.QUEUED) && (status != CacheSource.DOWNLOADING) && (status != CacheSource.DOWNLOADED) && (status != CacheSource.PLAYING)) {
        downloadable = true;
      }
    }
    return downloadable;
  }
  
  /**
   * True when the service holds a playlist with the same tracks, whatever track it is on.
   */
  private boolean isServicePlayingPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.hasSameTracks(audioService.getPlaylist()));
  }
  
  private boolean isQueuedOrDownloading(String url)
  {
    boolean queuedOrDownloading = false;
    if (audioCacheService != null)
    {
      CacheSource status = audioCacheService.getItemByKey(url);
      if ((status == CacheSource.QUEUED) || (status == CacheSource.DOWNLOADING)) {
        queuedOrDownloading = true;
      }
    }
    return queuedOrDownloading;
  }
  
  static void hideDownloadProgress(Podcast4520_Episode episode)
  {
    if (episode.downloadProgress == null) {
      episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
    }
    if (episode.downloadProgress != null) {
      episode.downloadProgress.setVisibility(View.GONE);
    }
  }
  
  /**
   * Like isServicePlayingPlaylist, but also requires the service to be on the shown track.
   */
  private boolean isCurrentTrackLoaded()
  {
    return (audioService != null) && (playlist != null) && (playlist.hasSameTracks(audioService.getPlaylist())) && (audioService.getCurrentIndex() == trackIndex);
  }
  
  /**
   * A null or empty URL never matches, so the "" that getCurrentUrl returns with no track shown
   * never counts as current.
   */
  final boolean isCurrentFile(String url)
  {
    return (url != null) && (url.length() > 0) && (url.equals(getCurrentUrl()));
  }
  
  /**
   * Acts only when the service is on the shown track, and records PAUSED in the cache before
   * asking the service to pause.
   */
  final void pausePlayback()
  {
    if ((audioService != null) && (playlist != null))
    {
      boolean onThisTrack = (playlist.hasSameTracks(audioService.getPlaylist())) && (audioService.getCurrentIndex() == trackIndex);
      if (onThisTrack)
      {
        if (audioCacheService != null) {
          audioCacheService.putItem(getCurrentUrl(), CacheSource.PAUSED);
        }
        Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.PAUSE").setPackage(getPackageName());
        startService(intent);
      }
    }
  }
  
  final void setStatusText(String text)
  {
    if (statusText == null) {
      statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (statusText != null) {
      statusText.setText(text);
    }
  }
  
  /**
   * Milliseconds from the seek bar, or 0 when the bar is missing.
   */
  private int getSeekProgress()
  {
    int progress = 0;
    if (getSeekBar() != null) {
      progress = seekBar.getProgress();
    }
    return progress;
  }
  
  /**
   * No-op while the cache service is unbound.
   */
  final void refreshStatus(String url) {
    if (audioCacheService != null) {
      setStatus(audioCacheService.getItemByKey(url));
    }
  }
  
  /**
   * Returns "" when there is no playlist or no item at the track index.
   */
  final String getCurrentUrl() {
    String url = "";
    if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
      url = playlist.getItem(trackIndex).getUri();
    }
    return url;
  }
  
  /**
   * Only a positive saved position moves the bar; 0 or less leaves it as it is.
   */
  final void restoreCachedProgress(String url)
  {
    if (audioCacheService != null)
    {
      int position = audioCacheService.getIntValue(url);
      if (position > 0) {
        if (getSeekBar() != null)
        {
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.formatMillis(position));
        }
      }
    }
  }
  
  /**
   * The entry is visible when the service holds this playlist and the playlist's current index
   * differs from trackIndex. The menu is invalidated only when that visibility changes.
   */
  final void updateGotoTrackItem() {
    boolean wasVisible = false;
    if (gotoCurrentTrackItem != null) {
      wasVisible = gotoCurrentTrackItem.isVisible();
      boolean visible = false;
      if ((audioService != null) && (trackIndex != -1))
      {
        visible = isServicePlayingPlaylist();
        if (visible)
        {
          boolean onShownTrack = (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
          visible = !onShownTrack;
        }
      }
      if (wasVisible != visible) {
        gotoCurrentTrackItem.setVisible(visible);
        invalidateOptionsMenu();
      }
    }
  }
  
  private void setTotalTimeText(String text)
  {
    if (totalTimeText == null) {
      totalTimeText = ((TextView)findViewById(R.id.time_total));
    }
    if (totalTimeText != null) {
      totalTimeText.setText(text);
    }
  }
  
  /**
   * Download and cancel are only considered for a remote item not yet in the cache, delete for a
   * cached one.
   * Without a bound cache service or a playlist, all three are hidden. invalidateOptionsMenu runs
   * only if at least one entry changed.
   */
  final void updateDownloadMenuItems() {
    boolean changed = false;
    if ((audioCacheService != null) && (playlist != null)) {
      String url = getCurrentUrl();
      AudioItem item = playlist.getItem(trackIndex);
      
      boolean remoteUncached = (item != null) && (item.isRemote()) && (!audioCacheService.isCached(url));
      if (downloadItem != null)
      {
        boolean showDownload = (remoteUncached) && (isDownloadable(url));
        if (downloadItem.isVisible() != showDownload)
        {
          downloadItem.setVisible(showDownload);
          changed = true;
        }
      }
      if (cancelDownloadItem != null)
      {
        // Cancel is shown here only while DOWNLOADING, whereas onPrepareOptionsMenu also shows it
        // for QUEUED.
        boolean showCancel = (remoteUncached) && (audioCacheService != null) && 
          (audioCacheService.getItemByKey(url) == CacheSource.DOWNLOADING);
        if (cancelDownloadItem.isVisible() != showCancel)
        {
          cancelDownloadItem.setVisible(showCancel);
          changed = true;
        }
      }
      if (deleteItem != null)
      {
        boolean showDelete = (item != null) && (audioCacheService.isCached(getCurrentUrl()));
        if (deleteItem.isVisible() != showDelete)
        {
          deleteItem.setVisible(showDelete);
          changed = true;
        }
      }
    }
    else
    {
      if ((downloadItem != null) && (downloadItem.isVisible()))
      {
        downloadItem.setVisible(false);
        changed = true;
      }
      if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible()))
      {
        cancelDownloadItem.setVisible(false);
        changed = true;
      }
      if ((deleteItem != null) && (deleteItem.isVisible())) {
        deleteItem.setVisible(false);
        changed = true;
      }
    }
    if (changed) {
      invalidateOptionsMenu();
    }
  }
  
  final void setCurrentTimeText(String text) {
    if (currentTimeText == null) {
      currentTimeText = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeText != null) {
      currentTimeText.setText(text);
    }
  }
  
  /**
   * Sets both the bar and the time text back to the start, "0:00".
   */
  final void resetProgress() {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }
  
  /**
   * Always looks the seek bar up again. When the service is prepared on the shown track, max,
   * position and times come from it, and the updater is posted if playing. Otherwise the cached
   * position of the shown item, or 0, is used. Nothing happens while the playback service is
   * unbound.
   */
  final void updateSeekBar() {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((seekBar != null) && (audioService != null)) {
      boolean samePlaylist = (playlist != null) && (playlist.hasSameTracks(audioService.getPlaylist()));
      boolean sameTrack = (samePlaylist) && (audioService.getCurrentIndex() == trackIndex);
      if ((audioService.isPrepared()) && (sameTrack)) {
        seekBar.setMax(audioService.getDuration());
        
        int position = audioService.getPosition();
        if (position > 0) {
          seekBar.setProgress(position);
          setCurrentTimeText(TimeFormatter.formatMillis(position));
        } else {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
        int duration = audioService.getDuration();
        if (duration > 0) {
          setTotalTimeText(TimeFormatter.formatMillis(duration));
        } else {
          setTotalTimeText("0:00");
        }
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressRunnable, 1000L);
        }
      }
      else
      {
        AudioItem item = null;
        if (playlist != null) {
          item = playlist.getItem(trackIndex);
        }
        if ((audioCacheService != null) && (item != null))
        {
          int position = audioCacheService.getIntValue(item.getUri());
          if (position > 0)
          {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.formatMillis(position));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
      }
      // The seek listener and button state are reapplied on every call, whichever branch ran.
      seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
      // Pause shows only when the service is playing the shown track.
      boolean showPause = (audioService.isPlaying()) && (sameTrack);
      updatePlayPauseButtons(showPause);
    }
  }
  
  final void startProgressTimer() {
    if (progressTicker != null) {
      RepeatingTask ticker = progressTicker;
      // Schedule the ticker only once while it is not already running.
      if (!ticker.running) {
        ticker.handler.postDelayed(ticker.repeater, ticker.delayMillis);
        ticker.running = true;
      }
    }
  }
  
  final void stopProgressTimer() {
    // Forces the time text visible so a blink phase cannot leave it hidden; does nothing while
    // currentTimeText has not been looked up.
    if ((progressTicker != null) && (currentTimeText != null))
    {
      RepeatingTask ticker = progressTicker;
      ticker.handler.removeCallbacks(ticker.repeater);
      ticker.running = false;
      currentTimeText.setVisibility(View.VISIBLE);
    }
  }
  
  static void resetPlayPauseButtons(Podcast4520_Episode episode)
  {
    episode.updatePlayPauseButtons(false);
  }
  
  public void onBackPressed()
  {
    // Lets the ad helper see the back press before the screen closes.
    AdHelper.onBackPressed(this);
    finish();
  }
  
  /**
   * Ids 11 to 19 are the entries onCreateContextMenu adds. Download and delete go to the bound
   * cache service, or as an intent that starts it when unbound. The third download argument and
   * the AUTOPLAY extra both carry the play-after-download choice.
   */
  public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    boolean handled = true;
    switch (menuItem.getItemId()) {
    case 11: 
      if (audioCacheService != null) {
        audioCacheService.download(getCurrentUrl(), false, true);
      } else {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        intent.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", true);
        
        startService(intent);
      }
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4520");
      break;
    case 12: 
      if (audioCacheService != null) {
        audioCacheService.download(getCurrentUrl(), false, false);
      } else {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        intent.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
        
        startService(intent);
      }
      break;
    // Cancel needs the bound service; there is no intent fallback.
    case 13: 
      if (audioCacheService != null) {
        audioCacheService.cancelDownload(getCurrentUrl());
      }
      break;
    case 14: 
      playTrack(PlaybackMode.STREAM);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4520");
      break;
    case 15: 
      // Plays with the mode read from preferences in onStart.
      playTrack(playbackMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4520");
      break;
    case 16: 
      // Pause is sent only when the service is on the shown track.
      if (isCurrentTrackLoaded()) {
        pausePlayback();
      }
      break;
    case 17: 
      if (isServicePlayingPlaylist())
      {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.STOP").setPackage(getPackageName());
        
        startService(intent);
      }
      break;
    // Rewind seeks the service to 0 and clears the saved position of the playlist's current item.
    // It zeroes the bar only when the shown track is the loaded one.
    case 18: 
      if (isServicePlayingPlaylist()) {
        audioService.seekTo(0);
        if ((audioCacheService != null) && (playlist != null))
        {
          AudioItem currentItem = playlist.getCurrentItem();
          if (currentItem != null) {
            audioCacheService.setIntValue(currentItem.getUri(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackLoaded()))
        {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case 19: 
      if (audioCacheService != null) {
        audioCacheService.deleteItem(getCurrentUrl());
      } else {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DELETE").setPackage(getPackageName());
        
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        
        startService(intent);
      }
      break;
    default: 
      handled = super.onContextItemSelected(menuItem);
    }
    
    return handled;
  }
  
  /**
   * Wires the play and pause buttons and their container to click listeners and context menus. It
   * also resolves the action bar title and restores trackIndex from a saved bundle, which onStart
   * then shows.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.podcast_episode_podcast4520);
    Analytics.init(this);
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(playClickListener);
      
      registerForContextMenu(playButton);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(pauseClickListener);
      
      registerForContextMenu(pauseButton);
    }
    if (buttonsView == null) {
      buttonsView = findViewById(R.id.buttons);
    }
    if (buttonsView != null) {
      registerForContextMenu(buttonsView);
    }
    if (activityIndex == -1) {
      // Find this activity's position in the configured activity list.
      String[] activityClasses = getResources().getStringArray(R.array.activity_classes);
      String prefix = getPackageName() + ".";
      int index = -1;
      for (int i = 0; i < activityClasses.length; i++) {
        // An entry matches when the package name, a dot and the entry together equal this fixed
        // class name; the first match wins.
        if ("com.mivorio.dev86290.app252483.Podcast4520".equals(prefix + activityClasses[i])) {
          index = i;
          break;
        }
      }
      activityIndex = index;
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configureHomeButton(actionBar, true);
      if (activityIndex >= 0) {
        ActionBarHelper.setBarTitle(actionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
      } else {
        ActionBarHelper.setBarTitle(actionBar, getString(R.string.app_name));
      }
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(0x7f333333);
    }
    if (savedInstanceState != null) {
      trackIndex = savedInstanceState.getInt("Track");
      if ((playlist != null) && (trackIndex != -1)) {
        showTrack(trackIndex);
      }
    }
    // With a playlist but no restored track, the launching intent supplies both the playlist and
    // the track index.
    if ((playlist != null) && (trackIndex == -1)) {
      Intent intent = getIntent();
      if (intent != null)
      {
        int requestedIndex = intent.getIntExtra("TRACK_INDEX", -1);
        playlist = ((Playlist)intent.getParcelableExtra("PLAYLIST"));
        showTrack(requestedIndex);
      }
    }
    AdHelper.addAd(this, null);
    
    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
  }
  
  /**
   * Entries are added only when both the cache service and playlist are available. Remote uncached
   * items get download, cancel and stream entries, while local or cached ones get play. Pause and
   * stop follow the loaded track's state, rewind needs progress above 0, and delete needs a cached
   * file.
   */
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    if (menu != null) {
      menu.setHeaderTitle(R.string.audio_context_menu_title);
      if ((audioCacheService != null) && 
        (playlist != null)) {
        AudioItem item = playlist.getItem(trackIndex);
        boolean remoteUncached = (item != null) && (item.isRemote()) && (!audioCacheService.isCached(getCurrentUrl()));
        if (remoteUncached) {
          if (isDownloadable(getCurrentUrl())) {
            addMenuItemIfMissing(menu, 11, R.string.podcast_context_menu_download_and_play);
            addMenuItemIfMissing(menu, 12, R.string.podcast_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentUrl())) {
            addMenuItemIfMissing(menu, 13, R.string.podcast_context_menu_cancel_download);
          }
          String url = getCurrentUrl();
          
          CacheSource status = CacheSource.NONE;
          if (audioCacheService != null) {
            status = audioCacheService.getItemByKey(url);
          }
          // Streaming is offered unless the item is already streaming, downloading, downloaded,
          // playing or paused.
          boolean canStream = (audioCacheService != null) && 
            (status != CacheSource.STREAMING) && 
            (status != CacheSource.DOWNLOADING) && 
            (status != CacheSource.DOWNLOADED) && 
            (status != CacheSource.PLAYING) && 
            (status != CacheSource.PAUSED);
          if (canStream)
          {
            addMenuItemIfMissing(menu, 14, R.string.podcast_context_menu_stream);
          }
          if (isCurrentTrackLoaded()) {
            if (audioService.isPlaying()) {
              addMenuItemIfMissing(menu, 16, R.string.podcast_context_menu_pause);
            }
          }
          if ((isCurrentTrackLoaded()) && (
            (audioService.isPlaying()) || (audioService.isPaused()))) {
            addMenuItemIfMissing(menu, 17, R.string.podcast_context_menu_stop);
          }
        }
        else if (audioService != null) {
          if ((!isCurrentTrackLoaded()) || (!audioService.isPlaying())) {
            addMenuItemIfMissing(menu, 15, R.string.podcast_context_menu_play);
          }
          if (isCurrentTrackLoaded()) {
            if (audioService.isPlaying()) {
              addMenuItemIfMissing(menu, 16, R.string.podcast_context_menu_pause);
            }
          }
          if ((isCurrentTrackLoaded()) && (
            (audioService.isPlaying()) || (audioService.isPaused()))) {
            addMenuItemIfMissing(menu, 17, R.string.podcast_context_menu_stop);
          }
        }
        else if ((!isCurrentTrackLoaded()) || (!audioService.isPlaying())) {
          addMenuItemIfMissing(menu, 15, R.string.podcast_context_menu_play);
        }
        // Reads the field directly, so after onStop clears it, no rewind entry appears until the
        // bar is looked up again.
        if ((seekBar != null) && (seekBar.getProgress() > 0)) {
          addMenuItemIfMissing(menu, 18, R.string.podcast_context_menu_rewind);
        }
        if (audioCacheService.isCached(getCurrentUrl())) {
          addMenuItemIfMissing(menu, 19, R.string.podcast_context_menu_delete);
        }
      }
    }
  }
  
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case 0: 
      // Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice.
      dialog = AboutDialogs.createAboutDialog(this);
      break;
    default: 
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
  
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_episode_options_menu, menu);
    
    // Kept so updateDownloadMenuItems and updateGotoTrackItem can change visibility outside menu
    // creation.
    gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
    downloadItem = menu.findItem(R.id.download);
    cancelDownloadItem = menu.findItem(R.id.cancel_download);
    deleteItem = menu.findItem(R.id.delete);
    // The share entry is removed unless sharing is enabled.
    if (shareEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        
        shareProvider.setShareHistoryFileName("share_history.xml");
        
        String text = "";
        
        String listeningTo = getString(R.string.listening_to);
        
        String screenTitle = getTitle().toString();
        if (playlist != null) {
          AudioItem item = playlist.getItem(trackIndex);
          if (item != null) {
            text = listeningTo + " " + item.getTitle();
            
            String creator = item.getArtist();
            String album = item.getAlbum();
            String dateString = item.getDate();
            
            boolean haveCreator = (creator != null) && (creator.length() > 0);
            boolean haveAlbum = (album != null) && (album.length() > 0);
            boolean haveDate = (dateString != null) && (dateString.length() > 0);
            // For example, creator "A" and album "B" with no date give listeningTo + " Title (A,
            // B) " + the item URI.
            if ((haveCreator) || (haveAlbum) || (haveDate)) {
              text = text + " (";
              if (haveCreator) {
                text = text + creator;
                if (haveAlbum) {
                  text = text + ", " + album;
                }
                if (haveDate) {
                  Date parsedDate = DateParser.parse(dateString);
                  if (parsedDate != null) {
                    text = text + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              } else if (haveAlbum) {
                text = text + album;
                if (haveDate) {
                  Date parsedDate = DateParser.parse(dateString);
                  if (parsedDate != null) {
                    text = text + ", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                  }
                }
              }
              if (haveDate) {
                Date parsedDate = DateParser.parse(dateString);
                if (parsedDate != null) {
                  text = text + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                }
              }
              text = text + ")";
            }
            text = text + " ";
            text = text + item.getUri();
          }
        } else {
          // Without a playlist, the share text names only the screen title.
          text = listeningTo + " " + screenTitle;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        
        shareProvider.setShareIntent(intent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    
    ActionBarHelper.inflateMenu(inflater, menu);
    
    return super.onCreateOptionsMenu(menu);
  }
  protected void onDestroy() {
    super.onDestroy();
    // Drops the drawables held by frostingView when the screen is destroyed.
    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }
  
  protected void onNewIntent(Intent intent) {
    if (intent != null) {
      setIntent(intent);
      // A new playlist replaces the old one only if the intent carries one. The track is shown
      // only if TRACK_INDEX is given; otherwise the screen stays as it is.
      Playlist newPlaylist = (Playlist)intent.getParcelableExtra("PLAYLIST");
      if (newPlaylist != null) {
        playlist = newPlaylist;
      }
      int index = intent.getIntExtra("TRACK_INDEX", -1);
      if (index != -1) {
        showTrack(index);
      }
    }
  }
  
  /**
   * These actions mirror the context menu: stop and rewind act only when the service holds this
   * playlist. Download and delete fall back to intents when the cache service is unbound.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.preferences: 
      Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
      startActivity(preferencesIntent);
      break;
    case R.id.stop: 
      if (isServicePlayingPlaylist())
      {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.STOP").setPackage(getPackageName());
        
        startService(intent);
      }
      break;
    case R.id.download: 
      if (audioCacheService != null) {
        audioCacheService.download(getCurrentUrl(), false, false);
      } else {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        intent.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
        
        startService(intent);
      }
      break;
    case R.id.cancel_download: 
      if (audioCacheService != null) {
        audioCacheService.cancelDownload(getCurrentUrl());
      }
      break;
    case R.id.goto_current_track: 
      if (playlist != null) {
        // -1 means the playlist has no current track, which a toast reports.
        int index = playlist.getCurrentIndex();
        if (index == -1)
        {
          Toast.makeText(this, R.string.error_no_current_track, Toast.LENGTH_LONG).show();
        }
        else
        {
          showTrack(index);
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      break;
    case R.id.rewind: 
      if (isServicePlayingPlaylist()) {
        audioService.seekTo(0);
        if ((audioCacheService != null) && (playlist != null))
        {
          AudioItem currentItem = playlist.getCurrentItem();
          if (currentItem != null) {
            audioCacheService.setIntValue(currentItem.getUri(), 0);
          }
        }
        if ((getSeekBar() != null) && (isCurrentTrackLoaded()))
        {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
      }
      break;
    case R.id.delete: 
      if (audioCacheService != null) {
        audioCacheService.deleteItem(getCurrentUrl());
      } else {
        Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DELETE").setPackage(getPackageName());
        
        intent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        
        startService(intent);
      }
      break;
    default: 
      // The action bar helper gets first chance at unknown items before the superclass.
      handled = ((ActionBarHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item)));
    }
    
    return handled;
  }
  
  protected void onPause() {
    super.onPause();
    AdHelper.pause();
    AdHelper.hide();
  }
  
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 0) {
      AboutDialogs.updateAnalyticsNotice(dialog);
    }
  }
  
  /**
   * Visibility is recomputed each time the menu is shown. Goto-current-track needs the same tracks
   * in the service and a current index other than -1 and other than trackIndex: shown 2 and
   * current 5 makes it visible. Cancel also shows while QUEUED.
   */
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (gotoCurrentTrackItem != null) {
      if ((playlist != null) && (audioService != null)) {
        boolean samePlaylist = playlist.hasSameTracks(audioService.getPlaylist());
        int currentIndex = playlist.getCurrentIndex();
        gotoCurrentTrackItem.setVisible(samePlaylist && (currentIndex != -1) && (currentIndex != trackIndex));
      }
      else
      {
        gotoCurrentTrackItem.setVisible(false);
      }
    }
    if ((audioCacheService != null) && (playlist != null)) {
      String url = getCurrentUrl();
      AudioItem item = playlist.getItem(trackIndex);
      
      boolean remoteUncached = (item != null) && (item.isRemote()) && (!audioCacheService.isCached(url));
      if (downloadItem != null) {
        downloadItem.setVisible((remoteUncached) && (isDownloadable(url)));
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible((remoteUncached) && (isQueuedOrDownloading(url)));
      }
      if (deleteItem != null) {
        deleteItem.setVisible((item != null) && (audioCacheService.isCached(getCurrentUrl())));
      }
    }
    else
    {
      if (downloadItem != null) {
        downloadItem.setVisible(false);
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible(false);
      }
      if (deleteItem != null) {
        deleteItem.setVisible(false);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  protected void onResume() {
    super.onResume();
    
    AdHelper.resume(this);
  }
  
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }
  
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Read back in onCreate so the same track is shown after recreation.
    outState.putInt("Track", trackIndex);
  }
  
  /**
   * Loads the playlist from the intent if none is held and shows the remembered track or the
   * intent's TRACK_INDEX. It then binds both services and registers the three receivers, each only
   * if not already done, and syncs the seek bar.
   */
  protected void onStart() {
    super.onStart();
    
    AdHelper.start();
    if (playlist == null) {
      playlist = ((Playlist)getIntent().getParcelableExtra("PLAYLIST"));
    }
    
    if (playlist != null) {
      if (trackIndex != -1) {
        showTrack(trackIndex);
      } else {
        Intent intent = getIntent();
        if (intent != null) {
          int index = intent.getIntExtra("TRACK_INDEX", -1);
          if (index != -1) {
            showTrack(index);
          }
        }
      }
    }
    // Re-read on each start, so a change made in preferences applies on return.
    playbackMode = PodcastPreferences.getPlaybackMode(this);
    if ((!audioBound) && (!audioBindRequested))
    {
      audioBindRequested = true;
      Intent intent = new Intent("com.mivorio.dev86290.app252483.audio.action.START").setPackage(getPackageName());
      // Player type 2 is the same value that playback broadcasts must carry for this screen to
      // apply them.
      intent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
      
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    if ((!cacheBound) && (!cacheBindRequested))
    {
      cacheBindRequested = true;
      
      Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.START").setPackage(getPackageName());
      
      bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
    }
    // Each receiver is registered only while its field is null, and onStop clears the field after
    // unregistering, so a start never registers twice.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252483.broadcast.STATE_CHANGED");
      
      filter.addAction("com.mivorio.dev86290.app252483.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev86290.app252483.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev86290.app252483.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev86290.app252483.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      
      audioServiceReceiver = new Podcast4520_Episode$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (fileDownloaderReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADED");
      
      filter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.PROGRESS");
      filter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      
      fileDownloaderReceiver = new Podcast4520_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, filter);
      }
    }
    if (audioCacheReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED");
      
      filter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      
      audioCacheReceiver = new Podcast4520_Episode$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, filter);
      }
    }
    // Does nothing beyond finding the bar while the playback service is not yet bound.
    updateSeekBar();
    
    Analytics.startSession(this, "Podcast Episode");
  }
  
  protected void onStop() {
    super.onStop();
    // The same name the cache receiver's LOADED branch matches.
    String cacheFile = "Podcast4520" + "_cache.dat";
    // Saved directly when bound, otherwise through a SAVE_CACHE intent that starts the service.
    if (audioCacheService != null) {
      audioCacheService.saveCache(cacheFile);
    } else {
      Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.SAVE_CACHE").setPackage(getPackageName());
      intent.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", cacheFile);
      
      startService(intent);
    }
    // Unbinds if a bind was even requested, then clears the flags and reference so the next
    // onStart binds afresh.
    if (audioBound || audioBindRequested) {
      unbindService(audioConnection);
      audioBound = false;
      audioBindRequested = false;
      audioService = null;
    }
    if (cacheBound || cacheBindRequested) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBindRequested = false;
      audioCacheService = null;
    }
    if (audioServiceReceiver != null) {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (fileDownloaderReceiver != null) {
      unregisterReceiver(fileDownloaderReceiver);
      fileDownloaderReceiver = null;
    }
    if (audioCacheReceiver != null) {
      unregisterReceiver(audioCacheReceiver);
      audioCacheReceiver = null;
    }
    // Dropped so the lazy lookups after a restart find the views again.
    statusText = null;
    seekBar = null;
    
    AdHelper.stop();
    Analytics.endSession(this);
  }
  
  /**
   * STREAM until onStart reads the stored preference.
   */
  PlaybackMode playbackMode = PlaybackMode.STREAM;
}
