package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of tracks with a current track, play settings and the playback state. The id
 * is the playlist's path; its folder holds the asset tracks.
 */
public final class Playlist implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	String id = "";
	String name = "";
	String description = "";
	/** Bit flags carried with the playlist; the app sets none. */
	int flags;
	PlaylistOptions options = new PlaylistOptions();
	final ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
	int currentIndex = -1;
	PlaybackState playbackState = PlaybackState.Stopped;
	/** When the playlist was built; a saved copy older than the load's maximum age is stale. */
	long timestamp;

	Playlist()
	{
	}

	/** Reads a playlist from the JSON that PlaylistCache loaded. */
	Playlist(PlaylistCache cache, Context context)
	{
		JSONObject json = cache.json;
		timestamp = cache.timestamp;
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		flags = json.optInt("flags");
		options.refreshMode = RefreshMode.valueOf(json.optString("refreshMode"));
		options.playOrder = PlayOrder.valueOf(json.optString("playOrder"));
		options.repeatMode = RepeatMode.valueOf(json.optString("repeatMode"));
		options.ownerClassName = json.optString("ownerClassName");
		options.ownerTag = json.optString("ownerTag");
		JSONArray items = json.optJSONArray("tracks");
		for (int i = 0; i < items.length(); i++)
			tracks.add(new AudioItem(items.optJSONObject(i)));
	}

	Playlist(Parcel parcel)
	{
		id = parcel.readString();
		name = parcel.readString();
		description = parcel.readString();
		flags = parcel.readInt();
		options.refreshMode = RefreshMode.valueOf(parcel.readString());
		options.playOrder = PlayOrder.valueOf(parcel.readString());
		options.repeatMode = RepeatMode.valueOf(parcel.readString());
		options.ownerClassName = parcel.readString();
		options.ownerTag = parcel.readString();
		parcel.readTypedList(tracks, AudioItem.CREATOR);
		currentIndex = parcel.readInt();
		playbackState = PlaybackState.valueOf(parcel.readString());
		timestamp = parcel.readLong();
	}

	/**
	 * The playlist is expanded from the app's track arrays when they hold tracks; otherwise the
	 * screen builds it directly.
	 */
	static boolean isExpandable(Context context)
	{
		return context.getResources().getStringArray(R.array.Podcast4520_track_files).length > 0;
	}

	/**
	 * Waits for a track change under way on another thread (those hold the class lock), so the
	 * caller then reads the current track it left.
	 */
	static synchronized void sync()
	{
	}

	String getId()
	{
		return id;
	}

	String getName()
	{
		return name;
	}

	String getDescription()
	{
		return description;
	}

	/** The folder part of the path, where the asset tracks are. */
	String getFolder()
	{
		return id.substring(0, Math.max(id.lastIndexOf('/'), 0));
	}

	PlaylistOptions getOptions()
	{
		return options;
	}

	int getFlags()
	{
		return flags;
	}

	List<AudioItem> getTracks()
	{
		return tracks;
	}

	/** Class name of the activity that shows this playlist's tracks. */
	String getOwnerClassName()
	{
		return options.ownerClassName;
	}

	/** Simple class name of the screen that built the playlist. */
	String getOwnerTag()
	{
		return options.ownerTag;
	}

	PlayOrder getPlayOrder()
	{
		return options.playOrder;
	}

	void setPlayOrder(PlayOrder playOrder)
	{
		options.playOrder = playOrder;
	}

	void setRepeatMode(RepeatMode repeatMode)
	{
		options.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	void setPlaybackState(PlaybackState state)
	{
		playbackState = state;
	}

	int size()
	{
		return tracks.size();
	}

	boolean isValidIndex(int index)
	{
		return index >= 0 && index < tracks.size();
	}

	/** The item at the index, or null when there is none. */
	AudioItem getItem(int index)
	{
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	String getUri(int index)
	{
		return tracks.get(index).getUri();
	}

	int indexOfItem(AudioItem item)
	{
		for (int i = 0; i < tracks.size(); i++)
			if (tracks.get(i).isSameItem(item))
				return i;
		return -1;
	}

	int indexOfUri(String uri)
	{
		for (int i = 0; i < tracks.size(); i++)
			if (tracks.get(i).getUri().equals(uri))
				return i;
		return -1;
	}

	/** -1 when no track is current. */
	int getCurrentIndex()
	{
		return currentIndex;
	}

	AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	boolean isCurrentTrack(int index)
	{
		return index == currentIndex;
	}

	void setCurrentTrack(int index)
	{
		synchronized (Playlist.class)
		{
			currentIndex = index;
		}
	}

	/** Moves back one track; before the first, ALL_TRACKS wraps to the last. */
	void previousTrack()
	{
		synchronized (Playlist.class)
		{
			if (currentIndex > 0)
				currentIndex--;
			else if (options.repeatMode == RepeatMode.ALL_TRACKS)
				currentIndex = tracks.size() - 1;
		}
	}

	/**
	 * Moves to the next track, a random one when shuffling. After the last track ALL_TRACKS wraps
	 * to the first; otherwise the last track stays current.
	 */
	void nextTrack(AdvanceMode mode)
	{
		synchronized (Playlist.class)
		{
			if (options.playOrder == PlayOrder.SHUFFLE)
				currentIndex = (int) (Math.random() * tracks.size());
			else if (currentIndex + 1 < tracks.size())
				currentIndex++;
			else if (options.repeatMode == RepeatMode.ALL_TRACKS)
				currentIndex = 0;
		}
	}

	/** The same tracks in the same order. */
	boolean hasSameTracks(Playlist other)
	{
		if (other == null || other.tracks.size() != tracks.size())
			return false;
		for (int i = 0; i < tracks.size(); i++)
			if (!tracks.get(i).isSameItem(other.tracks.get(i)))
				return false;
		return true;
	}

	/** Stricter than hasSameTracks: the same playlist on the same current track. */
	boolean isEqualTo(Playlist other)
	{
		return hasSameTracks(other) && id.equals(other.id) && currentIndex == other.currentIndex;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int parcelFlags)
	{
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(description);
		parcel.writeInt(flags);
		parcel.writeString(options.refreshMode.name());
		parcel.writeString(options.playOrder.name());
		parcel.writeString(options.repeatMode.name());
		parcel.writeString(options.ownerClassName);
		parcel.writeString(options.ownerTag);
		parcel.writeTypedList(tracks);
		parcel.writeInt(currentIndex);
		parcel.writeString(playbackState.name());
		parcel.writeLong(timestamp);
	}
}
