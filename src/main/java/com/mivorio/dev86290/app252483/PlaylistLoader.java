package com.mivorio.dev86290.app252483;

import java.io.ByteArrayInputStream;
import java.util.List;

/**
 * Contract for playlist parsers. parse turns a content stream, along with its path, type, source,
 * resolver and audio URL, into a PlaylistResult. The other methods expose the parsed tracks,
 * completion and a reset.
 */
public abstract interface PlaylistLoader
{
	public abstract PlaylistResult parse(ByteArrayInputStream contentStream, String filePath,
			String contentType, String source, UrlResolver resolver, String audioUrl);

	public abstract List getTracks();

	public abstract boolean isFinished();

	public abstract void reset();
}
