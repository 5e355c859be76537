/*
 * Holds an action and the settings that RepeatingTaskRunner uses to run it every delayMillis
 * milliseconds on a Handler.
 */
package com.mivorio.dev86290.app252483;

import android.os.Handler;

// Referenced classes of package com.mivorio.dev86290.app252483:
//            RepeatingTaskRunner

public final class RepeatingTask
{
    Runnable action;
    Handler handler;
    boolean running;
    Runnable repeater;
    int delayMillis;

    public RepeatingTask(Runnable runnable)
    {
        delayMillis = 500;
        if(runnable != null)
        {
            action = runnable;
            // With a null runnable no repeater is created, so both action and repeater stay null.
            repeater = new RepeatingTaskRunner(this);
        }
        // The Handler binds to the constructing thread's Looper, so construction needs a thread
        // with a Looper and the action runs on that thread.
        handler = new Handler();
    }
}
