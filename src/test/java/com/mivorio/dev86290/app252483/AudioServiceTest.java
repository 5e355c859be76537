package com.mivorio.dev86290.app252483;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void probe() throws Exception {
        Podcast4520 podcast = Robolectric.buildActivity(Podcast4520.class).setup().get();
        Host.pump();
        AudioService s = Host.service(AudioService.class);
        System.out.println("PL " + s.getPlaylist() + " size " + (s.getPlaylist() == null ? -1 : s.getPlaylist().size()) + " cache " + s.cacheService + " m_audio " + podcast.m_audioService);
        podcast.findViewById(R.id.play).performClick();
        Host.pump();
        System.out.println("state " + s.getPlaybackState() + " idx " + s.getCurrentIndex() + " player " + s.player + " pos " + s.getPosition());
        for (Intent i : shadowOf(Host.app()).getBroadcastIntents()) System.out.println("B " + i + " " + i.getExtras());
    }
}
