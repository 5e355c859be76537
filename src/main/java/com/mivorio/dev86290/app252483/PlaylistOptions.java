package com.mivorio.dev86290.app252483;

/**
 * Play settings and owner of a playlist, carried over when a playlist is expanded.
 */
final class PlaylistOptions
{
	RefreshMode refreshMode = RefreshMode.MANUAL;
	PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	String ownerClassName = "";
	String ownerTag = "";
}
