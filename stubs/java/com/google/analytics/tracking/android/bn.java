package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK's Tracker (obfuscated name bn). Every hit is dropped.
 */
public class bn
{
    /** A boolean tracker setting, called right after creation. */
    public void a(boolean value)
    {
    }

    /** sendEvent(category, action, label, value) */
    public void a(String category, String action, String label, Long value)
    {
    }

    /** setAppVersion(String) */
    public void b(String appVersion)
    {
    }

    /** sendView(String) */
    public void c(String screenName)
    {
    }
}
