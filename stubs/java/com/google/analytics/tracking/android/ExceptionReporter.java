package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK's ExceptionReporter. It reports nothing and hands each
 * uncaught exception to the handler it replaced.
 */
public class ExceptionReporter implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager, Thread.UncaughtExceptionHandler original, Context context)
    {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        if(original != null)
            original.uncaughtException(thread, throwable);
    }
}
