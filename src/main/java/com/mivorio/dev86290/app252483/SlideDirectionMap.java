/*
 * Lookup table from SlideDirection ordinals to small case numbers: DOWN is 1, UP is 2, NONE is 3,
 * and any other constant is 0. Each store sits in its own try block, so a constant missing at run
 * time leaves its slot at 0 instead of stopping class initialization.
 */
package com.mivorio.dev86290.app252483;

// Referenced classes of package com.mivorio.dev86290.app252483:
//            SlideDirection

final class SlideDirectionMap
{

    static final int $SwitchMap$com$mivorio$dev86290$app252483$SlideDirection[];

    static 
    {
        // The array is sized by the enum's current constant count, so every ordinal has a slot.
        $SwitchMap$com$mivorio$dev86290$app252483$SlideDirection = new int[SlideDirection.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev86290$app252483$SlideDirection[SlideDirection.DOWN.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev86290$app252483$SlideDirection[SlideDirection.UP.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev86290$app252483$SlideDirection[SlideDirection.NONE.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
        }
    }
}
