package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Podcast settings screen; holds the listen mode the podcast screens read on start.
 */
public class PodcastPreferences extends PreferenceActivity
{
    static final String KEY_PLAYBACK_MODE = "playback_mode";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_preferences);
    }

    /**
     * The stored value is a PlaybackMode name; STREAM until the user picks another.
     */
    static PlaybackMode getPlaybackMode(Context context)
    {
        return PlaybackMode.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name()));
    }
}
