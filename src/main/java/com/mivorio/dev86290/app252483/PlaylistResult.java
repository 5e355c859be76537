package com.mivorio.dev86290.app252483;

import java.util.List;

/**
 * Holder for one playlist parse: its info, track list and a loaded flag.
 */
public final class PlaylistResult
{
	public PlaylistInfo info;
	public List tracks;
	public boolean loaded;
}
