package com.mivorio.dev86290.app252483;

/**
 * How a playlist is refreshed; MANUAL waits for the user's refresh.
 */
enum RefreshMode
{
	MANUAL
}
