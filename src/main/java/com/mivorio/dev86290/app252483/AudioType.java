package com.mivorio.dev86290.app252483;

/**
 * Where a track plays from: a remote file (URI), a file in the playlist's asset folder, or a
 * live stream. The track types array names these constants.
 */
enum AudioType
{
	URI,
	ASSET,
	LIVE_STREAM;

	boolean isLiveStream()
	{
		return this == LIVE_STREAM;
	}
}
