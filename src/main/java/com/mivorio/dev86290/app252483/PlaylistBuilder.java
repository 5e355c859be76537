package com.mivorio.dev86290.app252483;

import android.content.Context;

import java.util.List;

/**
 * Builds a playlist: a new one for a screen (a context and a path), or an expansion that keeps
 * a playlist's id, name, options, flags and tracks and adds tracks from the track arrays. A build
 * under way on the playlist manager's thread can be cancelled.
 */
final class PlaylistBuilder
{
	private final Playlist playlist = new Playlist();
	private volatile TaskState state = TaskState.PENDING;

	PlaylistBuilder(Context context)
	{
		setContext(context);
	}

	PlaylistBuilder(String id, String name)
	{
		playlist.id = id;
		playlist.name = name;
	}

	/** The screen the playlist is built for becomes its owner tag. */
	PlaylistBuilder setContext(Context context)
	{
		playlist.options.ownerTag = context.getClass().getSimpleName();
		return this;
	}

	/** The path ("folder/name") is the playlist's id; its last part is the name. */
	PlaylistBuilder setPath(String path)
	{
		playlist.id = path;
		playlist.name = path.substring(path.lastIndexOf('/') + 1);
		return this;
	}

	PlaylistBuilder setDescription(String description)
	{
		playlist.description = description;
		return this;
	}

	PlaylistBuilder setRefreshMode(RefreshMode refreshMode)
	{
		playlist.options.refreshMode = refreshMode;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder)
	{
		playlist.options.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
	{
		playlist.options.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setActivityClassName(String className)
	{
		playlist.options.ownerClassName = className;
		return this;
	}

	PlaylistBuilder with(PlaylistOptions options)
	{
		playlist.options.refreshMode = options.refreshMode;
		playlist.options.playOrder = options.playOrder;
		playlist.options.repeatMode = options.repeatMode;
		playlist.options.ownerClassName = options.ownerClassName;
		playlist.options.ownerTag = options.ownerTag;
		return this;
	}

	PlaylistBuilder with(int flags)
	{
		playlist.flags = flags;
		return this;
	}

	PlaylistBuilder with(List<AudioItem> tracks)
	{
		playlist.tracks.addAll(tracks);
		return this;
	}

	/**
	 * Adds one track per file: its title, its type (an AudioType name) and its description, which
	 * may start with the episode date and a "|" ("Mon, 06 May 2024 08:00:00 +0000|Text").
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		if (!isCancelled())
			state = TaskState.RUNNING;
		for (int i = 0; i < files.length && !isCancelled(); i++)
		{
			AudioItemBuilder builder = new AudioItemBuilder();
			builder.uri = files[i];
			builder.title = titles[i];
			builder.type = AudioType.valueOf(types[i]);
			AudioItem item = builder.build();
			int separator = descriptions[i].indexOf('|');
			item.date = descriptions[i].substring(0, Math.max(separator, 0));
			item.description = descriptions[i].substring(separator + 1);
			// An empty description is none, which the episode screen shows as such.
			if (item.description.length() == 0)
				item.description = null;
			playlist.tracks.add(item);
		}
		return this;
	}

	/** The playlist, stamped with the build time; a cancelled build still returns it. */
	Playlist build()
	{
		playlist.timestamp = System.currentTimeMillis();
		if (!isCancelled())
			state = TaskState.DONE;
		return playlist;
	}

	boolean isPending()
	{
		return state == TaskState.PENDING;
	}

	boolean isRunning()
	{
		return state == TaskState.RUNNING;
	}

	boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	void cancel()
	{
		state = TaskState.CANCELLED;
	}
}
