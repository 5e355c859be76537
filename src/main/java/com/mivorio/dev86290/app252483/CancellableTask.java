/*
 * Subtype of Cancellable that adds no members and marks cancellable tasks.
 */
package com.mivorio.dev86290.app252483;

public interface CancellableTask extends Cancellable
{
}
