package com.mivorio.dev86290.app252483;

/**
 * Implemented by classes that need to know  audio focus
 * has changed either gained, lost, or lost but you can
 * maintain playback.
 */
public interface AudioFocusListener
{
    /**
     * Invoked when audio focus gained.
     */
    void onFocusGained();

    /**
     * Invoked when audio focus is lost.
     * @param canMaintainPlayback Indicates if playback may continue at a lowered volume.
     */
    void onFocusLost(final boolean canMaintainPlayback);
}
