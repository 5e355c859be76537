/*
 * Robolectric tests that drive the launcher, Podcast4520, and the Flickr3231 photo feed through
 * menu items and the action bar's list navigation, then check the intents these screens start. The
 * open, choose and navigate helpers each call Host.pump() after acting and before returning. Two
 * tests continue into the preference screens. One changes the playback mode and plays an episode
 * twice. The other unticks analytics tracking and then rebuilds the About dialog.
 */
package com.mivorio.dev86290.app252483;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app shell as a new user meets it from the launcher: navigation, home, about, preferences, analytics. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private Podcast4520 podcast;

    /**
     * setup() takes the launcher through create, start and resume, and each test gets a fresh
     * launcher.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        Host.pump();
    }

    /**
     * Builds any activity from the given intent the same way setUp builds the launcher, so the
     * intent's component and extras reach the new screen.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.pump();
        return activity;
    }

    /** Picks a menu item the way the action bar hands it to the screen. */
    private static boolean choose(Activity activity, int id) throws Exception {
        // The menu item is built from the id alone; the returned flag is whether the screen
        // reported the selection as handled.
        boolean handled = activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
        Host.pump();
        return handled;
    }

    /** Picks an entry of the navigation list and returns the screen it starts. */
    private static Intent navigate(Activity activity, ActionBar bar, int position) throws Exception {
        bar.setSelectedNavigationItem(position);
        Host.pump();
        // getNextStartedActivity removes the intent it returns, so a later call gives the next
        // started intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void navigationListSwitchesBetweenPodcastAndPhotos() throws Exception {
        ActionBar bar = podcast.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
        // Position 0 is the podcast launcher and position 1 is the photo feed.
        assertEquals(2, bar.getNavigationItemCount());
        assertEquals(0, bar.getSelectedNavigationIndex());

        Intent photos = navigate(podcast, bar, 1);
        assertEquals(Flickr3231.class.getName(), photos.getComponent().getClassName());
        // Picking the photos entry leaves the launcher's own selection at 0, while the feed marks
        // index 1 once it is opened.
        assertEquals(0, podcast.getSupportActionBar().getSelectedNavigationIndex());

        Flickr3231 feed = open(Flickr3231.class, photos);
        assertEquals(1, feed.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(Podcast4520.class.getName(), navigate(feed, feed.getSupportActionBar(), 0).getComponent().getClassName());
    }

    @Test
    public void homeGoesToTheLauncher() throws Exception {
        Flickr3231 feed = open(Flickr3231.class, new Intent(podcast, Flickr3231.class));
        assertTrue(choose(feed, android.R.id.home));
        Intent home = shadowOf(feed).getNextStartedActivity();
        assertEquals(Podcast4520.class.getName(), home.getComponent().getClassName());
        // The home intent must carry CLEAR_TOP, the flag that brings an existing launcher instance
        // to the top of the task.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // On the launcher itself home has nowhere to go.
        choose(podcast, android.R.id.home);
        assertNull(shadowOf(podcast).getNextStartedActivity());
    }

    @Test
    public void aboutItemShowsTheAboutDialog() throws Exception {
        assertTrue(choose(podcast, R.id.about));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        // The title, version and developer lines are compared to literal strings, so a change to
        // those resources means changing this test too.
        assertEquals("About Mivorio Podcast", shadowOf(about).getTitle().toString());
        assertEquals("Version 3.2.9", text(about, R.id.app_version));
        TextView developer = about.findViewById(R.id.app_developer);
        assertEquals(View.VISIBLE, developer.getVisibility());
        assertEquals("Developed by Mivorio", developer.getText().toString());
        // The notice is expected to be visible here; the opt-out test checks the reverse after
        // tracking is turned off.
        assertEquals(View.GONE, about.findViewById(R.id.mivorio_logo).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.analytics_notice).getVisibility());
    }

    @Test
    public void listenModeChosenInPreferencesChangesHowTheEpisodePlays() throws Exception {
        assertTrue(choose(podcast, R.id.preferences));
        Intent prefsIntent = shadowOf(podcast).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), prefsIntent.getComponent().getClassName());
        PodcastPreferences prefs = open(PodcastPreferences.class, prefsIntent);
        ListPreference mode = (ListPreference) prefs.findPreference("playback_mode");
        assertEquals("STREAM", mode.getValue());

        AudioService player = play();
        // With STREAM the first play must stream. After setValue switches the mode to DOWNLOAD,
        // the second play must be local and the episode's URI must be cached by AudioCacheService.
        assertTrue(player.isStreaming());

        mode.setValue("DOWNLOAD");
        player = play();
        assertTrue(player.isPlayingLocal());
        assertTrue(Host.service(AudioCacheService.class).isCached(player.getCurrentItem().getUri()));
    }

    /** Opens the first episode from the list, presses play and returns the player it reached. */
    private AudioService play() throws Exception {
        // Each call clicks row 0 and opens a new episode screen from the recorded intent, so two
        // calls give two separate screens.
        podcast.getListView().performItemClick(null, 0, 0);
        Podcast4520_Episode episode = open(Podcast4520_Episode.class, shadowOf(podcast).getNextStartedActivity());
        episode.findViewById(R.id.play).performClick();
        Host.pump();
        return Host.service(AudioService.class);
    }

    @Test
    public void analyticsOptOutReachesAnalyticsAndAnalyticsTrackerStaysOff() throws Exception {
        // AnalyticsTracker must have no app context before the opt-out, and it must still have
        // none at the end.
        assertNull(AnalyticsTracker.getInstance().appContext);
        Flickr3231 feed = open(Flickr3231.class, new Intent(podcast, Flickr3231.class));
        assertTrue(choose(feed, R.id.preferences));
        Intent prefsIntent = shadowOf(feed).getNextStartedActivity();
        assertEquals(MivorioPreferencesActivity.class.getName(), prefsIntent.getComponent().getClassName());
        PreferenceActivity prefs = open(MivorioPreferencesActivity.class, prefsIntent);
        CheckBoxPreference tracking = (CheckBoxPreference) prefs.findPreference(Analytics.KEY_TRACKING_ENABLED);
        assertTrue(tracking.isChecked());
        // The first row is expected to be the tracking checkbox, which starts checked, so after
        // one click it must read unchecked.
        prefs.getListView().performItemClick(null, 0, 0);
        Host.pump();
        assertFalse(tracking.isChecked());
        // After the opt-out, the launcher must need no notice and Analytics must report itself
        // disabled.
        assertFalse(Analytics.isNoticeRequired(podcast));

        assertFalse(Analytics.isEnabled());
        // An About dialog built after the opt-out leaves the notice out.
        Dialog fresh = AboutDialogs.createAboutDialog(podcast);
        fresh.show();
        assertEquals(View.GONE, fresh.findViewById(R.id.analytics_notice).getVisibility());
        assertNull(AnalyticsTracker.getInstance().appContext);
    }

    /**
     * Returns a TextView's text as a String; a view with that id that is not a TextView throws a
     * ClassCastException.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
