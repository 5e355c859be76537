package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK's GoogleAnalytics.AppOptOutCallback (obfuscated name as).
 */
public interface as
{
    /** reportAppOptOut(boolean) */
    void a(boolean optOut);
}
