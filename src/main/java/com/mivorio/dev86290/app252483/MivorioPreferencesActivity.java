/*
 * Shows the settings from the mivorio_preferences XML and passes each change of the
 * tracking-enabled preference to Analytics.setTrackingEnabled.
 */
package com.mivorio.dev86290.app252483;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * App settings screen; holds the analytics opt-out and hands each change to Analytics.
 */
public class MivorioPreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.mivorio_preferences);
        // Only this preference gets the listener, and onPreferenceChange casts its new value to
        // Boolean, so it has to be a two-state preference.
        findPreference(Analytics.KEY_TRACKING_ENABLED).setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        Analytics.setTrackingEnabled(this, (Boolean)newValue);
        // Returning true lets the preference store the new value.
        return true;
    }
}
