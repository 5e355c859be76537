package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK's GoogleAnalytics (obfuscated name ap). It keeps the
 * opt-out flag locally and sends nothing.
 */
public class ap
{
    private boolean optOut;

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

    /** requestAppOptOut(AppOptOutCallback): reports the current opt-out flag. */
    public void a(as callback)
    {
        callback.a(optOut);
    }

    /** setAppOptOut(boolean) */
    public void b(boolean optOut)
    {
        this.optOut = optOut;
    }
}
