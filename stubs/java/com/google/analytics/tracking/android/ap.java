package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK's GoogleAnalytics (obfuscated name ap). It sends nothing.
 */
public class ap
{
    /** getInstance(Context) */
    public static ap a(Context context)
    {
        return new ap();
    }

    /** getTracker(String trackingId) */
    public bn a(String trackingId)
    {
        return new bn();
    }

    /** requestAppOptOut(AppOptOutCallback) */
    public void a(as callback)
    {
    }

    /** setAppOptOut(boolean) */
    public void b(boolean optOut)
    {
    }
}
