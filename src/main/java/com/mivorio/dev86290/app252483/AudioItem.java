package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist. AudioItemBuilder makes changed copies; the description and date come
 * from the playlist's track arrays.
 */
public final class AudioItem implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	String title;
	String artist;
	String album;
	AudioType type;
	/** Remote URL, or for an asset the file name in the playlist folder. */
	String uri;
	/** Path of the downloaded copy of the track; empty when there is none. */
	String source;
	String artwork;
	int duration;
	String description = "";
	String date = "";

	AudioItem(AudioItemBuilder builder)
	{
		title = builder.title;
		artist = builder.artist;
		album = builder.album;
		type = builder.type;
		uri = builder.uri;
		source = builder.source;
		artwork = builder.artwork;
		duration = builder.duration;
	}

	AudioItem(Parcel parcel)
	{
		title = parcel.readString();
		artist = parcel.readString();
		album = parcel.readString();
		type = AudioType.valueOf(parcel.readString());
		uri = parcel.readString();
		source = parcel.readString();
		artwork = parcel.readString();
		duration = parcel.readInt();
		description = parcel.readString();
		date = parcel.readString();
	}

	/** Reads an item as PlaylistCache writes it with toJson. */
	AudioItem(JSONObject json)
	{
		title = json.optString("title");
		artist = json.optString("artist");
		album = json.optString("album");
		type = AudioType.valueOf(json.optString("type"));
		uri = json.optString("uri");
		source = json.optString("source");
		artwork = json.optString("artwork");
		duration = json.optInt("duration");
		description = json.optString("description", null);
		date = json.optString("date");
	}

	JSONObject toJson() throws JSONException
	{
		return new JSONObject().put("title", title).put("artist", artist).put("album", album)
				.put("type", type.name()).put("uri", uri).put("source", source).put("artwork", artwork)
				.put("duration", duration).put("description", description).put("date", date);
	}

	/** An item with no track, which is the same item as no real one. */
	static AudioItem empty()
	{
		return new AudioItemBuilder().build();
	}

	String getTitle()
	{
		return title;
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	/** The publication date, as the track descriptions array gives it before the "|". */
	String getDate()
	{
		return date;
	}

	String getDescription()
	{
		return description;
	}

	int getDuration()
	{
		return duration;
	}

	AudioType getType()
	{
		return type;
	}

	String getUri()
	{
		return uri;
	}

	AudioDownload getDownload()
	{
		return new AudioDownload(source);
	}

	boolean isAsset()
	{
		return type == AudioType.ASSET;
	}

	boolean isLocalFile()
	{
		return type == AudioType.URI && (uri.startsWith("/") || uri.startsWith("file:"));
	}

	/** Remote files and live streams come over the network. */
	boolean isRemote()
	{
		return !isAsset() && !isLocalFile();
	}

	/** Only a remote file can be kept in the cache; a live stream never ends. */
	boolean isDownloadable()
	{
		return isRemote() && !type.isLiveStream();
	}

	/** A queued download of a downloadable track is started again without being asked. */
	boolean isAutoDownload()
	{
		return isDownloadable();
	}

	boolean isUnavailable()
	{
		return uri.length() == 0;
	}

	/** The same track: same type and URI, whatever metadata either copy has picked up. */
	boolean isSameItem(AudioItem other)
	{
		return other != null && type == other.type && uri.equals(other.uri);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(title);
		parcel.writeString(artist);
		parcel.writeString(album);
		parcel.writeString(type.name());
		parcel.writeString(uri);
		parcel.writeString(source);
		parcel.writeString(artwork);
		parcel.writeInt(duration);
		parcel.writeString(description);
		parcel.writeString(date);
	}
}
