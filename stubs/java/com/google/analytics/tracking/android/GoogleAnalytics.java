package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK's GoogleAnalytics. It sends nothing.
 */
public class GoogleAnalytics
{
    /** Receives the stored opt-out setting. */
    public interface AppOptOutCallback
    {
        void reportAppOptOut(boolean optOut);
    }

    public static GoogleAnalytics getInstance(Context context)
    {
        return new GoogleAnalytics();
    }

    public Tracker getTracker(String trackingId)
    {
        return new Tracker();
    }

    public void requestAppOptOut(AppOptOutCallback callback)
    {
    }

    public void setAppOptOut(boolean optOut)
    {
    }
}
