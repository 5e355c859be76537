/*
 * Background pass over the podcast playlist that reconciles each track's cache entry with storage
 * and with the audio service. It clears the downloaded flag when the file is gone. It resets
 * leftover PLAYING or STREAMING statuses to STOPPED and starts auto-downloads for queued items on
 * mounted storage. It also writes the live status of the service's current track. doInBackground
 * returns whether any entry was written, and onPostExecute then refreshes the list adapter on the
 * UI thread.
 */
package com.mivorio.dev86290.app252483;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
	final Podcast4520 podcast;

	public CacheRefreshTask(Podcast4520 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		// Despite its name, set true whenever an entry is written, and returned as the change flag
		// that onPostExecute checks.
		boolean notUsed = false;
		if (podcast.m_playlist != null && podcast.m_cacheService != null)
		{
			String state = Environment.getExternalStorageState();
			// Read-only mounted storage also counts as present, so files on it keep their
			// downloaded flag if isInCache finds them.
			boolean externalStorageStatePresent = "mounted".equals(state) || "mounted_ro".equals(state);
			boolean storageMounted = StorageHelper.isStorageMounted();
			if (podcast.m_audioService != null)
			{
				// Every use of sameAsCurrent is paired with playlistActive, so a track is treated
				// as current only when the service holds this same playlist.
				boolean playlistActive = podcast.m_playlist.hasSameTracks(podcast.m_audioService.getPlaylist());
				AudioItem currentTrack = playlistActive ? podcast.m_audioService.getCurrentItem() : AudioItem.empty();
				int count = podcast.m_playlist.size();
				int index = 0;
				// isCancelled is checked before each item, so a cancel stops the walk between
				// items rather than mid-item.
				while (index < count && !isCancelled())
				{
					AudioItem item = podcast.m_playlist.getItem(index);
					if (item != null)
					{
						String cacheKey = item.getUri();
						boolean sameAsCurrent = item.isSameItem(currentTrack);
						if (podcast.m_cacheService.hasItem(cacheKey))
						{
							CacheItem cacheItem = podcast.m_cacheService.getItem(cacheKey);
							// A downloaded entry is marked not downloaded when storage is absent,
							// or when isInCache finds no file.
							if (cacheItem.isDownloaded() && (!externalStorageStatePresent || !podcast.isInCache(cacheKey)))
							{
								podcast.m_cacheService.setBooleanValue(cacheKey, false);
								notUsed = true;
							}
							CacheSource source = cacheItem.getStatus();
							// Queued items on mounted storage go to the auto-download branch;
							// every other status lands here. Here a PLAYING or STREAMING status on
							// a track that is not the service's current one becomes STOPPED.
							// Example: track 3 still marked PLAYING after the service moved to
							// track 4 is reset.
							if (!storageMounted || source != CacheSource.QUEUED)
							{
								if (source == CacheSource.PLAYING || source == CacheSource.STREAMING)
								{
									if (!playlistActive || !sameAsCurrent)
									{
										podcast.m_cacheService.putItem(cacheKey, CacheSource.STOPPED);
										notUsed = true;
									}
								}
							}
							else if (item.isAutoDownload() && !item.getDownload().isComplete())
							{
								// Only items flagged auto-download whose download is not complete
								// are started.
								podcast.m_cacheService.download(item.getUri(), false, false);
							}
						}
						// Runs after the reset above, so the current track's status is rewritten
						// from the live service state. An idle service leaves the status as it
						// was.
						if (playlistActive && sameAsCurrent)
						{
							if (podcast.m_audioService.isPlaying())
							{
								if (podcast.m_audioService.isStreaming())
								{
									podcast.m_cacheService.putItem(cacheKey, CacheSource.STREAMING);
									notUsed = true;
								}
								else
								{
									podcast.m_cacheService.putItem(cacheKey, CacheSource.PLAYING);
									notUsed = true;
								}
							}
							else if (podcast.m_audioService.isPaused())
							{
								podcast.m_cacheService.putItem(cacheKey, CacheSource.PAUSED);
								notUsed = true;
							}
						}
					}
					index++;
				}
			}
			else
			{
				// Without an audio service, only the downloaded flags are checked; statuses are
				// left untouched.
				int count = podcast.m_playlist.size();
				int index = 0;
				while (index < count && !isCancelled())
				{
					AudioItem item = podcast.m_playlist.getItem(index);
					if (item != null)
					{
						String cacheKey = item.getUri();
						if (podcast.m_cacheService.hasItem(cacheKey))
						{
							CacheItem cacheItem = podcast.m_cacheService.getItem(cacheKey);
							if (cacheItem.isDownloaded() && (!externalStorageStatePresent || !podcast.isInCache(
									cacheKey)))
							{
								podcast.m_cacheService.setBooleanValue(cacheKey, false);
								notUsed = true;
							}
						}
					}
					index++;
				}
			}
		}
		else if (podcast.m_playlist != null)
		{
			AudioCacheService unused = podcast.m_cacheService;
		}
		return new Boolean(notUsed);
	}

	@Override
	protected final void onCancelled()
	{
		// Do nothing
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		Boolean changed = (Boolean) result;
		// A cancelled task skips the refresh, and the list is redrawn only when at least one entry
		// changed.
		if (!isCancelled() && changed.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
