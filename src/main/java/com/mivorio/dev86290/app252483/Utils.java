package com.mivorio.dev86290.app252483;

/**
 * Singleton class.
 */
public final class Utils
{
    /**
     * Package-private so UtilsHolder can create the single instance.
     */
    Utils()
    {
        super();
    }
}
