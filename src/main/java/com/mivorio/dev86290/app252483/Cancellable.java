/*
 * Contract for objects that take a cancel request with a boolean flag and return a boolean result.
 */
package com.mivorio.dev86290.app252483;

public interface Cancellable
{
    public abstract boolean cancel(boolean flag);
}
