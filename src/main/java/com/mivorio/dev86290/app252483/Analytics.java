package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashSet;

/**
 * Static analytics facade over AnalyticsTracker. The user's choice (MivorioPreferencesActivity) is kept
 * in the default shared preferences; while it is off nothing reaches AnalyticsTracker.
 */
final class Analytics
{
    static final String KEY_TRACKING_ENABLED = "analytics_tracking_enabled";
    private static boolean enabled = true;
    /**
     * Events sent by trackThrottledEvent in the current session.
     */
    private static final HashSet<String> throttled = new HashSet<String>();

    static void init(Context context)
    {
        enabled = isNoticeRequired(context);
        AnalyticsTracker.getInstance().init(context);
    }

    static void startSession(Context context, String page)
    {
        if(enabled)
            AnalyticsTracker.getInstance().trackScreen(page);
    }

    /**
     * Lets each throttled event be sent once more in the next session.
     */
    static void endSession(Context context)
    {
        throttled.clear();
    }

    static void trackEvent(String category, String action, String label)
    {
        if(enabled)
            AnalyticsTracker.getInstance().trackEvent(category, action, label, null);
    }

    static void trackAction(String category, String action, String label)
    {
        trackEvent(category, action, label);
    }

    /**
     * Sends an event only the first time it occurs in a session.
     */
    static void trackThrottledEvent(String category, String action, String label)
    {
        if(throttled.add(category + "|" + action + "|" + label))
            trackEvent(category, action, label);
    }

    static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The about dialog's notice is shown while the user has not opted out.
     */
    static boolean isNoticeRequired(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TRACKING_ENABLED, true);
    }

    static void setTrackingEnabled(Context context, boolean trackingEnabled)
    {
        enabled = trackingEnabled;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_TRACKING_ENABLED, trackingEnabled).commit();
    }
}
