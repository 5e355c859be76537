package com.mivorio.dev86290.app252483;

/**
 * Order in which the next track is chosen.
 */
enum PlayOrder
{
	SEQUENTIAL,
	SHUFFLE
}
