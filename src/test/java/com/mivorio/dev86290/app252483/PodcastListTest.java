package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
    private static final String P = "com.mivorio.dev86290.app252483.";
    private static final String URL = "http://127.0.0.1:18089/podcast/episode";
    private ActivityController<Podcast4520> controller;
    private Podcast4520 podcast;

    @Before
    public void setUp() throws Exception {
        Host.start();
        launch();
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(Podcast4520.class).setup();
        podcast = controller.get();
        Host.pump();
    }

    private String row(int position) {
        View view = podcast.getListAdapter().getView(position, null, podcast.getListView());
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    private void click(int id) throws Exception {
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
        return (Menu) Class.forName("com.android.internal.view.menu." + type).getConstructor(Context.class).newInstance(context);
    }

    /** Long-presses the row and picks the entry of its context menu, which must be offered. */
    private List<String> longPress(int position, String pick) throws Exception {
        ContextMenu menu = (ContextMenu) menu(podcast, "ContextMenuBuilder");
        podcast.onCreateContextMenu(menu, podcast.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        if (pick != null) {
            assertTrue(pick + " in " + titles, titles.contains(pick));
            podcast.onContextItemSelected(menu.getItem(titles.indexOf(pick)));
            Host.pump();
        }
        return titles;
    }

    /** Builds the options menu as the window does and selects the item, which must be visible. */
    private Menu option(int id, boolean visible) throws Exception {
        Menu menu = menu(podcast, "MenuBuilder");
        podcast.onCreatePanelMenu(0, menu);
        podcast.onPreparePanel(0, null, menu);
        assertEquals(visible, menu.findItem(id).isVisible());
        podcast.onMenuItemSelected(0, menu.findItem(id));
        return menu;
    }

    private static String pref() {
        return Host.app().getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null);
    }

    @Test
    public void rowsShowTitlesAndStatusAndTheListKeepsItsPosition() throws Exception {
        assertEquals(5, podcast.getListAdapter().getCount());
        assertEquals("Episode 1: Getting Started|", row(0));
        assertEquals("Live Radio|", row(4));
        podcast.getListView().setSelection(3);
        Host.pump();
        int first = podcast.getListView().getFirstVisiblePosition();
        assertTrue(first > 0);
        controller.pause().stop().destroy();
        launch();
        assertEquals(first, podcast.getListView().getFirstVisiblePosition());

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
        assertEquals("Episode 1: Getting Started|Streaming", row(0));
        click(R.id.pause);
        assertTrue(player().isPaused());
        assertEquals("Episode 1: Getting Started|Paused", row(0));
        click(R.id.next);
        assertEquals(1, player().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, player().getCurrentIndex());
        click(R.id.stop);
        assertFalse(player().isPrepared());

        click(R.id.indicator_repeat_box);
        assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", pref());
        click(R.id.indicator_repeat_box);
        assertEquals("ONE_TRACK", pref());
    }

    @Test
    public void longPressMenuActsOnTheRow() throws Exception {
        assertEquals(List.of("Download and play", "Download", "Stream", "Share"), longPress(0, "Stream"));
        assertTrue(player().isStreaming());
        assertEquals(0, player().getCurrentIndex());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Host.pump();
        longPress(0, "Pause");
        assertTrue(player().isPaused());
        longPress(0, "Rewind");
        assertEquals(0, player().getPosition());
        longPress(0, "Stop");
        assertFalse(player().isPrepared());

        longPress(1, "Download");
        assertTrue(cache().isCached(URL + "2.mp3"));
        assertEquals("Episode 2: Going Further|Downloaded", row(1));
        assertEquals(List.of("Play", "Delete download", "Share"), longPress(1, "Delete download"));
        assertFalse(cache().isCached(URL + "2.mp3"));
        assertEquals("Downloaded file deleted.", ShadowToast.getTextOfLatestToast());

        longPress(2, "Download and play");
        assertTrue(player().isPlayingLocal());
        assertEquals(2, player().getCurrentIndex());
        assertEquals("Episode 3: Questions and Answers|Playing", row(2));

        cache().putItem(URL + "1.mp3", CacheSource.DOWNLOADING);
        longPress(0, "Cancel download");
        // ...

        longPress(0, "Share");
        Intent share = shadowOf(podcast).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Episode 1: Getting Started", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
