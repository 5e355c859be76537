package com.mivorio.dev86290.app252483;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of a playlist: a cached copy when the cache service holds one, else the stream,
 * an asset through its file descriptor. Live streams are checked on their Shoutcast server before
 * playing and their ICY title is polled while they play. State, position, track and error changes
 * are broadcast; a notification shows the now playing text.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener
{
    static final long STREAM_CHECK_DELAY_WIFI = 30000L;
    static final long STREAM_CHECK_DELAY_MOBILE = 60000L;
    static final long METADATA_DELAY_WIFI = 15000L;
    static final long METADATA_DELAY_MOBILE = 30000L;
    static final long METADATA_RETRY_DELAY_WIFI = 20000L;
    static final long METADATA_RETRY_DELAY_MOBILE = 45000L;
    static final int MAX_METADATA_RETRIES_WIFI = 10;
    static final int MAX_METADATA_RETRIES_MOBILE = 5;
    /** Milliseconds an ICY metadata read may take. */
    private static final long METADATA_TIMEOUT = 10000L;

    private static final String ACTION = "com.mivorio.dev86290.app252483.audio.action.";
    private static final String BROADCAST = "com.mivorio.dev86290.app252483.broadcast.";
    private static final String EXTRA = "com.mivorio.dev86290.app252483.extra.";

    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper audioManager;
    boolean bound;
    AudioCacheService cacheService;
    AudioItem currentItem = AudioItem.empty();
    boolean failed;
    Handler handler;
    int metadataRetryCount;
    PlaybackState playbackState = PlaybackState.Stopped;
    AudioPlayer player;
    /** Starts the checked live stream; StreamCheckListener posts it. */
    Runnable retryRunnable;
    RemoteTrackInfoTask streamChecker;

    private final AudioServiceConnection cacheConnection = new AudioServiceConnection(this);
    private final Runnable progressUpdater = new ServiceUpdateRunnable(this);
    private final Runnable metadataCheck = this::checkMetadata;
    private final Runnable streamCheck = this::checkStream;
    private Playlist playlist;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    private int playMode;
    private boolean active;
    /** True when the player reads a cached copy, a local file or an asset. */
    private boolean local;
    private String dataSource = "";
    private int seekPosition;
    private String metadataUrl;
    private String streamUrl;
    private StreamMetadataTask metadataTask;
    private MetadataTask localMetadataTask;
    private AssetFileDescriptor metadataFd;

    @Override
    public void onCreate()
    {
        super.onCreate();
        handler = new Handler();
        audioManager = new AudioFocusHelper(this, this);
        playMode = getServiceType();
        bindService(new Intent("com.mivorio.dev86290.app252483.AudioCache.action.START").setPackage(getPackageName()),
            cacheConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy()
    {
        stopPlayback();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        playMode = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playMode);
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START only starts the service.
        String action = intent.getAction();
        if (action.equals(getPlayAction()))
            handleIntent(intent);
        else if (action.equals(getPauseAction()))
            pausePlayback();
        else if (action.equals(getStopAction()))
            stopPlayback();
        else if (action.equals(getSkipAction()))
            skipTrack();
        else if (action.equals(getPreviousAction()))
            previousTrack();
        return START_NOT_STICKY;
    }

    public String getPlayAction()
    {
        return ACTION + "PLAY";
    }

    public String getPauseAction()
    {
        return ACTION + "PAUSE";
    }

    public String getStopAction()
    {
        return ACTION + "STOP";
    }

    public String getSkipAction()
    {
        return ACTION + "NEXT";
    }

    public String getNextAction()
    {
        return getSkipAction();
    }

    public String getPreviousAction()
    {
        return ACTION + "PREVIOUS";
    }

    public String getRewindAction()
    {
        return ACTION + "REWIND";
    }

    /** The PLAYER_TYPE this service reports when no intent named one. */
    int getServiceType()
    {
        return 2;
    }

    /** The id of this service's notification. */
    int getNotificationType()
    {
        return 1;
    }

    /**
     * PLAY: the loaded track resumes when paused (from SEEK_TO when given) and keeps playing when
     * playing; any other TRACK_INDEX is loaded and starts from SEEK_TO.
     */
    void handleIntent(Intent intent)
    {
        playMode = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playMode);
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", currentIndex);
        int seek = intent.getIntExtra(EXTRA + "SEEK_TO", 0);
        if (index == currentIndex && isPrepared())
        {
            if (isPaused())
            {
                if (intent.hasExtra(EXTRA + "SEEK_TO"))
                    seekTo(seek);
                updateAudioFocus();
                setPlaybackState(PlaybackState.Playing);
                onPlaybackResumed();
                startProgressTracking();
            }
        }
        else if (playlist != null && playlist.isValidIndex(Math.max(index, 0)))
            loadTrack(Math.max(index, 0), seek);
    }

    /**
     * URL: plays the intent's data URI as a single item outside the playlist.
     */
    void handleUrlIntent(Intent intent)
    {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.uri = intent.getDataString();
        builder.title = builder.uri;
        currentIndex = -1;
        currentItem = builder.build();
        startItem(0);
    }

    private void loadTrack(int index, int seek)
    {
        currentIndex = index;
        playlist.setCurrentTrack(index);
        currentItem = playlist.getItem(index);
        startItem(seek);
    }

    /**
     * Releases the old player and starts the current item; a live stream is first checked on its
     * server, and StreamCheckListener then posts retryRunnable to play it.
     */
    private void startItem(int seek)
    {
        cancelChecks();
        releasePlayer();
        failed = false;
        metadataRetryCount = 0;
        seekPosition = seek;
        setPlaybackState(PlaybackState.Preparing);
        onTrackChanged(currentItem.getUri());
        publishCurrentItem();
        if (currentItem.getType().isLiveStream())
        {
            retryRunnable = new PlayTrackRunnable(this, currentItem.getUri());
            streamChecker = new RemoteTrackInfoTask(new StreamCheckListener(this));
            streamChecker.execute(currentItem.getUri());
        }
        else
        {
            updateAudioFocus();
            buildNotification();
            playTrack(currentItem.getUri());
        }
    }

    /**
     * Prepares a player for the current item, whose URI is uri.
     */
    void playTrack(String uri)
    {
        releasePlayer();
        player = new AudioPlayer(!currentItem.getType().isLiveStream());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try
        {
            if (currentItem.isAsset())
            {
                AssetFileDescriptor fd = openAsset(uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
                dataSource = uri;
                local = true;
            }
            else
            {
                local = cacheService != null && cacheService.isCached(uri);
                dataSource = local ? cacheService.getFilePath(uri) : uri;
                local = local || currentItem.isLocalFile();
                player.setDataSource(dataSource);
            }
            player.prepareAsync();
        }
        catch (IOException e)
        {
            showError(getString(R.string.error_accessing_audio_file));
        }
    }

    private AssetFileDescriptor openAsset(String uri) throws IOException
    {
        String folder = playlist != null ? playlist.getFolder() : null;
        return getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        if (seekPosition > 0 && player.supports(PlayerCapability.SEEK_TO))
            player.seekTo(seekPosition);
        // The playlist's item, which the screens share and the playlist file saves, learns its length.
        currentItem.duration = player.getDuration() / 1000;
        setPlaybackState(PlaybackState.Playing);
        buildNotification();
        startProgressTracking();
        if (currentItem.getType().isLiveStream())
        {
            scheduleMetadataCheck(currentItem.getUri(), 0L);
            scheduleStreamCheck(currentItem.getUri(),
                NetworkUtils.isWifiConnected(this) ? STREAM_CHECK_DELAY_WIFI : STREAM_CHECK_DELAY_MOBILE);
        }
        else if (local)
            loadLocalMetadata();
    }

    /**
     * At the end of a track: ONE_TRACK repeats it, otherwise the next track plays, and after the
     * last one ALL_TRACKS starts over while OFF stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        String finished = currentItem.getUri();
        if (playlist != null && repeatMode == RepeatMode.ONE_TRACK && playlist.isValidIndex(currentIndex))
            loadTrack(currentIndex, 0);
        else if (playlist != null && playlist.isValidIndex(currentIndex + 1))
            loadTrack(currentIndex + 1, 0);
        else if (playlist != null && repeatMode == RepeatMode.ALL_TRACKS && playlist.size() > 0)
            loadTrack(0, 0);
        else
            stopPlayback();
        // The finished track starts from the beginning next time.
        onProgressUpdate(finished, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        showError(getString(R.string.error_accessing_audio_file));
        return true;
    }

    void pausePlayback()
    {
        if (isPlaying())
        {
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            onProgressUpdate(currentItem.getUri(), getPosition());
            onPlaybackPaused();
        }
    }

    void stopPlayback()
    {
        if (isPrepared())
            onProgressUpdate(currentItem.getUri(), getPosition());
        cancelChecks();
        releasePlayer();
        setPlaybackState(PlaybackState.Stopped);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationType());
        audioManager.abandonFocus();
        audioFocus = AudioFocus.NoFocusNoDuck;
        onPlaybackStopped();
    }

    /**
     * Stops playback when url is the current item's.
     */
    void stopTrack(String url)
    {
        if (url.equals(currentItem.getUri()))
            stopPlayback();
    }

    /** Plays the next track, wrapping after the last one. */
    void skipTrack()
    {
        if (playlist != null && playlist.size() > 0)
            loadTrack((currentIndex + 1) % playlist.size(), 0);
    }

    /** Plays the previous track, wrapping before the first one. */
    void previousTrack()
    {
        if (playlist != null && playlist.size() > 0)
            loadTrack((Math.max(currentIndex, 0) + playlist.size() - 1) % playlist.size(), 0);
    }

    void rewindTrack()
    {
        seekTo(0);
    }

    /**
     * Seeks the loaded track when its player can seek.
     */
    void seekTo(int position)
    {
        if (isPrepared() && player.supports(PlayerCapability.SEEK_TO))
        {
            player.seekTo(position);
            onProgressUpdate(currentItem.getUri(), position);
        }
    }

    /**
     * Drops the player and its pending checks; the service keeps its playlist.
     */
    void reset()
    {
        cancelChecks();
        releasePlayer();
        currentIndex = -1;
        currentItem = AudioItem.empty();
        playbackState = PlaybackState.Stopped;
    }

    private void releasePlayer()
    {
        if (player != null)
        {
            player.release();
            player = null;
            onPlaybackReleased();
        }
    }

    private void cancelChecks()
    {
        handler.removeCallbacksAndMessages(null);
        if (streamChecker != null)
            streamChecker.cancel(true);
        cancelMetadataCheck();
        if (localMetadataTask != null)
            localMetadataTask.cancel(true);
        onLocalMetadataLoaded();
    }

    /**
     * Records the state, starts the prepared player for Playing and broadcasts STATE_CHANGED.
     */
    void setPlaybackState(PlaybackState state)
    {
        playbackState = state;
        if (state == PlaybackState.Playing)
            player.start();
        if (playlist != null)
            playlist.setPlaybackState(state);
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED").addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "STATE", state.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", playMode);
        intent.putExtra(EXTRA + "CURRENT_ITEM", currentItem);
        sendBroadcast(intent);
    }

    void startProgressTracking()
    {
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    /**
     * Reports the position once a second while playing.
     */
    void updateState()
    {
        if (isPlaying())
        {
            onProgressUpdate(currentItem.getUri(), getPosition());
            handler.postDelayed(progressUpdater, 1000L);
        }
    }

    /** Broadcasts POSITION_CHANGED and saves the position as the item's resume point. */
    protected void onProgressUpdate(String track, long progress)
    {
        Intent intent = new Intent(BROADCAST + "POSITION_CHANGED").addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FILE", track);
        intent.putExtra(EXTRA + "SEEK_POSITION", (int) progress);
        sendBroadcast(intent);
        if (cacheService != null)
            cacheService.setIntValue(track, (int) progress);
    }

    /** For what a subclass adds once playback has stopped, its notification removed and audio focus given up. */
    protected void onPlaybackStopped()
    {
    }

    protected void onPlaybackPaused()
    {
        showNotification(getString(R.string.notification_paused, getNowPlayingText()));
    }

    protected void onPlaybackResumed()
    {
        buildNotification();
    }

    /** Broadcasts TRACK_CHANGED with the current index. */
    protected void onTrackChanged(String trackPath)
    {
        Intent intent = new Intent(BROADCAST + "TRACK_CHANGED").addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "TRACK_INDEX", currentIndex);
        sendBroadcast(intent);
    }

    /** Stops the position reports of the released player. */
    protected void onPlaybackReleased()
    {
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * Reports new tags of the current item; a live stream's new title also goes to the
     * notification.
     */
    void notifyTrackChanged(AudioType type)
    {
        onTrackChanged(currentItem.getUri());
        if (type.isLiveStream())
            buildNotification();
    }

    /** Broadcasts NOW_PLAYING_TEXT_CHANGED; the screens read the text back with getNowPlayingText(). */
    void publishCurrentItem()
    {
        sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Stops playback and broadcasts ERROR with the message.
     */
    void showError(String message)
    {
        failed = true;
        stopPlayback();
        Intent intent = new Intent(BROADCAST + "ERROR").addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }

    void buildNotification()
    {
        showNotification(getNowPlayingText());
    }

    void showNotification(String text)
    {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android 8 and later show a notification only through a channel.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel("playback",
                getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
            ? new Notification.Builder(this, "playback") : new Notification.Builder(this);
        manager.notify(getNotificationType(), builder.setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.notification_title)).setContentText(text).build());
    }

    void updateAudioFocus()
    {
        if (audioFocus != AudioFocus.Focused && audioManager.requestFocus(AudioManager.AUDIOFOCUS_GAIN))
            audioFocus = AudioFocus.Focused;
    }

    @Override
    public void onFocusGained()
    {
        audioFocus = AudioFocus.Focused;
        if (player != null)
            player.setVolume(1.0f, 1.0f);
    }

    /**
     * A loss that allows ducking lowers the volume; any other loss pauses.
     */
    @Override
    public void onFocusLost(boolean canMaintainPlayback)
    {
        audioFocus = canMaintainPlayback ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (canMaintainPlayback && player != null)
            player.setVolume(0.1f, 0.1f);
        else
            pausePlayback();
    }

    /**
     * Reads the ICY title of url (StreamMetadataTask to MetadataCallback) after delay ms.
     */
    void scheduleMetadataCheck(String url, long delay)
    {
        metadataUrl = url;
        handler.postDelayed(metadataCheck, delay);
    }

    private void checkMetadata()
    {
        metadataTask = new StreamMetadataTask(new MetadataCallback(this), METADATA_TIMEOUT);
        metadataTask.execute(new String[] { metadataUrl });
    }

    void cancelMetadataCheck()
    {
        handler.removeCallbacks(metadataCheck);
        if (metadataTask != null)
            metadataTask.cancel(true);
    }

    void onMetadataFound()
    {
        metadataRetryCount = 0;
    }

    void onMetadataChecked()
    {
        metadataTask = null;
    }

    /**
     * Checks url's server again (RemoteTrackInfoTask to PlaybackListener) after delay ms.
     */
    void scheduleStreamCheck(String url, long delay)
    {
        streamUrl = url;
        handler.postDelayed(streamCheck, delay);
    }

    private void checkStream()
    {
        streamChecker = new RemoteTrackInfoTask(new PlaybackListener(this));
        streamChecker.execute(streamUrl);
    }

    /** A check has reported; a check still queued is dropped. */
    void onStreamChecked()
    {
        handler.removeCallbacks(streamCheck);
    }

    /**
     * Reads the tags of the local copy or asset being played (MetadataTask to MetadataListener).
     */
    private void loadLocalMetadata()
    {
        try
        {
            if (currentItem.isAsset())
                metadataFd = openAsset(dataSource);
            else
                metadataFd = new AssetFileDescriptor(ParcelFileDescriptor.open(new File(dataSource),
                    ParcelFileDescriptor.MODE_READ_ONLY), 0, new File(dataSource).length());
            localMetadataTask = new MetadataTask(new MetadataListener(this));
            localMetadataTask.execute(metadataFd);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /** Closes the descriptor the metadata was read from. */
    void onLocalMetadataLoaded()
    {
        try
        {
            if (metadataFd != null)
                metadataFd.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        metadataFd = null;
        localMetadataTask = null;
    }

    void setPlaylist(Playlist playlist)
    {
        this.playlist = playlist;
    }

    /**
     * Finds the current item in the playlist and gives the playlist this service's track and
     * state.
     */
    void syncPlaylist()
    {
        if (playlist != null)
        {
            int index = playlist.indexOfItem(currentItem);
            if (index != -1)
            {
                currentIndex = index;
                playlist.setCurrentTrack(index);
            }
            playlist.setPlaybackState(playbackState);
        }
    }

    Playlist getPlaylist()
    {
        return playlist;
    }

    void setRepeatMode(RepeatMode repeatMode)
    {
        this.repeatMode = repeatMode;
    }

    PlayOrder getPlayOrder()
    {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    void setActive(boolean active)
    {
        this.active = active;
    }

    boolean isActive()
    {
        return active;
    }

    int getPlayMode()
    {
        return playMode;
    }

    int getCurrentIndex()
    {
        return currentIndex;
    }

    AudioItem getCurrentItem()
    {
        return currentItem;
    }

    AudioType getAudioType()
    {
        return currentItem.getType();
    }

    String getTrackTitle()
    {
        return currentItem.getTitle().length() > 0 ? currentItem.getTitle() : currentItem.getUri();
    }

    /**
     * Title and artist of the current item, or the no-track text.
     */
    String getNowPlayingText()
    {
        if (currentItem.getUri().length() == 0)
            return getString(R.string.no_track);
        String artist = currentItem.getArtist();
        return getTrackTitle() + (artist != null && artist.length() > 0 ? " - " + artist : "");
    }

    PlaybackState getPlaybackState()
    {
        return playbackState;
    }

    boolean isPlaying()
    {
        return playbackState == PlaybackState.Playing;
    }

    boolean isPaused()
    {
        return playbackState == PlaybackState.Paused;
    }

    boolean isPrepared()
    {
        return isPlaying() || isPaused();
    }

    boolean isStreaming()
    {
        return isPlaying() && !local;
    }

    boolean isPlayingLocal()
    {
        return isPlaying() && local;
    }

    int getPosition()
    {
        return isPrepared() ? player.getCurrentPosition() : 0;
    }

    int getDuration()
    {
        return isPrepared() ? player.getDuration() : 0;
    }
}
