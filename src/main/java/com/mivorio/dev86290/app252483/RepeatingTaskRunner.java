/*
 * Self-rescheduling Runnable for a RepeatingTask. Each run executes the owner's action and then
 * posts the owner's repeater again after delayMillis.
 */
package com.mivorio.dev86290.app252483;

// Referenced classes of package com.mivorio.dev86290.app252483:
//            RepeatingTask

final class RepeatingTaskRunner
    implements Runnable
{
    final RepeatingTask owner;

    RepeatingTaskRunner(RepeatingTask repeatingtask)
    {
        owner = repeatingtask;
    }

    @Override
    public void run()
    {
        // A null action ends the cycle, because nothing is posted again.
        if(owner.action != null)
        {
            owner.action.run();
            // Reposting after the action runs means each delay counts from the end of the previous
            // run.
            owner.handler.postDelayed(owner.repeater, owner.delayMillis);
        }
    }
}
