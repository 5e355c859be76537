/*
 * Checks the launcher's episode list from the outside: row texts, transport buttons, the
 * long-press and options menus, the track info dialog, cache reconciliation and the ringtone
 * service. setUp launches the screen. Each test then acts through the activity's own callbacks
 * (onClick, onCreateContextMenu, onMenuItemSelected), using menus built by reflection. After
 * pumping, it inspects the player and cache services taken from Host, along with the shown rows,
 * toasts, started intents and stored preferences. Time moves only when the main looper is idled,
 * so playback positions, blinking and track ends follow from the idled durations.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The launcher's episode list: rows, transport buttons, long-press and options menus, track info. */
@RunWith(RobolectricTestRunner.class)
public class PodcastListTest {
    /**
     * Package prefix used in preference names, broadcast actions and extra keys.
     */
    private static final String P = "com.mivorio.dev86290.app252483.";
    /**
     * Episode URI without its number and extension; for example, URL + "2.mp3" is the second row.
     */
    private static final String URL = "http://127.0.0.1:18089/podcast/episode";
    /**
     * Replaced by each launch(), so tests that relaunch go on working with the newest screen.
     */
    private ActivityController<Podcast4520> controller;
    private Podcast4520 podcast;

    @Before
    public void setUp() throws Exception {
        Host.start();
        launch();
    }

    private void launch() throws Exception {
        // The controller is kept so tests can stop, restart or destroy this same instance.
        controller = Robolectric.buildActivity(Podcast4520.class).setup();
        podcast = controller.get();
        Host.pump();
    }

    /** The row as the list shows it, after the next frame. */
    private String row(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Child views exist only for visible rows, so the child index is the position minus the
        // first visible position; for example, position 3 with row 1 first visible is child 2.
        View view = podcast.getListView().getChildAt(position - podcast.getListView().getFirstVisiblePosition());
        // Joins the two text lines, as in "Episode 1: Getting Started|Playing"; an empty status
        // leaves the text ending in "|".
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    private void click(int id) throws Exception {
        // Calls the screen's click handler with the real button view, as a tap would.
        podcast.onClick(podcast.findViewById(id));
        Host.pump();
    }

    private static AudioService player() throws Exception {
        return Host.service(AudioService.class);
    }

    private static AudioCacheService cache() throws Exception {
        return Host.service(AudioCacheService.class);
    }

    private static Menu menu(Context context, String type) throws Exception {
        // These menu builders are internal platform classes, so they are created by reflection
        // through their Context constructor.
        return (Menu) Class.forName("com.android.internal.view.menu." + type).getConstructor(Context.class).newInstance(context);
    }

    /** Long-presses the row and picks the entry of its context menu, which must be offered. */
    private List<String> longPress(int position, String pick) throws Exception {
        ContextMenu menu = (ContextMenu) menu(podcast, "ContextMenuBuilder");
        // The menu info has no target view and uses the row position as both position and id.
        podcast.onCreateContextMenu(menu, podcast.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        if (pick != null) {
            assertTrue(pick + " in " + titles, titles.contains(pick));
            podcast.onContextItemSelected(menu.getItem(titles.indexOf(pick)));
            // Entries beginning with Cancel are not followed by a pump; the cancel-download case
            // reads the started service intent straight afterwards.
            if (!pick.startsWith("Cancel")) Host.pump();
        }
        return titles;
    }

    /** Builds the options menu as the window does and selects the item, which must be visible. */
    private Menu option(int id, boolean visible) throws Exception {
        Menu menu = menu(podcast, "MenuBuilder");
        // Panel 0 is the options panel. Creating it and then preparing it copies the window's
        // order, so items hidden during preparation read as not visible.
        podcast.onCreatePanelMenu(0, menu);
        podcast.onPreparePanel(0, null, menu);
        assertEquals(visible, menu.findItem(id).isVisible());
        // The item is selected even when it is expected to be hidden, so callers can check how the
        // screen reacts, for example with a toast.
        podcast.onMenuItemSelected(0, menu.findItem(id));
        return menu;
    }

    private static int sent(String action) {
        int count = 0;
        // Counts across every broadcast recorded so far, so callers compare a count taken before
        // an action with one taken after it.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) if (action.equals(intent.getAction())) count++;
        return count;
    }

    private static String pref() {
        // Repeat mode as stored in preferences; null if it was never stored.
        return Host.app().getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null);
    }

    @Test
    public void rowsShowTitlesAndStatusAndTheListKeepsItsPosition() throws Exception {
        assertEquals(5, podcast.getListAdapter().getCount());
        assertEquals("Episode 1: Getting Started|", row(0));
        assertEquals("Episode 2: Going Further|", row(1));
        // Scrolling to row 3 moves the first visible row past 0; the relaunch below must restore
        // that position.
        podcast.getListView().setSelection(3);
        Host.pump();
        int first = podcast.getListView().getFirstVisiblePosition();
        assertTrue(first > 0);
        controller.pause().stop().destroy();
        launch();
        assertEquals(first, podcast.getListView().getFirstVisiblePosition());

        // Clicking row 2 opens the episode screen with that index and the whole playlist parcelled
        // in the intent.
        podcast.getListView().performItemClick(null, 2, 2);
        Intent intent = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast4520_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("TRACK_INDEX", -1));
        assertEquals(5, ((Playlist) intent.getParcelableExtra("PLAYLIST")).size());
    }

