/*
 * Checks the episode screen as it is reached from the list screen: open() taps a row, takes the
 * intent that was started and builds the episode activity from it, and stops the list screen the
 * first time. Helpers read view text and the seek bar, call the seek bar's listener, click views,
 * long-press through the context menu dialog, and build the options menu as the window would
 * before selecting an item. Each test starts from a fresh list screen in setUp and checks text,
 * visibility and the player and cache services after each step. Later steps rely on earlier ones,
 * such as a stored position that is read back when a row is reopened.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The episode screen, opened by a tap on a row of the list screen. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    /**
     * Row URIs are this prefix plus the 1-based episode number and ".mp3", so row 1 is
     * episode2.mp3.
     */
    private static final String URL = "http://127.0.0.1:18089/podcast/episode";
    /**
     * Prefix of the downloader's broadcasts; the last test sends some of these itself to change
     * the status text.
     */
    private static final String FD = "com.mivorio.dev86290.app252483.FileDownloader.broadcast.";
    private Podcast4520 podcast;
    /**
     * Kept until open() first stops the list screen, then set to null so it is not paused and
     * stopped twice.
     */
    private ActivityController<Podcast4520> listScreen;

    @Before
    public void setUp() throws Exception {
        Host.start();
        listScreen = Robolectric.buildActivity(Podcast4520.class).setup();
        podcast = listScreen.get();
        Host.pump();
    }

    private Podcast4520_Episode open(int row) throws Exception {
        ListView list = podcast.getListView();
        // Position and id are both the row; a null view is passed.
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(podcast).getNextStartedActivity();
        // The episode covers the list screen, which Android then stops.
        if (listScreen != null) listScreen.pause().stop();
        listScreen = null;
        // Built from the intent the list screen started, so the episode receives whatever extras
        // the list screen put in it.
        Podcast4520_Episode episode = Robolectric.buildActivity(Podcast4520_Episode.class, intent).setup().get();
        Host.pump();
        return episode;
    }

    private static String text(Podcast4520_Episode e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    private static int seek(Podcast4520_Episode e) {
        return ((SeekBar) e.findViewById(R.id.seekbar)).getProgress();
    }

    private static void drag(Podcast4520_Episode e, int to) throws Exception {
        SeekBar bar = (SeekBar) e.findViewById(R.id.seekbar);
        // Calls the listener with fromUser set to true, as a finger drag would, instead of setting
        // the progress.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, to, true);
        Host.pump();
    }

    private static void click(Podcast4520_Episode e, int id) throws Exception {
        e.findViewById(id).performClick();
        Host.pump();
    }

    private static void wait(int millis) throws Exception {
        // Advances the main looper's clock, running any delayed tasks due in that span, then
        // pumps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.pump();
    }

    private static AudioService player() throws Exception {
        return Host.service(AudioService.class);
    }

    /** Long-presses the view and picks the entry of the context menu, which must be offered. */
    private static List<String> longPress(Podcast4520_Episode e, int id, String pick) throws Exception {
        // The long click must be handled; the context menu is read as the list items of the latest
        // AlertDialog.
        assertTrue(e.findViewById(id).performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(items.getAdapter().getItem(i).toString());
        if (pick != null) {
            assertTrue(pick + " in " + titles, titles.contains(pick));
            int index = titles.indexOf(pick);
            // When pick is null, only the offered titles are returned; the dialog is dismissed
            // either way, so the next long press finds a new one.
            items.performItemClick(null, index, items.getAdapter().getItemId(index));
            Host.pump();
        }
        ShadowDialog.getLatestDialog().dismiss();
        return titles;
    }

    /** Builds the options menu as the window does and selects the item, which must be visible. */
    private static void option(Podcast4520_Episode e, int id, boolean visible) throws Exception {
        // MenuBuilder is internal, so it is made by reflection; creating and then preparing the
        // panel fills and updates the menu before the item's visibility is checked and the item
        // selected.
        Menu menu = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(Context.class).newInstance(e);
        e.onCreatePanelMenu(0, menu);
        e.onPreparePanel(0, null, menu);
        assertEquals(visible, menu.findItem(id).isVisible());
        e.onMenuItemSelected(0, menu.findItem(id));
        Host.pump();
    }

    @Test
    public void showsTheTappedEpisodeWithItsStoredPosition() throws Exception {
        Podcast4520_Episode e = open(0);
        assertEquals("Episode 1: Getting Started", text(e, R.id.title_text));
        assertEquals("1 of 5", text(e, R.id.track_text));
        assertEquals("May 6, 2024", text(e, R.id.date_text));
        assertEquals("The first episode: what the show is about.", text(e, R.id.description_text));
        // An untouched track shows an empty status and a total of 0:00.
        assertEquals("", text(e, R.id.status_text));
        assertEquals("0:00", text(e, R.id.time_total));
        // Until the player has learned the length, the bar keeps its default max of 100.
        drag(e, 80);

        // Reopening row 0 shows the dragged 80, so a drag on a track that isn't playing is stored.
        e = open(0);
        assertEquals(80, seek(e));
        e = open(3);
        assertEquals("4 of 5", text(e, R.id.track_text));
        // Row 3 has no date, so its date view is gone.
        assertEquals(View.GONE, e.findViewById(R.id.date_text).getVisibility());
        assertEquals("A short welcome that comes with the app.", text(e, R.id.description_text));

        // Played for a while and stopped, once the player has moved on the track opens at its position within its length.
        e = open(0);
        click(e, R.id.play);
        // seek(e) / 1000 == 46 accepts any position from 46000 to 46999 ms, which allows a little
        // drift in the 46 s played.
        wait(46000);
        option(e, R.id.stop, true);
        click(open(1), R.id.play);
        e = open(0);
        assertEquals("1:30", text(e, R.id.time_total));
        // The 1:30 length is 90000 ms, which is now the bar's max.
        assertEquals(90000, ((SeekBar) e.findViewById(R.id.seekbar)).getMax());
        assertEquals(46, seek(e) / 1000);

        // A track with no description text, expanded or loaded from the playlist file, says so.
        Playlist expanded = new PlaylistBuilder(podcast).addTracks(new String[] {URL + "1.mp3"}, new String[] {"Bare"},
                new String[] {"Mon, 06 May 2024 08:00:00 +0000|"}, new String[] {"URI"}).build();
        // The one-row playlist's description entry ends right after its '|', leaving an empty text
        // part.
        e = Robolectric.buildActivity(Podcast4520_Episode.class, new Intent(podcast, Podcast4520_Episode.class)
                .putExtra("TRACK_INDEX", 0).putExtra("PLAYLIST", expanded)).setup().get();
        assertEquals("No description available.", text(e, R.id.description_text));

        // Row 1's description is removed from the list screen's saved playlist file; a new list
        // screen loads that file, and the row then reports no description.
        File file = podcast.getFileStreamPath("Podcast4520_playlist.json");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        saved.getJSONArray("tracks").getJSONObject(1).remove("description");
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        Host.pump();
        assertEquals("No description available.", text(open(1), R.id.description_text));
    }

    @Test
    public void playPauseAndButtonsAreaFollowTheListenMode() throws Exception {
        Podcast4520_Episode e = open(0);
        click(e, R.id.play);
        assertTrue(player().isPlaying());
        assertEquals(0, player().getCurrentIndex());
        assertEquals("Playing", text(e, R.id.status_text));
        // While playing, the play button is gone, the total shows 1:30, and two seconds of clock
        // show 0:02.
        assertEquals(View.GONE, e.findViewById(R.id.play).getVisibility());
        assertEquals("1:30", text(e, R.id.time_total));
        wait(2000);
        assertEquals("0:02", text(e, R.id.time_current));

        click(e, R.id.pause);
        assertTrue(player().isPaused());
        assertEquals("Paused", text(e, R.id.status_text));
        assertEquals(View.VISIBLE, e.findViewById(R.id.play).getVisibility());
        // While paused, the current time blinks: it is hidden after 500 ms and shown again after
        // another 500 ms.
        wait(500);
        assertEquals(View.INVISIBLE, e.findViewById(R.id.time_current).getVisibility());
        wait(500);
        assertEquals(View.VISIBLE, e.findViewById(R.id.time_current).getVisibility());
        // Clicks on the buttons area switch between playing and paused.
        click(e, R.id.buttons);
        assertTrue(player().isPlaying());
        click(e, R.id.buttons);
        assertTrue(player().isPaused());

        // commit() writes synchronously, so the DOWNLOAD mode is in place before the next play,
        // which then caches row 1's file and plays it locally.
        PreferenceManager.getDefaultSharedPreferences(e).edit().putString(PodcastPreferences.KEY_PLAYBACK_MODE, "DOWNLOAD").commit();
        e = open(1);
        click(e, R.id.play);
        assertTrue(Host.service(AudioCacheService.class).isCached(URL + "2.mp3"));
        assertTrue(player().isPlaying());
        assertTrue(player().isPlayingLocal());
        assertEquals(1, player().getCurrentIndex());
    }

    @Test
    public void seekBarSeeksThePlayerOnlyOnItsTrackAndStoresThePosition() throws Exception {
        Podcast4520_Episode e = open(0);
        click(e, R.id.play);
        // On the playing track, a drag seeks the player to exactly 45000 ms.
        drag(e, 45000);
        assertEquals(45000, player().getPosition());
        assertEquals("0:45", text(e, R.id.time_current));

        e = open(1);
        // On another track, a drag only stores the position under that track's URI; the player
        // stays on row 0 at 45000 ms or later.
        drag(e, 20000);
        assertEquals("0:20", text(e, R.id.time_current));
        assertEquals(20000, Host.service(AudioCacheService.class).getIntValue(URL + "2.mp3"));
        assertEquals(0, player().getCurrentIndex());
        assertTrue(player().getPosition() >= 45000);
    }

    @Test
    public void longPressMenuActions() throws Exception {
        Podcast4520_Episode e = open(1);
        // The play button's menu on an uncached track offers exactly these three entries; Download
        // turns the status into Downloaded.
        List<String> offered = longPress(e, R.id.play, "Download");
        assertEquals(List.of("Download and play", "Download", "Stream"), offered);
        assertEquals("Downloaded", text(e, R.id.status_text));
        // Play from the buttons area uses the downloaded copy.
        longPress(e, R.id.buttons, "Play");
        assertTrue(player().isPlayingLocal());
        wait(3000);
        longPress(e, R.id.pause, "Pause");
        assertTrue(player().isPaused());
        // Rewind sets both the bar and the player to 0.
        longPress(e, R.id.play, "Rewind");
        assertEquals(0, seek(e));
        assertEquals(0, player().getPosition());
        longPress(e, R.id.play, "Stop");
        assertFalse(player().isPrepared());
        // Delete download is offered after the stop and clears episode2's cached state.
        longPress(e, R.id.play, "Delete download");
        assertFalse(Host.service(AudioCacheService.class).isCached(URL + "2.mp3"));

        e = open(2);
        // Row 2 streams; after a stop, Download and play makes it local while the player stays on
        // row 2.
        longPress(e, R.id.play, "Stream");
        assertTrue(player().isPlaying());
        assertFalse(player().isPlayingLocal());
        longPress(e, R.id.pause, "Stop");
        longPress(e, R.id.play, "Download and play");
        assertTrue(player().isPlayingLocal());
        assertEquals(2, player().getCurrentIndex());
    }

    @Test
    public void optionsMenuItems() throws Exception {
        Podcast4520_Episode e = open(0);
        // Nothing is playing yet, so go to current track is hidden, and selecting it anyway shows
        // a toast.
        option(e, R.id.goto_current_track, false);
        assertEquals("No track is currently playing.", ShadowToast.getTextOfLatestToast());
        click(e, R.id.play);
        wait(3000);
        // Rewind after 3 s sets the position and the time text to zero; 5 s more of play leave the
        // paused track at 5 s.
        option(e, R.id.rewind, true);
        assertEquals(0, player().getPosition());
        assertEquals("0:00", text(e, R.id.time_current));
        wait(5000);
        click(e, R.id.pause);

        // From a track the player has not measured, the paused one opens at its position within its length.
        e = open(2);
        // Jumps to row 0, the paused track, and opens it at its 5 s position.
        option(e, R.id.goto_current_track, true);
        assertEquals("1 of 5", text(e, R.id.track_text));
        assertEquals(5, seek(e) / 1000);
        option(e, R.id.stop, true);
        assertFalse(player().isPrepared());
        e = open(2);
        // Download and then delete from the options menu switch episode3's cached state on and
        // off.
        option(e, R.id.download, true);
        assertTrue(Host.service(AudioCacheService.class).isCached(URL + "3.mp3"));
        option(e, R.id.delete, true);
        assertFalse(Host.service(AudioCacheService.class).isCached(URL + "3.mp3"));

        // Opened with the playlist but no track, the screen and its menus offer no track's entries.
        e = Robolectric.buildActivity(Podcast4520_Episode.class, new Intent(podcast, Podcast4520_Episode.class)
                .putExtra("PLAYLIST", podcast.m_playlist)).setup().get();
        Host.pump();
        // Without a track index, the long-press menu offers only Play.
        assertEquals(List.of("Play"), longPress(e, R.id.play, null));
        option(e, R.id.preferences, true);
        // Preferences opens its screen, about opens a dialog, and the home item starts the list
        // screen.
        assertEquals(PodcastPreferences.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
        option(e, R.id.about, true);
        assertNotNull(ShadowDialog.getLatestDialog());
        e.onMenuItemSelected(0, new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertEquals(Podcast4520.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void broadcastsMoveTheScreenAlong() throws Exception {
        Podcast4520_Episode e = open(0);
        click(e, R.id.play);
        wait(3000);
        assertTrue(seek(e) >= 3000);
        assertEquals("0:03", text(e, R.id.time_current));
        // An IOException is registered for episode2's data source, so NEXT fails: 2 of 5 is shown
        // with status Error and a visible play button.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URL + "2.mp3"), new IOException("no"));
        e.startService(new Intent("com.mivorio.dev86290.app252483.audio.action.NEXT").setPackage(e.getPackageName()));
        Host.pump();
        assertEquals("2 of 5", text(e, R.id.track_text));
        assertEquals("Error", text(e, R.id.status_text));
        assertEquals(View.VISIBLE, e.findViewById(R.id.play).getVisibility());

        e = open(2);
        List<String> seen = new ArrayList<>();
        final Podcast4520_Episode shown = e;
        // Records the status text and the progress bar's visibility each time a PROGRESS broadcast
        // is received.
        e.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(text(shown, R.id.status_text) + "|" + shown.findViewById(R.id.download_progress).getVisibility());
            }
        }, new IntentFilter(FD + "PROGRESS"));
        option(e, R.id.download, true);
        // The first snapshot has a Downloading text with byte counts and visibility 8, which is
        // View.GONE; after the download the bar is still gone.
        assertTrue(seen.toString(), seen.get(0).matches("Downloading [0-9.]+ B of [0-9.]+ B\\|8"));
        assertEquals(View.GONE, e.findViewById(R.id.download_progress).getVisibility());
        option(e, R.id.delete, true);
        assertEquals("Deleted", text(e, R.id.status_text));
        // Deleted stays through 4000 ms and is cleared by 4500 ms.
        wait(4000);
        assertEquals("Deleted", text(e, R.id.status_text));
        wait(500);
        assertEquals("", text(e, R.id.status_text));

        // Broadcasts carrying row 2's FROM_URI change the status to Cancelled, and then to Error
        // followed by the message.
        e.sendBroadcast(new Intent(FD + "CANCELLED").putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", URL + "3.mp3"));
        Host.pump();
        assertEquals("Cancelled", text(e, R.id.status_text));
        e.sendBroadcast(new Intent(FD + "ERROR").putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", URL + "3.mp3")
                .putExtra("com.mivorio.dev86290.app252483.extra.ERROR_MESSAGE", "disk full"));
        Host.pump();
        assertEquals("Error: disk full", text(e, R.id.status_text));
    }
}
