package com.mivorio.dev86290.app252483;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpisodeScreenTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private Podcast4520_Episode open(int row) throws Exception {
        Podcast4520 podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        Host.pump();
        ListView list = podcast.getListView();
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(podcast).getNextStartedActivity();
        Podcast4520_Episode episode = Robolectric.buildActivity(Podcast4520_Episode.class, intent).setup().get();
        Host.pump();
        return episode;
    }

    @Test
    public void probe() throws Exception {
        Podcast4520_Episode e = open(0);
        dump(e.getWindow().getDecorView(), "");
        System.out.println("LONG " + e.findViewById(R.id.play).performLongClick());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DLG " + d);
        if (d instanceof android.app.AlertDialog) {
            ListView lv = ((android.app.AlertDialog) d).getListView();
            for (int i = 0; i < lv.getAdapter().getCount(); i++) System.out.println("ITEM " + lv.getAdapter().getItem(i));
        }
        org.robolectric.fakes.RoboMenu m = new org.robolectric.fakes.RoboMenu(e);
        System.out.println("PANEL " + e.onCreatePanelMenu(0, m) + " " + m.size());
        for (int i = 0; i < m.size(); i++) System.out.println("OPT " + m.getItem(i).getTitle() + " " + m.getItem(i).isVisible());
        System.out.println("CLICK " + shadowOf(e).clickMenuItem(R.id.preferences) + " " + shadowOf(e).getNextStartedActivity());
        System.out.println("STORAGE " + StorageHelper.isStorageMounted());
    }

    static void dump(View v, String in) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(in + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility()
                + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "")
                + (v instanceof android.widget.ProgressBar ? " p=" + ((android.widget.ProgressBar) v).getProgress() + "/" + ((android.widget.ProgressBar) v).getMax() : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), in + " ");
    }
}
