package com.mivorio.dev86290.app252483;

import java.io.File;

/**
 * The downloaded copy of a track, at the item's source path.
 */
final class AudioDownload
{
	private final File file;

	AudioDownload(String path)
	{
		file = new File(path);
	}

	boolean isComplete()
	{
		return file.isFile();
	}
}
