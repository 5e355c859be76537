package com.mivorio.dev86290.app252483;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A playlist as a JSON file in the app's private files: load reads one, write writes the
 * playlist given to the constructor. The timestamp is the playlist's build time.
 */
final class PlaylistCache
{
	volatile TaskState state = TaskState.PENDING;
	long timestamp;
	JSONObject json;
	private Playlist playlist;

	PlaylistCache()
	{
	}

	PlaylistCache(Playlist playlist)
	{
		this.playlist = playlist;
		timestamp = playlist.timestamp;
	}

	boolean isCancelled()
	{
		return state == TaskState.CANCELLED;
	}

	/** Throws FileNotFoundException when there is no such file, IOException when it is not JSON. */
	void load(Context context, String filename) throws IOException
	{
		DataInputStream in = new DataInputStream(context.openFileInput(filename));
		try
		{
			byte[] bytes = new byte[in.available()];
			in.readFully(bytes);
			json = new JSONObject(new String(bytes, "UTF-8"));
			timestamp = json.getLong("timestamp");
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		finally
		{
			in.close();
		}
		if (!isCancelled())
			state = TaskState.DONE;
	}

	void write(DataOutputStream out) throws IOException
	{
		try
		{
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.tracks)
				tracks.put(item.toJson());
			json = new JSONObject().put("timestamp", timestamp).put("id", playlist.id)
					.put("name", playlist.name).put("description", playlist.description)
					.put("flags", playlist.flags).put("refreshMode", playlist.options.refreshMode.name())
					.put("playOrder", playlist.options.playOrder.name())
					.put("repeatMode", playlist.options.repeatMode.name())
					.put("ownerClassName", playlist.options.ownerClassName)
					.put("ownerTag", playlist.options.ownerTag).put("tracks", tracks);
			out.write(json.toString().getBytes("UTF-8"));
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
	}
}
