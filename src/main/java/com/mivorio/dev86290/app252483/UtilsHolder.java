package com.mivorio.dev86290.app252483;

/**
 * Thread-safe, lazy-loaded singleton holder for Utils.
 */
final class UtilsHolder
{
    /**
     * The Utils singleton instance.
     */
    public static final Utils instance = new Utils();
}
