package com.mivorio.dev86290.app252483;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network helper: the screens call its lifecycle hooks, and it shows no ads.
 */
final class AdHelper
{
    static void addAd(Activity activity, LinearLayout layout)
    {
    }

    static void hide()
    {
    }

    static void onBackPressed(Activity activity)
    {
    }

    static void pause()
    {
    }

    static void resume(Activity activity)
    {
    }

    static void start()
    {
    }

    static void stop()
    {
    }
}
