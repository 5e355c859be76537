/*
 * Passes Google Analytics opt-out reports on to Analytics.setTrackingEnabled with the tracker's
 * application context, inverting the flag so opting out turns tracking off.
 */
package com.mivorio.dev86290.app252483;

import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Analytics opt out listener.
 */
final class AnalyticsOptListener implements GoogleAnalytics.AppOptOutCallback
{
    final AnalyticsTracker analytics;

    AnalyticsOptListener(final AnalyticsTracker analytics)
    {
        this.analytics = analytics;
    }

    @Override
    public final void reportAppOptOut(final boolean optOut)
    {
        Analytics.setTrackingEnabled(this.analytics.appContext, !optOut);
    }
}
