package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK's ExceptionReporter (obfuscated name s). It reports
 * nothing and hands each uncaught exception to the handler it replaced.
 */
public class s implements Thread.UncaughtExceptionHandler
{
    private final Thread.UncaughtExceptionHandler original;

    public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler original, Context context)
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
