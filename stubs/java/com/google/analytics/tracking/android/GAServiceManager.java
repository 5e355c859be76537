package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK's GAServiceManager. Nothing is dispatched.
 */
public class GAServiceManager
{
    private static final GAServiceManager instance = new GAServiceManager();

    public static GAServiceManager getInstance()
    {
        return instance;
    }

    public void setDispatchPeriod(int dispatchPeriod)
    {
    }
}
