/*
 * Exercises the audio player service and the soundboard service through the paths the screens use:
 * clicks on the launcher's buttons, options menu selections, and explicit start intents built by
 * play() and board(). Results are read from the newest broadcast of each kind through last(),
 * state() and track(), and from the services' fields and the Robolectric shadows of the media
 * player, audio manager and notification manager. launch() must run first in the player tests,
 * since it sets the podcast and service fields. idle() advances time on the main looper, which
 * makes track ends, repeat modes and the live stream's delayed start and re-check observable.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The audio player service and the soundboard, driven as the screens drive them. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix for actions, broadcasts and extras; EXTRA adds the extra segment, so EXTRA + "STATE"
     * is APP + "extra.STATE".
     */
    private static final String APP = "com.mivorio.dev86290.app252483.";
    private static final String EXTRA = APP + "extra.";

    /**
     * Set only by launch(); the soundboard test doesn't call it and leaves both null.
     */
    private Podcast4520 podcast;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** Starts the launcher, which expands its playlist and hands it to the bound service. */
    private void launch() throws Exception {
        podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        Host.pump();
        service = Host.service(AudioService.class);
    }

    /** Sends a PLAY of a row from a position, as the screens send it. */
    private void play(String action, int index, int seek) throws Exception {
        // action is the full action name, so the same helper serves both the audio and the
        // soundboard PLAY; TRACK_INDEX is the row and SEEK_TO the start position in milliseconds.
        Host.app().startService(new Intent(action).setPackage(Host.app().getPackageName())
                .putExtra(EXTRA + "TRACK_INDEX", index).putExtra(EXTRA + "SEEK_TO", seek));
        Host.pump();
    }

    private void click(int id) throws Exception {
        podcast.findViewById(id).performClick();
        Host.pump();
    }

    private static void idle(long millis) throws Exception {
        // Advances the main looper's clock by the given milliseconds, running the delayed tasks
        // that fall due in that span, then pumps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.pump();
    }

    private static Intent last(String broadcast) {
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // Scans from the newest entry, so the most recent broadcast of that action wins; returns
        // null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--)
            if (sent.get(i).getAction().equals(APP + "broadcast." + broadcast)) return sent.get(i);
        return null;
    }

    private static String state() {
        return last("STATE_CHANGED").getStringExtra(EXTRA + "STATE");
    }

    private static int track() {
        // -2 is the fallback when the extra is missing, distinct from any row index and from -1.
        return last("TRACK_CHANGED").getIntExtra(EXTRA + "TRACK_INDEX", -2);
    }

    @Test
    public void playPauseResumeSkipAndStop() throws Exception {
        launch();
        click(R.id.play);
        assertEquals("Playing", state());
        assertEquals(0, track());

        String uri = service.getPlaylist().getItem(1).getUri();
        play(APP + "audio.action.PLAY", 1, 30000);
        assertEquals(1, track());
        // The media player's data source must be the row's URI, and its position at least the
        // requested 30000 ms.
        assertEquals(DataSource.toDataSource(uri), shadowOf(service.player).getDataSource());
        assertTrue(service.player.getCurrentPosition() >= 30000);

        click(R.id.pause);
        assertEquals("Paused", state());
        assertFalse(service.player.isPlaying());
        // Pausing broadcasts the position for the track's URI, and the cache service must hold the
        // same value under that URI.
        Intent position = last("POSITION_CHANGED");
        assertEquals(uri, position.getStringExtra(EXTRA + "FILE"));
        int saved = position.getIntExtra(EXTRA + "SEEK_POSITION", -1);
        assertTrue(saved >= 30000);
        assertEquals(saved, service.cacheService.getIntValue(uri));

        // PLAY of the paused track resumes it from SEEK_TO.
        play(APP + "audio.action.PLAY", 1, 5000);
        assertEquals("Playing", state());
        assertTrue(service.player.isPlaying());
        // A position of at least 5000 but below the earlier 30000 shows the resume used SEEK_TO
        // and not the saved position.
        assertTrue(service.getPosition() >= 5000 && service.getPosition() < 30000);

        // A loss of audio focus that allows ducking keeps playing; any other loss pauses.
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // The listener passed with the last focus request is called directly to simulate focus
        // changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(service.player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Host.pump();
        assertEquals("Paused", state());

        // next and prev move one row each way from row 1: to 2, then back to 1.
        click(R.id.next);
        assertEquals(2, track());
        click(R.id.prev);
        assertEquals(1, track());

        click(R.id.stop);
        assertEquals("Stopped", state());
        // Stop releases the player and leaves the field null.
        assertNull(service.player);
    }

    private void repeat(int menuId) {
        // Delivers the repeat-mode item as an options-panel selection, as the menu would.
        podcast.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(menuId));
    }

    @Test
    public void trackEndAdvancesByRepeatMode() throws Exception {
        launch();
        repeat(R.id.repeat_mode_single);
        play(APP + "audio.action.PLAY", 0, 0);
        // With single repeat, running past the track's length (Host.DURATION plus one second)
        // restarts the same row: the index stays 0, it keeps playing and it is under 5 s in.
        idle(Host.DURATION + 1000);
        assertEquals(0, service.getCurrentIndex());
        assertTrue(service.player.isPlaying());
        assertTrue(service.getPosition() < 5000);

        repeat(R.id.repeat_mode_off);
        // With repeat off, one more track length moves to row 1, and row 0's stored position is
        // reset to 0.
        idle(Host.DURATION);
        assertEquals(1, track());
        assertTrue(service.isPlaying());
        // The finished track starts from the beginning next time.
        assertEquals(0, service.cacheService.getIntValue(service.getPlaylist().getItem(0).getUri()));

        // After the last track (the live stream) ALL_TRACKS starts over and OFF stops.
        int lastIndex = service.getPlaylist().size() - 1;
        // The last row is the live stream, whose start waits 100 ms (see the live stream test), so
        // idle(100) comes before its index is checked.
        repeat(R.id.repeat_mode_all);
        play(APP + "audio.action.PLAY", lastIndex, 0);
        idle(100);
        assertEquals(lastIndex, service.getCurrentIndex());
        idle(Host.DURATION + 1000);
        // ALL_TRACKS wraps from the last row to row 0 and keeps playing.
        assertEquals(0, track());
        assertTrue(service.isPlaying());

        repeat(R.id.repeat_mode_off);
        play(APP + "audio.action.PLAY", lastIndex, 0);
        idle(100);
        assertTrue(service.isPlaying());
        idle(Host.DURATION + 1000);
        // With repeat off, the end of the last row stops and releases the player.
        assertEquals("Stopped", state());
        assertNull(service.player);
    }

    @Test
    public void cachedFileAndAssetPlayLocally() throws Exception {
        launch();
        AudioCacheService cache = Host.service(AudioCacheService.class);
        String uri = service.getPlaylist().getItem(0).getUri();
        // download() is called on the cache service directly; after the pump the URI must be
        // cached in a non-empty file.
        cache.download(uri, false, false);
        Host.pump();
        assertTrue(cache.isCached(uri));
        String file = cache.getFilePath(uri);
        assertTrue(new File(file).length() > 0);
        // The tags read from the local copy's descriptor name the artist.
        DataSource.setFileDescriptorTransform((fd, offset) -> "local copy");
        // Any file descriptor is mapped to the key "local copy" just above, so the artist
        // registered for that key is what the retriever reads from the cached file.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("local copy"),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tag Artist");

        click(R.id.play);
        // Play uses the cached file's path as the data source instead of the URI, and the item's
        // artist comes from that file's tag.
        assertEquals(DataSource.toDataSource(file), shadowOf(service.player).getDataSource());
        assertTrue(service.isPlayingLocal());
        assertEquals("Tag Artist", service.getCurrentItem().getArtist());

        // Row 3 has the ASSET type and also counts as local play.
        play(APP + "audio.action.PLAY", 3, 0);
        assertEquals("ASSET", service.getCurrentItem().getType().name());
        assertTrue(service.isPlayingLocal());
    }

    @Test
    public void liveStreamIsCheckedThenPlaysWithIcyTitle() throws Exception {
        launch();
        int live = service.getPlaylist().size() - 1;
        String uri = service.getPlaylist().getItem(live).getUri();
        play(APP + "audio.action.PLAY", live, 0);
        // The status page said online; the start follows 100 ms later.
        assertNull(service.player);
        idle(100);
        // After 100 ms the stream plays from its URI; the stream title becomes the item's artist
        // and, prefixed with the row title, the now-playing text.
        assertTrue(service.isStreaming());
        assertEquals(DataSource.toDataSource(uri), shadowOf(service.player).getDataSource());
        assertEquals("Stub Artist - Stub Song, Live Now", service.getCurrentItem().getArtist());
        assertNotNull(last("NOW_PLAYING_TEXT_CHANGED"));
        assertEquals("Live Radio - Stub Artist - Stub Song, Live Now", service.getNowPlayingText());
        // Notification id 1 carries the same now-playing text.
        Notification shown = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Live Radio - Stub Artist - Stub Song, Live Now", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The server re-check finds the stream still online with a title: it keeps playing.
        idle(AudioService.STREAM_CHECK_DELAY_MOBILE + 1000);
        assertTrue(service.isStreaming());

        // A stream whose server cannot be reached is an error.
        Playlist down = new PlaylistBuilder(Host.app()).addTracks(new String[] {"http://127.0.0.1:1/stream"},
                new String[] {"Down"}, new String[] {"x"}, new String[] {"LIVE_STREAM"}).build();
        // The one-row playlist points at port 1 on the loopback address, where nothing answers,
        // and replaces the service's playlist directly.
        service.setPlaylist(down);
        play(APP + "audio.action.PLAY", 0, 0);
        idle(100);
        // The failure arrives as an ERROR broadcast carrying the app's audio-file error string,
        // and the player ends stopped and released.
        assertEquals(podcast.getString(R.string.error_accessing_audio_file),
                last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals("Stopped", state());
        assertNull(service.player);
    }

    @Test
    public void soundboardPlayRestartsPlayingSound() throws Exception {
        Resources res = Host.app().getResources();
        // Builds the soundboard's playlist from the launcher's resource arrays, passed in files,
        // titles, descriptions, types order.
        Playlist sounds = new PlaylistBuilder(Host.app()).addTracks(res.getStringArray(R.array.Podcast4520_track_files),
                res.getStringArray(R.array.Podcast4520_track_titles),
                res.getStringArray(R.array.Podcast4520_track_descriptions),
                res.getStringArray(R.array.Podcast4520_track_types)).build();
        SoundboardService board = Host.service(SoundboardService.class);
        board.setPlaylist(sounds);
        play(APP + "soundboard.action.PLAY", 0, 0);
        // Ten seconds of clock put the position at 10000 ms or more; a second PLAY of the same row
        // restarts it under one second while still playing.
        idle(10000);
        assertTrue(board.getPosition() >= 10000);
        play(APP + "soundboard.action.PLAY", 0, 0);
        assertTrue(board.isPlaying());
        assertTrue(board.getPosition() < 1000);

        // URL plays a sound outside the playlist; PLAY with no index resumes it; STOP takes its notification down.
        String sound = "http://127.0.0.1:18089/podcast/episode3.mp3";
        // URL takes the sound from the intent's data URI instead of a playlist row.
        board("URL", Uri.parse(sound));
        assertEquals(DataSource.toDataSource(sound), shadowOf(board.player).getDataSource());
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 shows the URI followed by " (playing)".
        assertEquals(sound + " (playing)", shadowOf(notifications).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT));
        board("PAUSE", null);
        assertTrue(board.isPaused());
        board("PLAY", null);
        assertTrue(board.isPlaying());
        assertEquals(sound, board.getCurrentItem().getUri());
        board("STOP", null);
        assertNull(shadowOf(notifications).getNotification(2));
        AudioManager audio = (AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE);
        // The abandoned focus listener must be the very object held in the board's audioManager
        // field.
        assertSame(board.audioManager, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    /** Sends a soundboard action, with the data URI it names, as a caller sends it. */
    private static void board(String action, Uri data) throws Exception {
        // The URI goes in the intent's data, not in an extra; null leaves the data unset.
        Host.app().startService(new Intent(APP + "soundboard.action." + action, data).setPackage(Host.app().getPackageName()));
        Host.pump();
    }
}
