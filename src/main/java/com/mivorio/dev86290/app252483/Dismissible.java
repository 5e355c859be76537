/*
 * Contract for something that can be dismissed and can report whether it is showing.
 */
package com.mivorio.dev86290.app252483;

public interface Dismissible
{
    public abstract void dismiss();

    public abstract boolean isShowing();
}
