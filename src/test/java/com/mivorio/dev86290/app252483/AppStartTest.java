/*
 * Checks that the launcher activity, once set up and pumped, is in list navigation mode with entry
 * 0 selected, and that its list has one row for each entry of the track titles array.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen starts with its action bar, navigation list and episode list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void launcherShowsNavigationAndEpisodes() throws Exception {
        // setup() takes the activity through its create, start and resume callbacks before the
        // action bar and list are read.
        Podcast4520 podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        Host.pump();

        ActionBar bar = podcast.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        assertEquals(0, bar.getSelectedNavigationIndex());
        ListView list = podcast.getListView();
        String[] titles = podcast.getResources().getStringArray(R.array.Podcast4520_track_titles);
        assertEquals(titles.length, list.getAdapter().getCount());
        // Guards against a pass in which both counts are zero.
        assertTrue(titles.length > 0);
    }
}
