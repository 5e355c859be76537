package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK's Tracker. Every hit is dropped.
 */
public class Tracker
{
    /** A boolean tracker setting, called right after creation. */
    public void a(boolean value)
    {
    }

    public void sendEvent(String category, String action, String label, Long value)
    {
    }

    public void setAppVersion(String appVersion)
    {
    }

    public void sendView(String screenName)
    {
    }
}
