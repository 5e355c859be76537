/*
 * Playback lifecycle states: stopped, preparing, playing or paused.
 */
package com.mivorio.dev86290.app252483;

enum PlaybackState
{
    Stopped,
    Preparing,
    Playing,
    Paused
}
