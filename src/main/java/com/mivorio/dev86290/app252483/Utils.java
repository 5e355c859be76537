package com.mivorio.dev86290.app252483;

/**
 * Singleton class.
 */
public final class Utils
{
    /**
     * Private constructor prevents instantiation.
     */
    private Utils()
    {
        super();
    }

    /**
     * Package-private so UtilsHolder can create the single instance; the byte argument is ignored.
     */
    Utils(final byte ignored)
    {
        this();
    }

}
