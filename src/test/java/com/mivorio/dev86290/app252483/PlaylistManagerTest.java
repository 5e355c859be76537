/*
 * Drives the playlist manager both through the launcher screen and through intents started
 * directly, then checks the broadcasts it sent and the JSON file it left in app storage. Each test
 * launches the screen with setup() and pumps. The manager's broadcasts are then in place for
 * events() to read in order. Some tests edit the saved file, its timestamp or the stored status
 * before a later launch. Two tests pause the manager's worker looper so that a CANCEL can arrive
 * while a request still waits.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The playlist manager as the launcher drives it: the first start expands the track arrays and
 * saves the JSON file, a later start loads it (or expands again when it is stale or unreadable),
 * stopping the screen saves the playlist, CANCEL stops a queued load or expansion, and the error
 * paths broadcast their status.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix shared by the manager's actions ("action." plus a name) and its broadcasts
     * ("broadcast." plus a name).
     */
    private static final String P = "com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.";
    /**
     * Prefix of the intent extras, such as STATUS on broadcasts and FILENAME on SAVE.
     */
    private static final String X = "com.mivorio.dev86290.app252483.PlaylistManager.extra.";
    /**
     * Name of the saved playlist in the app's private files; file() and saved() both read it.
     */
    private static final String FILE = "Podcast4520_playlist.json";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void firstStartExpandsTrackArraysAndSavesJson() throws Exception {
        Podcast4520 podcast = launch().get();

        // With no file yet, the load reports NOT_FOUND, so an expansion and a save follow it.
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), events());
        String[] titles = podcast.getResources().getStringArray(R.array.Podcast4520_track_titles);
        assertEquals(titles.length, podcast.getListView().getAdapter().getCount());
        assertEquals(titles[2], podcast.m_playlist.getItem(2).getTitle());

        // The saved JSON holds one track per title: index 3 is an asset with an empty date and
        // index 4 is a live stream.
        JSONObject json = saved();
        assertEquals("Podcast4520/podcast_playlist_252483_86290_4520", json.getString("id"));
        assertEquals("com.mivorio.dev86290.app252483.Podcast4520_Episode", json.getString("ownerClassName"));
        JSONArray tracks = json.getJSONArray("tracks");
        assertEquals(titles.length, tracks.length());
        JSONObject first = tracks.getJSONObject(0);
        assertEquals("http://127.0.0.1:18089/podcast/episode1.mp3", first.getString("uri"));
        assertEquals("Mon, 06 May 2024 08:00:00 +0000", first.getString("date"));
        assertEquals("The first episode: what the show is about.", first.getString("description"));
        JSONObject asset = tracks.getJSONObject(3);
        assertEquals("ASSET", asset.getString("type"));
        assertEquals("", asset.getString("date"));
        assertEquals("A short welcome that comes with the app.", asset.getString("description"));
        assertEquals("LIVE_STREAM", tracks.getJSONObject(4).getString("type"));
    }

    @Test
    public void secondStartLoadsFileAndStaleFileIsExpandedAgain() throws Exception {
        // The first launch builds and saves the playlist; its timestamp is kept to show that the
        // later load does not rebuild it.
        launch().pause().stop().destroy();
        Host.pump();
        long built = saved().getLong("timestamp");
        shadowOf(Host.app()).clearBroadcastIntents();

        ActivityController<Podcast4520> second = launch();
        // A fresh file is loaded rather than expanded, and the save that follows keeps the
        // original timestamp.
        assertEquals(Arrays.asList("PLAYLIST_LOADED", "PLAYLIST_SAVED"), events());
        assertEquals(5, second.get().getListView().getAdapter().getCount());
        assertEquals(built, saved().getLong("timestamp"));
        second.pause().stop().destroy();
        Host.pump();

        // Built two days ago: older than the one-day maximum age.
        JSONObject json = saved().put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        // Only the timestamp changes (2 × 86400000 ms = 172800000 ms back), so age is the sole
        // reason for the next launch to expand.
        Files.write(file().toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        shadowOf(Host.app()).clearBroadcastIntents();
        Podcast4520 third = launch().get();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:STALE", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), events());
        assertEquals(5, third.getListView().getAdapter().getCount());
        // A rebuilt file carries a timestamp from within the last day.
        assertTrue(saved().getLong("timestamp") > System.currentTimeMillis() - 86400000L);
    }

    @Test
    public void stoppingScreenSavesPlaylistUnlessSaveUnderWay() throws Exception {
        ActivityController<Podcast4520> controller = launch();
        Playlist playlist = controller.get().m_playlist;
        // The SAVE intent crosses the binder as a parcel.
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel so the read starts where the write began; recycle
        // then returns the parcel to its pool.
        playlist.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Playlist copy = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isEqualTo(playlist));
        // Besides isEqualTo, both copies must serialise to the same PlaylistCache text.
        assertEquals(json(playlist), json(copy));

        // Deleting the file first proves that the stop itself writes a new one.
        assertTrue(file().delete());
        shadowOf(Host.app()).clearBroadcastIntents();
        controller.pause().stop();
        Host.pump();
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), events());
        assertEquals(5, saved().getJSONArray("tracks").length());

        // A save still under way (its status stored) is not started again.
        assertTrue(file().delete());
        // commit() writes synchronously, so the status is already stored before the screen stops
        // again.
        status().edit().putString("STATUS", "SAVING").commit();
        // restart and resume bring the stopped screen back so it can be stopped a second time.
        controller.restart().resume().pause().stop();
        Host.pump();
        assertFalse(file().exists());
    }

    @Test
    public void cancelStopsQueuedLoad() throws Exception {
        // With the worker paused, the load the screen asks for on start stays queued; the CANCEL
        // below then removes it before it runs.
        holdWorker();
        Podcast4520 podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        podcast.startService(manager("CANCEL"));
        Host.pump();

        // The load never runs, so no PLAYLIST_NOT_LOADED is sent, the list stays empty and the
        // manager no longer reports loading.
        assertEquals(Arrays.asList("ERROR:CANCELLED_LOADING"), events());
        assertEquals(0, podcast.getListView().getCount());
        assertFalse(Podcast4520_PlaylistManager.isLoading(podcast));
    }

    @Test
    public void cancelStopsQueuedExpansion() throws Exception {
        holdWorker();
        Podcast4520 podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        // Cancel as soon as the screen has asked for the expansion.
        podcast.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Starting the cancel from inside the receiver reaches the paused worker while the
                // expansion request still waits in its queue.
                context.startService(manager("CANCEL"));
            }
        }, new IntentFilter(P + "broadcast.PLAYLIST_NOT_LOADED"));
        Host.pump();

        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND", "ERROR:CANCELLED_EXPANDING"), events());
        assertFalse(Podcast4520_PlaylistManager.isExpanding(podcast));
        // No expansion or save ran, so no file was written.
        assertFalse(file().exists());
    }

    @Test
    public void errorsBroadcastStatusAndUnreadableFileIsExpandedAgain() throws Exception {
        // Text that is not JSON makes the load fail with ERROR_LOADING rather than NOT_FOUND, and
        // the screen expands again.
        try (FileOutputStream out = Host.app().openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write("not json".getBytes(StandardCharsets.UTF_8));
        }
        launch();
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:ERROR_LOADING", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), events());
        assertEquals(5, saved().getJSONArray("tracks").length());

        shadowOf(Host.app()).clearBroadcastIntents();
        // The SAVE carries only a file name, and EXPAND and LOAD carry no extras; each request
        // ends in its own error broadcast, in the order the intents were started.
        Host.app().startService(manager("SAVE").putExtra(X + "FILENAME", FILE));
        Host.app().startService(manager("EXPAND"));
        Host.app().startService(manager("LOAD"));
        Host.pump();
        assertEquals(Arrays.asList("ERROR:ERROR_SAVING", "ERROR:ERROR_EXPANDING", "ERROR:ERROR_LOADING"), events());
    }

    private static ActivityController<Podcast4520> launch() throws Exception {
        // setup() takes the activity through create, start and resume; the pump follows so that
        // callers see the manager's broadcasts.
        ActivityController<Podcast4520> controller = Robolectric.buildActivity(Podcast4520.class).setup();
        Host.pump();
        return controller;
    }

    /** Holds the manager's worker thread, so requests wait in its queue until the host runs them. */
    private static void holdWorker() throws Exception {
        Object manager = Host.service(Podcast4520_PlaylistManager.class);
        // The looper is taken by reflection from the service's mServiceLooper field; pausing its
        // shadow keeps posted messages queued.
        shadowOf((Looper) ReflectionHelpers.getField(manager, "mServiceLooper")).pause();
    }

    private static String json(Playlist playlist) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Serialises through PlaylistCache into memory and returns it as UTF-8 text for
        // comparison.
        new PlaylistCache(playlist).write(new DataOutputStream(out));
        return out.toString("UTF-8");
    }

    private static Intent manager(String action) {
        // Explicit intent to the manager class; for example, "CANCEL" becomes P + "action.CANCEL".
        return new Intent(P + "action." + action, null, Host.app(), Podcast4520_PlaylistManager.class);
    }

    private static android.content.SharedPreferences status() {
        // The manager's preferences file, where the STATUS key is stored.
        return Host.app().getSharedPreferences("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager", 0);
    }

    private static File file() {
        return Host.app().getFileStreamPath(FILE);
    }

    private static JSONObject saved() throws Exception {
        // Parses the whole file as UTF-8 JSON; this throws if the file is missing.
        return new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
    }

    /** The manager's broadcasts so far: the action's last word and the status it carries, if any. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Walks every broadcast recorded since the last clearBroadcastIntents, in the order sent.
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            String action = intent.getAction();
            // Broadcasts from other senders are skipped.
            if (action == null || !action.startsWith(P + "broadcast.")) continue;
            String status = intent.getStringExtra(X + "STATUS");
            // P.length() + 10 skips P and "broadcast." (10 characters). For example, the action
            // ending in broadcast.PLAYLIST_NOT_LOADED with STATUS NOT_FOUND gives
            // "PLAYLIST_NOT_LOADED:NOT_FOUND".
            events.add(action.substring(P.length() + 10) + (status != null ? ":" + status : ""));
        }
        return events;
    }
}