    @Test
    public void transportButtonsDriveThePlayerAndTheRows() throws Exception {
        click(R.id.play);
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentIndex());
        assertEquals("Episode 1: Getting Started|Playing", row(0));
        // Five idled seconds of playback show as 0:05 in the elapsed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView time = (TextView) podcast.findViewById(R.id.time_current);
        assertEquals("0:05", time.getText().toString());
        click(R.id.pause);
        assertTrue(player().isPaused());
        assertEquals("Episode 1: Getting Started|Paused", row(0));
        // After 500 ms of pause the time is hidden, as one phase of its blinking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("the paused time blinks", View.INVISIBLE, time.getVisibility());
        click(R.id.next);
        assertEquals(1, player().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, player().getCurrentIndex());
        click(R.id.stop);
        assertFalse(player().isPrepared());

        // Each tap moves the repeat mode one step (ONE_TRACK, then ALL_TRACKS, then OFF), with a
        // toast for the first two.
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", pref());
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
        assertEquals("ALL_TRACKS", pref());
        click(R.id.indicator_repeat_box);
        assertEquals("OFF", pref());
    }

    @Test
    public void longPressMenuActsOnTheRow() throws Exception {
        // For a track that is neither cached nor playing, the menu offers downloading, streaming,
        // info and sharing.
        assertEquals(List.of("Download and play", "Download", "Stream", "Track info", "Share"), longPress(0, "Stream"));
        assertTrue(player().isStreaming());
        assertEquals(0, player().getCurrentIndex());
        // After three idled seconds the stream is under way, so the row's menu offers Pause, and
        // Rewind returns to position 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.pump();
        longPress(0, "Pause");
        assertTrue(player().isPaused());
        longPress(0, "Rewind");
        assertEquals(0, player().getPosition());
        longPress(0, "Stop");
        assertFalse(player().isPrepared());

        // Download caches the file; the menu then offers Play and Delete download in place of the
        // download entries.
        longPress(1, "Download");
        assertTrue(cache().isCached(URL + "2.mp3"));
        assertEquals("Episode 2: Going Further|Downloaded", row(1));
        assertEquals(List.of("Play", "Delete download", "Track info", "Share"), longPress(1, "Delete download"));
        assertFalse(cache().isCached(URL + "2.mp3"));
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());

        // Download and play ends with the local copy playing and the row marked Playing.
        longPress(2, "Download and play");
        assertTrue(player().isPlayingLocal());
        assertEquals(2, player().getCurrentIndex());
        assertEquals("Episode 3: Questions and Answers|Playing", row(2));

        // Marking the first episode as downloading makes the menu offer Cancel download. That
        // starts the downloader with its CANCEL action and the episode URI as FROM_URI.
        cache().putItem(URL + "1.mp3", CacheSource.DOWNLOADING);
        longPress(0, "Cancel download");
        Intent cancel = shadowOf(Host.app()).getNextStartedService();
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(URL + "1.mp3", cancel.getStringExtra(P + "extra.FROM_URI"));

        longPress(0, "Share");
        // The shared text names the title and date, followed by the URI.
        Intent share = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Episode 1: Getting Started (May 6, 2024) " + URL + "1.mp3", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsMenuRefreshStopRepeatAndCurrentTrack() throws Exception {
        // With no track playing the entry is hidden, and selecting it anyway only shows a toast.
        option(R.id.goto_current_track, false);
        assertEquals("No current track available.", ShadowToast.getTextOfLatestToast());
        int expanded = sent(P + "Podcast4520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        // Refresh shows an action view while the expansion runs and clears it once the pump has
        // delivered one more PLAYLIST_EXPANDED broadcast.
        Menu menu = option(R.id.refresh, true);
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        Host.pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(expanded + 1, sent(P + "Podcast4520.PlaylistManager.broadcast.PLAYLIST_EXPANDED"));
        assertEquals(5, podcast.getListAdapter().getCount());

        option(R.id.repeat_mode_single, true);
        assertEquals("ONE_TRACK", pref());
        // In ONE_TRACK mode, 91 idled seconds after Play the player is still playing the first
        // track.
        click(R.id.play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Host.pump();
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentIndex());
        // Once a track is current, the entry is visible and opens that track's episode screen.
        option(R.id.goto_current_track, true);
        Intent intent = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Podcast4520_Episode.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("TRACK_INDEX", -1));
        option(R.id.stop, true);
        Host.pump();
        assertFalse(player().isPrepared());
        option(R.id.repeat_mode_off, true);
        assertEquals("OFF", pref());
        option(R.id.repeat_mode_all, true);
        assertEquals("ALL_TRACKS", pref());

        // Leaving and returning binds the player again; the last track still wraps to the first.
        controller.pause().stop().restart().resume();
        Host.pump();
        longPress(4, "Play");
        // Idling Host.DURATION plus one second runs past the end of the last row's track, so
        // ALL_TRACKS must move playback to index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION + 1000));
        Host.pump();
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentIndex());

        // A new start after the idle player has gone: the loaded playlist brings the stored mode to the new player.
        option(R.id.stop, true);
        controller.pause().stop().destroy();
        // stopSelf ends the stopped player service, so the relaunch below binds a fresh one.
        player().stopSelf();
        Host.pump();
        launch();
        longPress(4, "Play");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Host.DURATION + 1000));
        Host.pump();
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentIndex());
    }

    /** Picks Track info from the row's long-press menu, or without pumping sends its entry (group 6) alone. */
    private Dialog trackInfo(int position, boolean pump) throws Exception {
        if (pump) longPress(position, "Track info");
        else podcast.onContextItemSelected(((ContextMenu) menu(podcast, "ContextMenuBuilder")).add(6, position, 0, "Info"));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Hidden fields read as null, so assertNull means the dialog left that field out.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoDialogReadsTagsAndStreamStatus() throws Exception {
        DataSource remote = DataSource.toDataSource(URL + "1.mp3");
        // Tags are keyed by the first episode's remote URI; the artist's surrounding spaces are
        // trimmed when shown.
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, " Stub Artist ");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stub Album");
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        Dialog info = trackInfo(0, true);
        assertTrue(info.isShowing());
        assertEquals("Episode 1: Getting Started", text(info, R.id.title_text));
        assertEquals("Stub Artist", text(info, R.id.artist_text));
        assertEquals("Stub Album", text(info, R.id.album_text));
        assertEquals("2024", text(info, R.id.year_text));
        assertNull(text(info, R.id.shoutcast_text));
        assertEquals("The first episode: what the show is about.", text(info, R.id.description_text));
        info.cancel();

        // Row 4 is the live stream: its title adds the current artist and song, a status block is
        // shown, and the artist field is hidden.
        info = trackInfo(4, true);
        assertEquals("Live Radio\n\nStub Artist - Stub Song", text(info, R.id.title_text));
        assertEquals("Status: online\nCurrent Listeners: 3 (2 unique)\nPeak Listeners: 5\nMax Listeners: 100\nBitrate: 128",
                text(info, R.id.shoutcast_text));
        assertNull(text(info, R.id.artist_text));
        info.cancel();

        // The asset row shows its title and description without an artist.
        info = trackInfo(3, true);
        assertEquals("Welcome", text(info, R.id.title_text));
        assertNull(text(info, R.id.artist_text));
        assertEquals("A short welcome that comes with the app.", text(info, R.id.description_text));
        info.cancel();

        // Cancelling the progress dialog drops the result of the task it was waiting for.
        Dialog progress = trackInfo(1, false);
        // The cancel listener is called directly; after pumping, no newer dialog has replaced the
        // progress dialog, so the result was dropped.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
        Host.pump();
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    @Test
    public void cacheLoadedReconcilesRowsWithStorageAndPlayer() throws Exception {
        // Sets up three mismatches: episode 2 is cached but its file is deleted, episode 3 is
        // marked PLAYING in the cache but is not playing, and episode 1 plays by streaming.
        longPress(1, "Download");
        assertTrue(new File(cache().getFilePath(URL + "2.mp3")).delete());
        cache().putItem(URL + "3.mp3", CacheSource.PLAYING);
        click(R.id.play);
        assertEquals("Episode 1: Getting Started|Playing", row(0));
        // Announcing the cache as loaded makes the list recheck its rows. The missing file leaves
        // the cache and its row returns to Ready with Download offered again. The stale PLAYING
        // entry shows Stopped, and the first episode shows Streaming.
        cache().broadcastLoaded("Podcast4520_cache.dat");
        Host.pump();
        assertFalse(cache().isCached(URL + "2.mp3"));
        assertEquals("Episode 2: Going Further|Ready", row(1));
        assertTrue(longPress(1, null).contains("Download"));
        assertEquals("Episode 3: Questions and Answers|Stopped", row(2));
        assertEquals("Episode 1: Getting Started|Streaming", row(0));
    }

    @Test
    public void setRingtoneServiceCopiesTheItemAndMakesItTheDefault() throws Exception {
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        Uri entry = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        // Media store entry 1 is given an in-memory output stream so the size of the copied sound
        // can be measured.
        shadowOf(Host.app().getContentResolver()).registerOutputStream(entry, copied);
        ringtone(podcast.m_playlist.getItem(3));
        assertEquals(1, sent(P + "SetRingtoneService.RINGTONE_SET"));
        assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(podcast, RingtoneManager.TYPE_NOTIFICATION));
        // The copy's size must equal the byte count that available() reports for the asset.
        assertEquals(podcast.getAssets().open("Podcast4520/welcome.mp3").available(), copied.size());

        // A plain remote URI item ends in an ERROR broadcast, and the RINGTONE_SET count stays at
        // one.
        ringtone(new AudioItem(new JSONObject().put("type", "URI").put("uri", URL + "9.mp3")));
        assertEquals(1, sent(P + "SetRingtoneService.ERROR"));
        assertEquals(1, sent(P + "SetRingtoneService.RINGTONE_SET"));
    }

    /** Starts the ringtone service as the list screen's setRingtone does. */
    private void ringtone(AudioItem item) throws Exception {
        String extra = P + "SetRingtoneService.";
        // The item, the playlist folder and the ringtone type are passed as extras under the
        // service's prefix.
        podcast.startService(new Intent(podcast, SetRingtoneService.class).putExtra(extra + "AUDIO_ITEM", item)
                .putExtra(extra + "AUDIO_FOLDER", podcast.m_playlist.getFolder())
                .putExtra(extra + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
        Host.pump();
    }
}
