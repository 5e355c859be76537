package com.mivorio.dev86290.app252483;

/**
 * What happens when a track ends: stop at the end of the list, repeat the track or repeat the list.
 */
enum RepeatMode
{
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
