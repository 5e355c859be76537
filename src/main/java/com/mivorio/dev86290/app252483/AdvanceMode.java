package com.mivorio.dev86290.app252483;

/**
 * Who moves to the next track; MANUAL is the user's next button.
 */
enum AdvanceMode
{
	MANUAL
}
