package com.mivorio.dev86290.app252483;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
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

/**
 * Screen for a single podcast episode. It binds to AudioService and AudioCacheService in onStart,
 * listens to three sets of broadcasts, and drops both bindings and all receivers in onStop. Any
 * service field may therefore be null at any moment, and every use checks it first.
 */
public class Podcast4520_Episode
  extends SherlockActivity
{
  private Podcast4520_Episode$AudioCacheServiceReceiver audioCacheReceiver;
  /**
   * Position of this screen in R.array.activity_classes. It stays -1 until onCreate finds it, and
   * a value below 0 makes the bar title fall back to the app name.
   */
  int activityIndex = -1;
  AudioService audioService;
  private ServiceConnection audioConnection = new EpisodePlayerConnection(this);
  /**
   * Set as soon as bindService is called, before the connection reports back, so onStart and
   * startPlaybackService do not bind a second time while one bind is pending.
   */
  private boolean audioBindRequested;
  boolean audioBound;
  private Podcast4520_Episode$AudioServiceReceiver audioServiceReceiver;
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
  private boolean cacheBindRequested;
  boolean cacheBound;
  private MenuItem deleteItem;
  private MenuItem cancelDownloadItem;
  private MenuItem downloadItem;
  ProgressBar downloadProgress;
  private Podcast4520_Episode$FileDownloaderReceiver fileDownloaderReceiver;
  private MenuItem gotoCurrentTrackItem;
  private ImageView frostingView;
  
  /**
   * Looks the seek bar up lazily. onStop clears the field, so the first call after a restart finds
   * the view again.
   */
  final SeekBar getSeekBar()
  {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    return seekBar;
  }
  
  final Handler handler = new Handler();
  private View buttonsView;
  private ImageButton pauseButton;
  private ImageButton playButton;
  private EpisodeControlClickListener pauseClickListener = new EpisodeControlClickListener(this);
  Playlist playlist;
  private EpisodePlayClickListener playClickListener = new EpisodePlayClickListener(this);
  private TextView statusText;
  SeekBar seekBar;
  /**
   * Returns the cache service's stored status for the URL. Falls back to the given status when the
   * cache service is unbound or holds only NONE for it.
   */
  final CacheSource statusOrDefault(String paramString, CacheSource paramTrackStatus)
  {
    CacheSource localTrackStatus = CacheSource.NONE;
    if (audioCacheService != null) {
      localTrackStatus = audioCacheService.getItemByKey(paramString);
    }
    if (localTrackStatus == CacheSource.NONE) {
      localTrackStatus = paramTrackStatus;
    }
    return localTrackStatus;
  }
  
  private boolean shareEnabled = false;
  TextView currentTimeText;
  boolean unusedFlag; // blink phase of currentTimeText, flipped by EpisodeBlinkRunnable
  private TextView totalTimeText;
  /**
   * Index into playlist of the episode on screen; -1 means none yet. showTrack only changes it for
   * an index the playlist can return an item for.
   */
  int trackIndex = -1;
  /**
   * Fills every view from the playlist item at the index and brings the controls in line with the
   * player. Does nothing when there is no playlist or no item at that index, so trackIndex keeps
   * its old value in that case.
   */
  private void showTrack(int paramInt)
  {
    if (playlist != null)
    {
      AudioItem localAudioItem = playlist.getItem(paramInt);
      if (localAudioItem != null)
      {
        trackIndex = paramInt;
        String str1 = localAudioItem.getTitle();
        String str2 = localAudioItem.getDescription();
        String str3 = "";
        String str4 = localAudioItem.getDate();
        String str5 = "";
        if ((str4 != null) && (str4.length() > 0))
        {
          // A date that parses is shown relative to now with one-minute resolution (60000 ms). A
          // date that does not parse is shown as the raw string, and an empty one hides the date
          // row.
          Date localDate1 = DateParser.parse(str4);
          Date localDate2 = new Date();
          if (localDate1 != null) {
            str5 = DateUtils.getRelativeTimeSpanString(localDate1.getTime(), localDate2.getTime(), 60000L, 262144).toString();
          } else {
            str5 = localAudioItem.getDate();
          }
        }
        TextView localTextView1 = (TextView)findViewById(R.id.title_text);
        if (localTextView1 != null) {
          localTextView1.setText(str1);
        }
        String str6 = null;
        TextView localTextView2 = (TextView)findViewById(R.id.track_text);
        if ((trackIndex != -1) && (playlist != null))
        {
          // trackIndex is zero-based and the label is one-based: index 2 in a 10-item playlist
          // reads "3 of 10".
          str6 = getString(R.string.x_of_y, new Object[] {Integer.valueOf(trackIndex + 1), Integer.valueOf(playlist.size()) });
          if (localTextView2 != null)
          {
            localTextView2.setText(str6);
            localTextView2.setVisibility(0);
          }
        }
        else if (localTextView2 != null)
        {
          localTextView2.setVisibility(8);
        }
        TextView localTextView3 = (TextView)findViewById(R.id.date_text);
        if ((str5 != null) && (str5.length() > 0))
        {
          if (localTextView3 != null)
          {
            localTextView3.setText(str5);
            localTextView3.setVisibility(0);
          }
        }
        else if (localTextView3 != null) {
          localTextView3.setVisibility(8);
        }
        TextView localTextView4 = (TextView)findViewById(R.id.description_text);
        if (localTextView4 != null) {
          // A null description shows the no_description string instead of leaving the previous
          // track's text in place.
          if (str2 != null) {
            localTextView4.setText(str2);
          } else {
            localTextView4.setText(getString(R.string.no_description));
          }
        }
        TextView localTextView5 = (TextView)findViewById(R.id.artist_heading);
        View localView = findViewById(R.id.artist_line);
        TextView localTextView6 = (TextView)findViewById(R.id.artist_text);
        if (str3.length() > 0)
        {
          if (localTextView5 != null) {
            localTextView5.setVisibility(0);
          }
          if (localView != null) {
            localView.setVisibility(0);
          }
          if (localTextView6 != null)
          {
            localTextView6.setText(str3);
            localTextView6.setVisibility(0);
          }
        }
        else
        {
          if (localTextView5 != null) {
            localTextView5.setVisibility(8);
          }
          if (localView != null) {
            localView.setVisibility(8);
          }
          if (localTextView6 != null) {
            localTextView6.setVisibility(8);
          }
        }
        refreshStatus(localAudioItem.getUri());
        
        // The item duration is in seconds while the seek bar works in milliseconds, so 90 s gives
        // a max of 90000. A duration of 0 or less leaves both the max and the total text
        // untouched.
        int i = localAudioItem.getDuration();
        if (i > 0)
        {
          setTotalTimeText(TimeFormatter.formatSeconds(i));
          if (getSeekBar() != null) {
            seekBar.setMax(i * 1000);
          }
        }
        restoreCachedProgress(localAudioItem.getUri());
        updateGotoTrackItem();
        
        updateDownloadMenuItems();
        // Same state handling as applyPlayerState. It is repeated here so a freshly shown track
        // matches the player without waiting for a broadcast.
        if (audioService != null)
        {
          updatePlayPauseButtons(audioService.isPlaying());
          PlaybackState localPlayerState = audioService.getPlaybackState();
          if (localPlayerState == PlaybackState.Playing)
          {
            updateSeekBar();
            stopProgressTimer();
            setStatus(statusOrDefault(getCurrentUrl(), CacheSource.PLAYING));
          }
          else if (localPlayerState == PlaybackState.Paused)
          {
            startProgressTimer();
            setStatus(CacheSource.PAUSED);
          }
          else if (localPlayerState == PlaybackState.Stopped)
          {
            resetProgress();
            stopProgressTimer();
            setStatus(statusOrDefault(getCurrentUrl(), CacheSource.STOPPED));
          }
          else if (localPlayerState == PlaybackState.Preparing)
          {
            stopProgressTimer();
            if (playlist != null)
            {
              AudioItem localAudioItem1 = playlist.getItem(trackIndex);
              // "Buffering" only shows for a remote item that is not already in the cache. If the
              // cache service is unbound, every remote item counts as uncached.
              if ((localAudioItem1 != null) && (localAudioItem1.isRemote()) && ((audioCacheService == null) || (!audioCacheService.isCached(localAudioItem1.getUri())))) {
                setStatusText(getString(R.string.buffering));
              }
            }
          }
        }
        Analytics.trackEvent("Podcast (" + ActionBarHelper.getActivityTitle(this, activityIndex) + ")", "Show Track", str1);
      }
    }
  }
  
  /**
   * Starts the service before binding so it keeps running after this screen unbinds in onStop.
   * Flag 1 is BIND_AUTO_CREATE. When already bound, the seek bar is refreshed at once instead.
   */
  private void startPlaybackService(Intent paramIntent)
  {
    startService(paramIntent);
    if (!audioBound)
    {
      audioBindRequested = true;
      bindService(paramIntent, audioConnection, 1);
    }
    else
    {
      updateSeekBar();
    }
  }
  
  private RepeatingTask progressTicker = new RepeatingTask(new EpisodeBlinkRunnable(this));
  Runnable progressRunnable = new EpisodeProgressUpdater(this);
  /**
   * Adds each context menu id at most once, so repeated calls for the same id leave a single
   * entry.
   */
  private static void addMenuItemIfMissing(ContextMenu paramContextMenu, int paramInt1, int paramInt2)
  {
    if (paramContextMenu.findItem(paramInt1) == null) {
      paramContextMenu.add(0, paramInt1, 0, paramInt2);
    }
  }
  
  /**
   * The static helpers below let the receiver classes call private methods such as showTrack,
   * setStatus and playTrack.
   */
  static void callShowTrack(Podcast4520_Episode paramEpisode, int paramInt)
  {
    paramEpisode.showTrack(paramInt);
  }
  
  /**
   * Shows the download bar while progress is below max and hides it once it reaches max: 40 of 100
   * stays visible, 100 of 100 is hidden. Both values go straight to the bar, so they must share
   * one unit.
   */
  static void updateDownloadProgress(Podcast4520_Episode paramEpisode, int paramInt1, int paramInt2)
  {
    if (paramEpisode.downloadProgress == null) {
      paramEpisode.downloadProgress = ((ProgressBar)paramEpisode.findViewById(R.id.download_progress));
    }
    if (paramEpisode.downloadProgress != null)
    {
      paramEpisode.downloadProgress.setMax(paramInt2);
      paramEpisode.downloadProgress.setProgress(paramInt1);
      paramEpisode.downloadProgress.setVisibility(paramInt1 < paramInt2 ? 0 : 8);
    }
  }
  
  static void callStartPlaybackService(Podcast4520_Episode paramEpisode, Intent paramIntent)
  {
    paramEpisode.startPlaybackService(paramIntent);
  }
  
  /**
   * Maps a player state onto the controls. Playing refreshes the seek bar and stops the ticker,
   * Paused runs the ticker, Stopped also rewinds the bar to 0:00, and Preparing stops the ticker
   * and may show buffering. Any other state only toggles the play and pause buttons.
   */
  static void applyPlayerState(Podcast4520_Episode paramEpisode, PlaybackState paramPlayerState)
  {
    paramEpisode.updatePlayPauseButtons(paramPlayerState == PlaybackState.Playing);
    if (paramPlayerState == PlaybackState.Playing)
    {
      paramEpisode.updateSeekBar();
      paramEpisode.stopProgressTimer();
      paramEpisode.setStatus(paramEpisode.statusOrDefault(paramEpisode.getCurrentUrl(), CacheSource.PLAYING));
    }
    else if (paramPlayerState == PlaybackState.Paused)
    {
      paramEpisode.startProgressTimer();
      paramEpisode.setStatus(CacheSource.PAUSED);
    }
    else if (paramPlayerState == PlaybackState.Stopped)
    {
      paramEpisode.resetProgress();
      paramEpisode.stopProgressTimer();
      paramEpisode.setStatus(paramEpisode.statusOrDefault(paramEpisode.getCurrentUrl(), CacheSource.STOPPED));
    }
    else if (paramPlayerState == PlaybackState.Preparing)
    {
      paramEpisode.stopProgressTimer();
      if (paramEpisode.playlist != null)
      {
        AudioItem localAudioItem = paramEpisode.playlist.getItem(paramEpisode.trackIndex);
        if ((localAudioItem != null) && (localAudioItem.isRemote()) && ((paramEpisode.audioCacheService == null) || (!paramEpisode.audioCacheService.isCached(localAudioItem.getUri())))) {
          paramEpisode.setStatusText(paramEpisode.getString(R.string.buffering));
        }
      }
    }
  }
  
  static void callSetStatus(Podcast4520_Episode paramEpisode, CacheSource paramTrackStatus)
  {
    paramEpisode.setStatus(paramTrackStatus);
  }
  
  static void callPlayTrack(Podcast4520_Episode paramEpisode, PlaybackMode paramPlaybackMode)
  {
    paramEpisode.playTrack(paramPlaybackMode);
  }
  
  /**
   * Stores the status for the URL in the cache, together with the service's playback position when
   * one is known. With no audio service the position is -1, and only the status is stored. Nothing
   * is stored without a URL, a bound cache service and a playlist.
   */
  static void saveTrackStatus(Podcast4520_Episode paramEpisode, String paramString, CacheSource paramTrackStatus)
  {
    if ((paramString != null) && (paramEpisode.audioCacheService != null) && (paramEpisode.playlist != null))
    {
      int i = -1;
      if (paramEpisode.audioService != null) {
        i = paramEpisode.audioService.getPosition();
      }
      if (i != -1) {
        paramEpisode.audioCacheService.putItem(paramString, i, paramTrackStatus);
      } else {
        paramEpisode.audioCacheService.putItem(paramString, paramTrackStatus);
      }
    }
  }
  
  /**
   * STOPPED and READY blank the status line; every other status shows its own display text.
   */
  private void setStatus(CacheSource paramTrackStatus)
  {
    if (statusText == null) {
      statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (statusText != null) {
      if ((paramTrackStatus == CacheSource.STOPPED) || (paramTrackStatus == CacheSource.READY)) {
        statusText.setText("");
      } else {
        statusText.setText(paramTrackStatus.getDisplayText(this));
      }
    }
  }
  
  /**
   * Starts the displayed track. Local files and assets always play at once. Remote items need the
   * cache service: a cached copy plays, an uncached one streams in STREAM mode, and otherwise a
   * download starts if isDownloadable allows it. Items marked unavailable and indexes outside the
   * playlist do nothing.
   */
  private void playTrack(PlaybackMode paramPlaybackMode)
  {
    if ((playlist != null) && (playlist.isValidIndex(trackIndex)))
    {
      if (audioService != null)
      {
        // The service takes this playlist and is reset before the PLAY intent, so TRACK_INDEX
        // refers to a position in this list.
        audioService.setPlaylist(playlist);
        audioService.reset();
        audioService.setActive(true);
      }
      AudioItem localAudioItem = playlist.getItem(trackIndex);
      if (localAudioItem != null)
      {
        if ((localAudioItem.isLocalFile()) || (localAudioItem.isAsset()))
        {
          Intent localIntent3 = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(getPackageName());
          localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", trackIndex);
          // Player type 2 is the same value AudioServiceReceiver requires before it applies a
          // state broadcast to this screen.
          localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
          // The seek bar position in milliseconds becomes the start point and is also stored as
          // the item's resume position.
          int i1 = getSeekProgress();
          localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.SEEK_TO", i1);
          
          if (audioCacheService != null) {
            audioCacheService.setIntValue(localAudioItem.getUri(), i1);
          }
          setStatus(CacheSource.PLAYING);
          startPlaybackService(localIntent3);
        }
        else if (!localAudioItem.isUnavailable())
        {
          if (localAudioItem.isRemote()) {
            if (audioCacheService != null) {
              if (audioCacheService.isCached(localAudioItem.getUri()))
              {
                Intent localIntent1 = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(getPackageName());
                localIntent1.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", trackIndex);
                localIntent1.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
                int m = getSeekProgress();
                localIntent1.putExtra("com.mivorio.dev86290.app252483.extra.SEEK_TO", m);
                
                audioCacheService.setIntValue(localAudioItem.getUri(), m);
                // The item is cached, but if the service is still streaming this same file, the
                // status stays STREAMING.
                if ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())) && (audioService.isStreaming())) {
                  setStatus(CacheSource.STREAMING);
                } else {
                  setStatus(CacheSource.PLAYING);
                }
                startPlaybackService(localIntent1);
              }
              else if (paramPlaybackMode == PlaybackMode.STREAM)
              {
                Intent localIntent2 = new Intent("com.mivorio.dev86290.app252483.audio.action.PLAY").setPackage(getPackageName());
                localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.TRACK_INDEX", trackIndex);
                localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
                int k = getSeekProgress();
                localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.SEEK_TO", k);
                
                audioCacheService.setIntValue(localAudioItem.getUri(), k);
                // Mirror case: if the service already plays this file from a local copy, show
                // PLAYING rather than STREAMING.
                if ((audioService != null) && (isCurrentFile(audioService.getCurrentItem().getUri())) && (audioService.isPlayingLocal())) {
                  setStatus(CacheSource.PLAYING);
                } else {
                  setStatus(CacheSource.STREAMING);
                }
                startPlaybackService(localIntent2);
              }
              else if (isDownloadable(localAudioItem.getUri()))
              {
                String str = localAudioItem.getUri();
                if ((str != null) && (str.length() > 0)) {
                  // The download needs external storage. Without it only a toast appears and no
                  // download starts.
                  if (StorageHelper.isStorageMounted())
                  {
                    audioCacheService.setIntValue(localAudioItem.getUri(), getSeekProgress());
                    if (!audioCacheService.download(str, false, true)) {
                      Toast.makeText(this, "Error: unable start download.", 1).show();
                    }
                  }
                  else
                  {
                    Toast.makeText(this, "Error: external storage not available (no SD card).", 1).show();
                  }
                }
              }
            } else {
              Toast.makeText(this, "Error: unable to access cache.", 1).show();
            }
          }
        }
      }
    }
  }
  
  /**
   * Shows exactly one of play and pause. While playing, a click on the whole buttons area pauses;
   * otherwise it plays.
   */
  private void updatePlayPauseButtons(boolean paramBoolean)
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
      View.OnClickListener localOnClickListener = paramBoolean ? pauseClickListener : playClickListener;
      
      buttonsView.setOnClickListener(localOnClickListener);
    }
    if (playButton != null) {
      playButton.setVisibility(paramBoolean ? 8 : 0);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(paramBoolean ? 0 : 8);
    }
  }
  
  /**
   * False when the cache service is unbound or the item is queued, downloading, downloaded or
   * playing. Any other status, NONE included, allows a download.
   */
  private boolean isDownloadable(String paramString)
  {
    boolean bool = false;
    if (audioCacheService != null)
    {
      CacheSource localTrackStatus = audioCacheService.getItemByKey(paramString);
      if ((localTrackStatus != CacheSource.QUEUED) && (localTrackStatus != CacheSource.DOWNLOADING) && (localTrackStatus != CacheSource.DOWNLOADED) && (localTrackStatus != CacheSource.PLAYING)) {
        bool = true;
      }
    }
    return bool;
  }
  
  /**
   * True when the service holds the same playlist as this screen, whatever track it is on.
   */
  private boolean isServicePlayingPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.hasSameTracks(audioService.getPlaylist()));
  }
  
  /**
   * Decides the cancel entry; false when the cache service is unbound.
   */
  private boolean isQueuedOrDownloading(String paramString)
  {
    boolean bool = false;
    if (audioCacheService != null)
    {
      CacheSource localTrackStatus = audioCacheService.getItemByKey(paramString);
      if ((localTrackStatus == CacheSource.QUEUED) || (localTrackStatus == CacheSource.DOWNLOADING)) {
        bool = true;
      }
    }
    return bool;
  }
  
  static void hideDownloadProgress(Podcast4520_Episode paramEpisode)
  {
    if (paramEpisode.downloadProgress == null) {
      paramEpisode.downloadProgress = ((ProgressBar)paramEpisode.findViewById(R.id.download_progress));
    }
    if (paramEpisode.downloadProgress != null) {
      paramEpisode.downloadProgress.setVisibility(8);
    }
  }
  
  /**
   * Stricter than isServicePlayingPlaylist: the service must also be on the track shown here.
   */
  private boolean isCurrentTrackLoaded()
  {
    return (audioService != null) && (playlist != null) && (playlist.hasSameTracks(audioService.getPlaylist())) && (audioService.getCurrentIndex() == trackIndex);
  }
  
  /**
   * Null or empty strings never match, so broadcasts without a file are ignored.
   */
  final boolean isCurrentFile(String paramString)
  {
    return (paramString != null) && (paramString.length() > 0) && (paramString.equals(getCurrentUrl()));
  }
  
  /**
   * Pauses only when the service is on this playlist and this track. PAUSED is written to the
   * cache before the PAUSE intent goes out.
   */
  final void pausePlayback()
  {
    if ((audioService != null) && (playlist != null))
    {
      boolean bool = (playlist.hasSameTracks(audioService.getPlaylist())) && (audioService.getCurrentIndex() == trackIndex);
      if (bool)
      {
        if (audioCacheService != null) {
          audioCacheService.putItem(getCurrentUrl(), CacheSource.PAUSED);
        }
        Intent localIntent = new Intent("com.mivorio.dev86290.app252483.audio.action.PAUSE").setPackage(getPackageName());
        startService(localIntent);
      }
    }
  }
  
  final void setStatusText(String paramString)
  {
    if (statusText == null) {
      statusText = ((TextView)findViewById(R.id.status_text));
    }
    if (statusText != null) {
      statusText.setText(paramString);
    }
  }
  
  private int getSeekProgress()
  {
    int i = 0;
    if (getSeekBar() != null) {
      i = seekBar.getProgress();
    }
    return i;
  }
  
  final void refreshStatus(String paramString) {
    if (audioCacheService != null) {
      setStatus(audioCacheService.getItemByKey(paramString));
    }
  }
  
  /**
   * Returns "" when there is no playlist or no item at the track index.
   */
  final String getCurrentUrl() {
    String str = "";
    if ((playlist != null) && (playlist.isValidIndex(trackIndex))) {
      str = playlist.getItem(trackIndex).getUri();
    }
    return str;
  }
  
  /**
   * Only a stored position above 0 is applied; 0 or less leaves the seek bar as it is.
   */
  final void restoreCachedProgress(String paramString)
  {
    if (audioCacheService != null)
    {
      int i = audioCacheService.getIntValue(paramString);
      if (i > 0) {
        if (getSeekBar() != null)
        {
          seekBar.setProgress(i);
          setCurrentTimeText(TimeFormatter.formatMillis(i));
        }
      }
    }
  }
  
  /**
   * The go-to-current-track entry is visible when the service is on this playlist but the
   * playlist's current index is a different track from the one shown. The menu is rebuilt only
   * when that visibility actually changes.
   */
  final void updateGotoTrackItem() {
    boolean bool1 = false;
    if (gotoCurrentTrackItem != null) {
      bool1 = gotoCurrentTrackItem.isVisible();
      boolean bool2 = false;
      if ((audioService != null) && (trackIndex != -1))
      {
        bool2 = isServicePlayingPlaylist();
        if (bool2)
        {
          boolean bool3 = (playlist != null) && (playlist.getCurrentIndex() == trackIndex);
          bool2 = !bool3;
        }
      }
      if (bool1 != bool2) {
        gotoCurrentTrackItem.setVisible(bool2);
        invalidateOptionsMenu();
      }
    }
  }
  
  private void setTotalTimeText(String paramString)
  {
    if (totalTimeText == null) {
      totalTimeText = ((TextView)findViewById(R.id.time_total));
    }
    if (totalTimeText != null) {
      totalTimeText.setText(paramString);
    }
  }
  
  /**
   * Download and cancel are only considered for a remote item not yet in the cache, delete for a
   * cached one.
   * Without a bound cache service or a playlist, all three are hidden. invalidateOptionsMenu runs
   * only if at least one entry changed.
   */
  final void updateDownloadMenuItems() {
    boolean bool = false;
    if ((audioCacheService != null) && (playlist != null)) {
      String str = getCurrentUrl();
      AudioItem localAudioItem = playlist.getItem(trackIndex);
      
      boolean bool1 = (localAudioItem != null) && (localAudioItem.isRemote()) && (!audioCacheService.isCached(str));
      if (downloadItem != null)
      {
        boolean bool2 = (bool1) && (isDownloadable(str));
        if (downloadItem.isVisible() != bool2)
        {
          downloadItem.setVisible(bool2);
          bool = true;
        }
      }
      if (cancelDownloadItem != null)
      {
        boolean bool3 = (bool1) && (audioCacheService != null) && 
          (audioCacheService.getItemByKey(str) == CacheSource.DOWNLOADING);
        if (cancelDownloadItem.isVisible() != bool3)
        {
          cancelDownloadItem.setVisible(bool3);
          bool = true;
        }
      }
      if (deleteItem != null)
      {
        boolean bool4 = (localAudioItem != null) && (audioCacheService.isCached(getCurrentUrl()));
        if (deleteItem.isVisible() != bool4)
        {
          deleteItem.setVisible(bool4);
          bool = true;
        }
      }
    }
    else
    {
      if ((downloadItem != null) && (downloadItem.isVisible()))
      {
        downloadItem.setVisible(false);
        bool = true;
      }
      if ((cancelDownloadItem != null) && (cancelDownloadItem.isVisible()))
      {
        cancelDownloadItem.setVisible(false);
        bool = true;
      }
      if ((deleteItem != null) && (deleteItem.isVisible())) {
        deleteItem.setVisible(false);
        bool = true;
      }
    }
    if (bool) {
      invalidateOptionsMenu();
    }
  }
  
  final void setCurrentTimeText(String paramString) {
    if (currentTimeText == null) {
      currentTimeText = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeText != null) {
      currentTimeText.setText(paramString);
    }
  }
  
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
   * Unlike getSeekBar, this always looks the view up again. When the service has this exact track
   * prepared, max, position and total come from the service in milliseconds; otherwise the item's
   * stored position is shown. While playing, progressRunnable is posted to run after 1000 ms.
   */
  final void updateSeekBar() {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if ((seekBar != null) && (audioService != null)) {
      boolean bool1 = (playlist != null) && (playlist.hasSameTracks(audioService.getPlaylist()));
      boolean bool2 = (bool1) && (audioService.getCurrentIndex() == trackIndex);
      if ((audioService.isPrepared()) && (bool2)) {
        seekBar.setMax(audioService.getDuration());
        
        int k = audioService.getPosition();
        if (k > 0) {
          seekBar.setProgress(k);
          setCurrentTimeText(TimeFormatter.formatMillis(k));
        } else {
          seekBar.setProgress(0);
          setCurrentTimeText("0:00");
        }
        int m = audioService.getDuration();
        if (m > 0) {
          setTotalTimeText(TimeFormatter.formatMillis(m));
        } else {
          setTotalTimeText("0:00");
        }
        if (audioService.isPlaying()) {
          seekBar.postDelayed(progressRunnable, 1000L);
        }
      }
      else
      {
        AudioItem localAudioItem = null;
        if (playlist != null) {
          localAudioItem = playlist.getItem(trackIndex);
        }
        if ((audioCacheService != null) && (localAudioItem != null))
        {
          int i = audioCacheService.getIntValue(localAudioItem.getUri());
          if (i > 0)
          {
            seekBar.setProgress(i);
            setCurrentTimeText(TimeFormatter.formatMillis(i));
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
      // A new listener is attached on every call.
      seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
      // Pause shows only while the service plays this exact track; playback of another track
      // leaves play visible.
      boolean bool3 = (audioService.isPlaying()) && (bool2);
      updatePlayPauseButtons(bool3);
    }
  }
  
  /**
   * Starts the ticker that applyPlayerState runs while paused.
   */
  final void startProgressTimer() {
    if (progressTicker != null) {
      RepeatingTask localProgressTicker = progressTicker;
      // Schedule the ticker only once while it is not already running.
      if (!localProgressTicker.running) {
        localProgressTicker.handler.postDelayed(localProgressTicker.repeater, localProgressTicker.delayMillis);
        localProgressTicker.running = true;
      }
    }
  }
  
  /**
   * Does nothing until currentTimeText has been looked up. After stopping, the time text is left
   * visible.
   */
  final void stopProgressTimer() {
    if ((progressTicker != null) && (currentTimeText != null))
    {
      RepeatingTask localProgressTicker = progressTicker;
      localProgressTicker.handler.removeCallbacks(localProgressTicker.repeater);
      localProgressTicker.running = false;
      currentTimeText.setVisibility(0);
    }
  }
  
  static void resetPlayPauseButtons(Podcast4520_Episode paramEpisode)
  {
    paramEpisode.updatePlayPauseButtons(false);
  }
  
  public void onBackPressed()
  {
    AdHelper.onBackPressed(this);
    finish();
  }
  
  /**
   * Ids 11 to 19 are the ones added in onCreateContextMenu. Without a bound cache service,
   * download and delete are sent to the cache service as intents instead, and cancel does nothing.
   */
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem) {
    boolean bool = true;
    switch (paramMenuItem.getItemId()) {
    case 11: 
      if (audioCacheService != null) {
        // Same as case 12 except that the third argument and the intent's AUTOPLAY are true.
        audioCacheService.download(getCurrentUrl(), false, true);
      } else {
        Intent localIntent3 = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        
        localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", true);
        
        startService(localIntent3);
      }
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4520");
      break;
    case 12: 
      if (audioCacheService != null) {
        audioCacheService.download(getCurrentUrl(), false, false);
      } else {
        Intent localIntent2 = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        
        localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
        
        startService(localIntent2);
      }
      break;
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
      // Uses the playback mode read from preferences in onStart.
      playTrack(playbackMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast4520");
      break;
    case 16: 
      if (isCurrentTrackLoaded()) {
        pausePlayback();
      }
      break;
    case 17: 
      if (isServicePlayingPlaylist())
      {
        Intent localIntent1 = new Intent("com.mivorio.dev86290.app252483.audio.action.STOP").setPackage(getPackageName());
        
        startService(localIntent1);
      }
      break;
    case 18: 
      if (isServicePlayingPlaylist()) {
        // Rewinds the service and clears the stored position of the playlist's current item. The
        // bar moves back only if the displayed track is the one loaded.
        audioService.seekTo(0);
        if ((audioCacheService != null) && (playlist != null))
        {
          AudioItem localAudioItem1 = playlist.getCurrentItem();
          if (localAudioItem1 != null) {
            audioCacheService.setIntValue(localAudioItem1.getUri(), 0);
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
        Intent localIntent4 = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DELETE").setPackage(getPackageName());
        
        localIntent4.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        
        startService(localIntent4);
      }
      break;
    default: 
      bool = super.onContextItemSelected(paramMenuItem);
    }
    
    return bool;
  }
  
  /**
   * Long-pressing play, pause or the buttons area opens the menu built in onCreateContextMenu.
   */
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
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
      String[] arrayOfString = getResources().getStringArray(R.array.activity_classes);
      // With an entry "Podcast4520", package name plus "." plus the entry equals the fixed class
      // name and sets the index. No match leaves -1.
      String str = getPackageName() + ".";
      int j = -1;
      for (int k = 0; k < arrayOfString.length; k++) {
        if ("com.mivorio.dev86290.app252483.Podcast4520".equals(str + arrayOfString[k])) {
          j = k;
          break;
        }
      }
      activityIndex = j;
    }
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null) {
      ActionBarHelper.configureHomeButton(localActionBar, true);
      if (activityIndex >= 0) {
        ActionBarHelper.setBarTitle(localActionBar, ActionBarHelper.getActivityTitle(this, activityIndex));
      } else {
        ActionBarHelper.setBarTitle(localActionBar, getString(R.string.app_name));
      }
    }
    View localView1 = findViewById(R.id.background_frosting);
    if (localView1 != null) {
      localView1.setBackgroundColor(2134061875);
    }
    if (paramBundle != null) {
      trackIndex = paramBundle.getInt("Track");
      if ((playlist != null) && (trackIndex != -1)) {
        showTrack(trackIndex);
      }
    }
    if ((playlist != null) && (trackIndex == -1)) {
      Intent localIntent = getIntent();
      if (localIntent != null)
      {
        int i = localIntent.getIntExtra("TRACK_INDEX", -1);
        playlist = ((Playlist)localIntent.getParcelableExtra("PLAYLIST"));
        showTrack(i);
      }
    }
    AdHelper.addAd(this, null);
    
    // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
    setVolumeControlStream(3);
  }
  
  /**
   * Nothing is added without a bound cache service and a playlist. For an uncached remote item,
   * the download, cancel and stream entries depend on its status; for any other item a play entry
   * is offered instead.
   */
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo) {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    if (paramContextMenu != null) {
      paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      if ((audioCacheService != null) && 
        (playlist != null)) {
        AudioItem localAudioItem = playlist.getItem(trackIndex);
        boolean bool = (localAudioItem != null) && (localAudioItem.isRemote()) && (!audioCacheService.isCached(getCurrentUrl()));
        if (bool) {
          if (isDownloadable(getCurrentUrl())) {
            addMenuItemIfMissing(paramContextMenu, 11, R.string.podcast_context_menu_download_and_play);
            addMenuItemIfMissing(paramContextMenu, 12, R.string.podcast_context_menu_download);
          }
          if (isQueuedOrDownloading(getCurrentUrl())) {
            addMenuItemIfMissing(paramContextMenu, 13, R.string.podcast_context_menu_cancel_download);
          }
          String str = getCurrentUrl();
          
          CacheSource localTrackStatus = CacheSource.NONE;
          if (audioCacheService != null) {
            localTrackStatus = audioCacheService.getItemByKey(str);
          }
          // Stream is offered only when the item is not already streaming, downloading,
          // downloaded, playing or paused.
          boolean bool2 = (audioCacheService != null) && 
            (localTrackStatus != CacheSource.STREAMING) && 
            (localTrackStatus != CacheSource.DOWNLOADING) && 
            (localTrackStatus != CacheSource.DOWNLOADED) && 
            (localTrackStatus != CacheSource.PLAYING) && 
            (localTrackStatus != CacheSource.PAUSED);
          if (bool2)
          {
            addMenuItemIfMissing(paramContextMenu, 14, R.string.podcast_context_menu_stream);
          }
          if (isCurrentTrackLoaded()) {
            if (audioService.isPlaying()) {
              addMenuItemIfMissing(paramContextMenu, 16, R.string.podcast_context_menu_pause);
            }
          }
          if ((isCurrentTrackLoaded()) && (
            (audioService.isPlaying()) || (audioService.isPaused()))) {
            addMenuItemIfMissing(paramContextMenu, 17, R.string.podcast_context_menu_stop);
          }
        }
        else if (audioService != null) {
          if ((!isCurrentTrackLoaded()) || (!audioService.isPlaying())) {
            addMenuItemIfMissing(paramContextMenu, 15, R.string.podcast_context_menu_play);
          }
          if (isCurrentTrackLoaded()) {
            if (audioService.isPlaying()) {
              addMenuItemIfMissing(paramContextMenu, 16, R.string.podcast_context_menu_pause);
            }
          }
          if ((isCurrentTrackLoaded()) && (
            (audioService.isPlaying()) || (audioService.isPaused()))) {
            addMenuItemIfMissing(paramContextMenu, 17, R.string.podcast_context_menu_stop);
          }
        }
        else if ((!isCurrentTrackLoaded()) || (!audioService.isPlaying())) {
          addMenuItemIfMissing(paramContextMenu, 15, R.string.podcast_context_menu_play);
        }
        // Rewind appears only when the bar shows a position above 0.
        if ((seekBar != null) && (seekBar.getProgress() > 0)) {
          addMenuItemIfMissing(paramContextMenu, 18, R.string.podcast_context_menu_rewind);
        }
        if (audioCacheService.isCached(getCurrentUrl())) {
          addMenuItemIfMissing(paramContextMenu, 19, R.string.podcast_context_menu_delete);
        }
      }
    }
  }
  
  /**
   * Dialog id 0 is the about dialog; onPrepareDialog refreshes its analytics notice each time it
   * is shown.
   */
  protected Dialog onCreateDialog(int paramInt) {
    Dialog localDialog = null;
    switch (paramInt) {
    case 0: 
      localDialog = AboutDialogs.createAboutDialog(this);
      break;
    default: 
      localDialog = super.onCreateDialog(paramInt);
    }
    return localDialog;
  }
  
  /**
   * Keeps references to the go-to, download, cancel and delete items so the update methods can
   * change their visibility later.
   */
  public boolean onCreateOptionsMenu(Menu paramMenu) {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.podcast_episode_options_menu, paramMenu);
    
    gotoCurrentTrackItem = paramMenu.findItem(R.id.goto_current_track);
    downloadItem = paramMenu.findItem(R.id.download);
    cancelDownloadItem = paramMenu.findItem(R.id.cancel_download);
    deleteItem = paramMenu.findItem(R.id.delete);
    // Sharing sends a plain-text SEND intent; with no playlist, the text uses the screen title.
    if (shareEnabled) {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null) {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem.getActionProvider();
        
        localShareActionProvider.setShareHistoryFileName("share_history.xml");
        
        String str1 = "";
        
        String str2 = getString(R.string.listening_to);
        
        String str3 = getTitle().toString();
        if (playlist != null) {
          AudioItem localAudioItem = playlist.getItem(trackIndex);
          if (localAudioItem != null) {
            str1 = str2 + " " + localAudioItem.getTitle();
            
            String str4 = localAudioItem.getArtist();
            String str5 = localAudioItem.getAlbum();
            String str6 = localAudioItem.getDate();
            
            boolean bool1 = (str4 != null) && (str4.length() > 0);
            boolean bool2 = (str5 != null) && (str5.length() > 0);
            boolean bool3 = (str6 != null) && (str6.length() > 0);
            if ((bool1) || (bool2) || (bool3)) {
              str1 = str1 + " (";
              if (bool1) {
                str1 = str1 + str4;
                if (bool2) {
                  str1 = str1 + ", " + str5;
                }
                if (bool3) {
                  Date localDate2 = DateParser.parse(str6);
                  if (localDate2 != null) {
                    str1 = str1 + ", " + DateUtils.formatDateTime(this, localDate2.getTime(), 524304);
                  }
                }
              } else if (bool2) {
                str1 = str1 + str5;
                if (bool3) {
                  Date localDate1 = DateParser.parse(str6);
                  if (localDate1 != null) {
                    str1 = str1 + ", " + DateUtils.formatDateTime(this, localDate1.getTime(), 524304);
                  }
                }
              }
              if (bool3) {
                Date localDate = DateParser.parse(str6);
                if (localDate != null) {
                  str1 = str1 + DateUtils.formatDateTime(this, localDate.getTime(), 524304);
                }
              }
              str1 = str1 + ")";
            }
            str1 = str1 + " ";
            str1 = str1 + localAudioItem.getUri();
          }
        } else {
          str1 = str2 + " " + str3;
        }
        Intent localIntent = new Intent("android.intent.action.SEND");
        localIntent.setType("text/plain");
        localIntent.putExtra("android.intent.extra.TEXT", str1);
        
        localShareActionProvider.setShareIntent(localIntent);
      }
    } else {
      paramMenu.removeItem(R.id.share);
    }
    
    // Common app menu entries are added after this screen's own items.
    ActionBarHelper.inflateMenu(localMenuInflater, paramMenu);
    
    return super.onCreateOptionsMenu(paramMenu);
  }
  protected void onDestroy() {
    super.onDestroy();
    if (frostingView != null) {
      frostingView.setImageDrawable(null);
      frostingView.setBackgroundDrawable(null);
      frostingView = null;
    }
  }
  
  /**
   * Replaces the playlist only when the new intent carries one, and switches tracks only when it
   * carries an index other than -1.
   */
  protected void onNewIntent(Intent paramIntent) {
    if (paramIntent != null) {
      setIntent(paramIntent);
      Playlist localPlaylist = (Playlist)paramIntent.getParcelableExtra("PLAYLIST");
      if (localPlaylist != null) {
        playlist = localPlaylist;
      }
      int i = paramIntent.getIntExtra("TRACK_INDEX", -1);
      if (i != -1) {
        showTrack(i);
      }
    }
  }
  
  public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
    boolean bool = true;
    switch (paramMenuItem.getItemId()) {
    case R.id.preferences: 
      Intent localIntent5 = new Intent(this, PodcastPreferences.class);
      startActivity(localIntent5);
      break;
    case R.id.stop: 
      if (isServicePlayingPlaylist())
      {
        Intent localIntent4 = new Intent("com.mivorio.dev86290.app252483.audio.action.STOP").setPackage(getPackageName());
        
        startService(localIntent4);
      }
      break;
    case R.id.download: 
      if (audioCacheService != null) {
        audioCacheService.download(getCurrentUrl(), false, false);
      } else {
        Intent localIntent3 = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
        
        localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        localIntent3.putExtra("com.mivorio.dev86290.app252483.extra.AUTOPLAY", false);
        
        startService(localIntent3);
      }
      break;
    case R.id.cancel_download: 
      if (audioCacheService != null) {
        audioCacheService.cancelDownload(getCurrentUrl());
      }
      break;
    // The playlist's current index is -1 when nothing is current; a toast then appears instead of
    // a track change.
    case R.id.goto_current_track: 
      if (playlist != null) {
        int i = playlist.getCurrentIndex();
        if (i == -1)
        {
          Toast.makeText(this, R.string.error_no_current_track, 1).show();
        }
        else
        {
          showTrack(i);
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
      break;
    case R.id.rewind: 
      if (isServicePlayingPlaylist()) {
        audioService.seekTo(0);
        if ((audioCacheService != null) && (playlist != null))
        {
          AudioItem localAudioItem1 = playlist.getCurrentItem();
          if (localAudioItem1 != null) {
            audioCacheService.setIntValue(localAudioItem1.getUri(), 0);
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
        Intent localIntent2 = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.DELETE").setPackage(getPackageName());
        
        localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", getCurrentUrl());
        
        startService(localIntent2);
      }
      break;
    default: 
      // Shared menu items are handled by ActionBarHelper before the superclass gets them.
      bool = ((ActionBarHelper.handleMenuItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem)));
    }
    
    return bool;
  }
  
  /**
   * Session data is flushed on every pause.
   */
  protected void onPause() {
    super.onPause();
    AdHelper.pause();
    AdHelper.hide();
  }
  
  protected void onPrepareDialog(int paramInt, Dialog paramDialog) {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 0) {
      AboutDialogs.updateAnalyticsNotice(paramDialog);
    }
  }
  
  /**
   * Recomputes visibility every time the menu is shown. Cancel uses the same queued-or-downloading
   * test as the context menu.
   */
  public boolean onPrepareOptionsMenu(Menu paramMenu) {
    if (gotoCurrentTrackItem != null) {
      if ((playlist != null) && (audioService != null)) {
        boolean bool = playlist.hasSameTracks(audioService.getPlaylist());
        int i = playlist.getCurrentIndex();
        // Go-to appears only when the service holds this playlist and its current track is known
        // and differs from the one shown.
        gotoCurrentTrackItem.setVisible(bool && (i != -1) && (i != trackIndex));
      }
      else
      {
        gotoCurrentTrackItem.setVisible(false);
      }
    }
    if ((audioCacheService != null) && (playlist != null)) {
      String str = getCurrentUrl();
      AudioItem localAudioItem = playlist.getItem(trackIndex);
      
      boolean bool1 = (localAudioItem != null) && (localAudioItem.isRemote()) && (!audioCacheService.isCached(str));
      if (downloadItem != null) {
        downloadItem.setVisible((bool1) && (isDownloadable(str)));
      }
      if (cancelDownloadItem != null) {
        cancelDownloadItem.setVisible((bool1) && (isQueuedOrDownloading(str)));
      }
      if (deleteItem != null) {
        deleteItem.setVisible((localAudioItem != null) && (audioCacheService.isCached(getCurrentUrl())));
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
    return super.onPrepareOptionsMenu(paramMenu);
  }
  
  protected void onRestoreInstanceState(Bundle paramBundle) {
    super.onRestoreInstanceState(paramBundle);
  }
  
  protected void onResume() {
    super.onResume();
    
    AdHelper.resume(this);
  }
  
  public Object onRetainNonConfigurationInstance() {
    return super.onRetainNonConfigurationInstance();
  }
  
  public void onSaveInstanceState(Bundle paramBundle) {
    super.onSaveInstanceState(paramBundle);
    // Saved under "Track" for onCreate to read back.
    paramBundle.putInt("Track", trackIndex);
  }
  
  /**
   * Loads the playlist from the launch intent if none is held, shows the saved or requested track,
   * and reads the playback mode. It then binds both services and registers the receivers. Each
   * step checks its own flag or field, so it never binds or registers twice before onStop.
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
        Intent localIntent = getIntent();
        if (localIntent != null) {
          int i = localIntent.getIntExtra("TRACK_INDEX", -1);
          if (i != -1) {
            showTrack(i);
          }
        }
      }
    }
    // Read on every start, so a preference change applies on returning to this screen.
    playbackMode = PodcastPreferences.getPlaybackMode(this);
    if ((!audioBound) && (!audioBindRequested))
    {
      audioBindRequested = true;
      Intent localIntent = new Intent("com.mivorio.dev86290.app252483.audio.action.START").setPackage(getPackageName());
      localIntent.putExtra("com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 2);
      
      bindService(localIntent, audioConnection, 1);
    }
    if ((!cacheBound) && (!cacheBindRequested))
    {
      cacheBindRequested = true;
      
      Intent localIntent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.START").setPackage(getPackageName());
      
      bindService(localIntent, cacheConnection, 1);
    }
    if (audioServiceReceiver == null) {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev86290.app252483.broadcast.STATE_CHANGED");
      
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.POSITION_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.TRACK_CHANGED");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      
      audioServiceReceiver = new Podcast4520_Episode$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, localIntentFilter);
      }
    }
    if (fileDownloaderReceiver == null) {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev86290.app252483.FileDownloader.broadcast.DOWNLOADED");
      
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.PROGRESS");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.CANCELLED");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.FileDownloader.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      
      fileDownloaderReceiver = new Podcast4520_Episode$FileDownloaderReceiver(this);
      if (fileDownloaderReceiver != null) {
        registerReceiver(fileDownloaderReceiver, localIntentFilter);
      }
    }
    if (audioCacheReceiver == null) {
      IntentFilter localIntentFilter = new IntentFilter("com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED");
      
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.CANCELLED");
      localIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      
      audioCacheReceiver = new Podcast4520_Episode$AudioCacheServiceReceiver(this);
      if (audioCacheReceiver != null) {
        registerReceiver(audioCacheReceiver, localIntentFilter);
      }
    }
    // Until the audio service connects, this call does nothing.
    updateSeekBar();
    
    Analytics.startSession(this, "Podcast Episode");
  }
  
  protected void onStop() {
    super.onStop();
    // The same file name AudioCacheServiceReceiver checks in its LOADED branch. Without a bound
    // cache service, the save is requested by intent instead.
    String str = "Podcast4520" + "_cache.dat";
    if (audioCacheService != null) {
      audioCacheService.saveCache(str);
    } else {
      Intent localIntent2 = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.SAVE_CACHE").setPackage(getPackageName());
      localIntent2.putExtra("com.mivorio.dev86290.app252483.extra.FILENAME", str);
      
      startService(localIntent2);
    }
    // Both the bound and requested flags are cleared so the next onStart binds again.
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
    // The cached views are dropped and looked up again on next use.
    statusText = null;
    seekBar = null;
    
    AdHelper.stop();
    Analytics.endSession(this);
  }
  
  /**
   * STREAM until onStart reads the saved preference.
   */
  PlaybackMode playbackMode = PlaybackMode.STREAM;
}
