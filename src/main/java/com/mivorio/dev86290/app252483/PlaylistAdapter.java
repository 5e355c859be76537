/*
 * Feeds a ListView from a Playlist, with one two-line row per track: the track's title, then a
 * status label. getView looks up the status in the cache store by the track's URI. For the current
 * track, it then overrides that status from the playlist's playback state. setPlaylist and
 * setCacheService swap their source and call notifyDataSetChanged so the list redraws.
 */
package com.mivorio.dev86290.app252483;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * List adapter over a playlist: one row per episode with its title and its status. The status
 * comes from the cache service; for the current track a playing or paused player takes over.
 */
final class PlaylistAdapter extends BaseAdapter
{
	private final Context m_context;
	private Playlist m_playlist;
	private CacheStore m_cacheService;

	PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheService)
	{
		m_context = context;
		m_playlist = playlist;
		m_cacheService = cacheService;
	}

	void setPlaylist(Playlist playlist)
	{
		m_playlist = playlist;
		notifyDataSetChanged();
	}

	void setCacheService(CacheStore cacheService)
	{
		m_cacheService = cacheService;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// A null playlist shows an empty list, so getView never runs without a playlist.
		return m_playlist != null ? m_playlist.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return m_playlist != null ? m_playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// The ids are row positions, so they do not follow a track when the playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(m_context).inflate(android.R.layout.simple_list_item_2, parent, false);
		AudioItem item = m_playlist.getItem(position);
		// Without a cache store, every track starts as NONE.
		CacheSource status = m_cacheService != null ? m_cacheService.getItemByKey(item.getUri()) : CacheSource.NONE;
		if (m_playlist.isCurrentTrack(position))
		{
			PlaybackState state = m_playlist.getPlaybackState();
			// A playing track shows PLAYING unless the store says STREAMING, which is kept. A
			// paused track shows PAUSED whatever the store said. Any other state keeps the store's
			// status.
			if (state == PlaybackState.Playing && status != CacheSource.STREAMING)
				status = CacheSource.PLAYING;
			else if (state == PlaybackState.Paused)
				status = CacheSource.PAUSED;
		}
		((TextView)row.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView)row.findViewById(android.R.id.text2)).setText(status.getDisplayText(m_context));
		return row;
	}
}
