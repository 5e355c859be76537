package com.mivorio.dev86290.app252483;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote item's tags in the background through MediaMetadataRetriever on its URL and
 * hands them to the listener, as MetadataTask does for an asset.
 */
final class StreamTrackInfoTask extends AsyncTask<String, Integer, MetadataResult> implements Cancellable
{
	private MetadataResultListener listener;

	StreamTrackInfoTask(MetadataResultListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected final MetadataResult doInBackground(String... urls)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			return new MetadataResultBuilder()
				.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST))
				.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.build();
		}
		catch (RuntimeException exception)
		{
			// A URL the retriever cannot read gives the empty result.
			return MetadataResult.empty();
		}
		finally
		{
			try
			{
				retriever.release();
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
			}
		}
	}

	@Override
	protected final void onCancelled()
	{
		// A cancelled task reports nothing.
		listener = null;
	}

	@Override
	protected final void onPostExecute(MetadataResult metadata)
	{
		if (!isCancelled() && listener != null)
			listener.onMetadataResult(metadata);
	}
}
