package com.mivorio.dev86290.app252483;

/**
 * Receives the result of a stream server check on the main thread.
 */
public interface StreamCheckCallback
{
    void onStreamChecked(ShoutcastStatus info);
}
