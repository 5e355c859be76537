package com.mivorio.dev86290.app252483;

import android.content.Context;

import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Singleton class for handling the Analytics tracker initialization and sending events.
 */
public final class AnalyticsTracker
{
    /**
     * Nothing in this class assigns this flag, so init, trackScreen and trackEvent only act if it
     * is true when the class is loaded.
     */
    private static boolean trackingEnabled = false;
    Context appContext;
    private GoogleAnalytics googleAnalytics;
    private Tracker defaultTracker;

    /**
     * Package-private so AnalyticsHolder can create the single instance.
     */
    AnalyticsTracker()
    {
        super();
    }

    /**
     * Lazy loaded singleton instance access.
     */
    public static AnalyticsTracker getInstance()
    {
        // AnalyticsHolder is initialized on first access here, so the JVM creates the instance
        // lazily and only once.
        return AnalyticsHolder.instance;
    }

    /**
     * Allows initialization of reference members.
     * @param context Context for most service calls.
     */
    public final void init(final Context context)
    {
        // Read before appContext is assigned below, so the listener and exception handler are
        // installed only on the first call that produces a tracker.
        final boolean firstInit = null == appContext;

        if(null != context && trackingEnabled)
        {
            // The application context is kept rather than the passed one, so an Activity is not
            // held for the life of the singleton.
            appContext = context.getApplicationContext();
            googleAnalytics = GoogleAnalytics.getInstance(context);
            defaultTracker = googleAnalytics.getTracker("UA-00000000-1");
            defaultTracker.a(true);
            defaultTracker.setAppVersion("3.2.9");
        }

        // The current default uncaught-exception handler is read before it is replaced and is
        // passed to the new handler's constructor.
        if(firstInit && null != defaultTracker)
        {
            // Opt Out Listener
            setListener(new AnalyticsOptListener(this));
            GAServiceManager.getInstance().setDispatchPeriod(300);
            // Enable uncaught exception reporting
            Thread.setDefaultUncaughtExceptionHandler
            (
                new ExceptionReporter
                (
                    defaultTracker,
                    GAServiceManager.getInstance(),
                    Thread.getDefaultUncaughtExceptionHandler(),
                    appContext
                )
            );
        }
    }

    /**
     * Sets opt-out listener.
     * @param listener The listener to track opt-out requests.
     */
    public final void setListener(final GoogleAnalytics.AppOptOutCallback listener)
    {
        if(null != googleAnalytics)
        {
            googleAnalytics.requestAppOptOut(listener);
        }
    }

    /**
     * Track a user interaction with the specified view.
     * @param eventName The name of the view of interest.
     */
    public final void trackScreen(final String eventName)
    {
        // Both conditions are needed: a tracker alone does not send while tracking is disabled.
        if(null != defaultTracker && trackingEnabled)
        {
            defaultTracker.sendView(eventName);
        }
    }

    /**
     * Track an event.
     * @param category The Event category of interest.
     * @param action The Event action of interest.
     * @param label The Event label of interest.
     * @param value The Event value of interest.
     */
    public final void trackEvent(final String category, final String action, final String label, final Long value)
    {
        if(null != defaultTracker && trackingEnabled)
        {
            // Only a null label is replaced with the package name; an empty label is sent as it
            // is.
            String lbl = label != null ? label : "com.mivorio.dev86290.app252483";
            defaultTracker.sendEvent(category, action, lbl, value);
        }
    }

    /**
     * Changes the opt out status of the specified tracker.
     * @param optOut The new opt out status for Google Analytics.
     */
    public final void setOptOut(final boolean optOut)
    {
        if(null != googleAnalytics)
        {
            googleAnalytics.setAppOptOut(optOut);
        }
    }

    /**
     * Sends empty category, action and label with a value of 0; the empty label is not replaced by
     * the package name.
     */
    public final void trackDefaultEvent()
    {
        trackEvent("", "", "", 0L);
    }
}
