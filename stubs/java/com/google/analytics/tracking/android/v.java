package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK's GAServiceManager (obfuscated name v). Nothing is
 * dispatched.
 */
public class v
{
    private static final v instance = new v();

    /** getInstance() */
    public static v a()
    {
        return instance;
    }

    /** setDispatchPeriod(int seconds) */
    public void a(int dispatchPeriod)
    {
    }
}
