/*
 * Cubic ease-out curve calculation.
 */
package com.mivorio.dev86290.app252483;

public final class EasingUtils
{

    /**
     * Computes duration * ((time / change - 1)^3 + 1). Time 0 gives 0, time equal to change gives
     * duration, and half of change gives 0.875 * duration.
     */
    public static float easeOutCubic(float time, float duration, float change)
    {
        return ((duration * (((time = (float)(time / change) - 1.0F) * time) * time + 1.0F)) + 0.0F);
    }
}
