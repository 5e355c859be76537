/*
 * Audio focus states: no focus, no focus but ducked playback allowed, or focus held.
 */
package com.mivorio.dev86290.app252483;

enum AudioFocus
{
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused
}
