package com.mivorio.dev86290.app252483;

/**
 * Thread-safe, lazy-loaded singleton holder for Analytics.
 */
final class AnalyticsHolder
{
    /**
     * The Analytics singleton instance.
     */
    public static final AnalyticsTracker instance = new AnalyticsTracker();
}
