/*
 * Shows a podcast's episode list and drives playback, downloading and ringtone setting by sending
 * intents to background services. On start it binds the audio player and audio cache services and
 * registers four broadcast receivers; on stop it unbinds and unregisters them. The receivers call
 * back into this class's package-level fields and methods. The playlist is either loaded or
 * expanded by a playlist manager service, whose broadcasts set m_playlist and the list adapter, or
 * built directly when it cannot be expanded. The repeat mode, list position and track info dialog
 * contents survive restarts through preferences and saved instance state.
 */
package com.mivorio.dev86290.app252483;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class Podcast4520 extends SherlockListActivity implements View.OnClickListener 
{
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT_ID = 0;
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;
	
	/** 
	 * Build the text that will be displayed when a track is playing or 
	 * selected in the playlist. 
	 */
	private String buildListeningText(AudioItem audioItem)
	{
		// Empty is returned when there is no item, or when the item has neither a title nor a URI;
		// callers then fall back to the activity title.
		String listeningText = "";
		if (audioItem != null)
		{		
			String listeningTo = this.getString(R.string.listening_to);
			String title = audioItem.getTitle();
			
			// With a title the text is the listening_to string, the title, an optional bracket and
			// then the URI. For example, title T, artist A, no album and a date give "T (A, date)
			// uri". Each missing part drops out together with its comma, and the brackets appear
			// only when at least one of artist, album or date is present.
			if (title != null && title.length() > 0)
			{
				String text = listeningTo + " " + title;
				  
				String creator = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String dateString = audioItem.getDate();
						
				boolean haveCreator = creator != null && creator.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveDate = dateString != null && dateString.length() > 0;
				if (haveCreator || haveAlbum || haveDate)
				{
					text += " (";
					if (haveCreator)
					{
						text += creator;
						if (haveAlbum)
							text += ", " + album;
						if (haveDate)
						{
							// The parsed date must not be null, or getTime throws; it is shown as
							// a date with an abbreviated month.
							Date podcastDate = DateParser.parse(dateString);
							String dateText = DateUtils.formatDateTime(this, 
									podcastDate.getTime(),
									DateUtils.FORMAT_SHOW_DATE | 
									DateUtils.FORMAT_ABBREV_MONTH);
							text += ", " + dateText;
						}
					}
					else if (haveAlbum)
					{
						text += album;
						if (haveDate)
						{
							Date podcastDate = DateParser.parse(dateString);
							String dateText = DateUtils.formatDateTime(this, 
									podcastDate.getTime(),
									DateUtils.FORMAT_SHOW_DATE | 
									DateUtils.FORMAT_ABBREV_MONTH);
							text += ", " + dateText;
						}
					}
					else if (haveDate)
					{
						Date podcastDate = DateParser.parse(dateString);
						String dateText = DateUtils.formatDateTime(this, 
								podcastDate.getTime(),
								DateUtils.FORMAT_SHOW_DATE | 
								DateUtils.FORMAT_ABBREV_MONTH);
						text += dateText;
					}
					text += ")";
				}
				
				if (text.length() > 0)
					text += " ";
				// The URI is always appended last, so the shared text ends with the track's
				// address.
				listeningText = text + audioItem.getUri();
			}
			else
			{
				// no title because it was not in meta data 
				String name = audioItem.getUri();
				// Without a title, the text is just the listening_to string followed by the URI.
				if (name != null && name.length() > 0)
					listeningText = listeningTo + " " + audioItem.getUri();
			}
		}	
		return listeningText;	
	}

	private void setRingtone(int trackIndex, int ringtoneType)
	{
        // Checks run in this order: external storage is mounted, there is a playlist, the index is
        // valid and the item exists, and the track is not a live stream. Each failed check shows
        // its own toast and sends nothing.
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
        {
        	if (m_playlist != null)
        	{
        		AudioItem audioItem = null;
        		if (m_playlist.isValidIndex(trackIndex))
        			audioItem = m_playlist.getItem(trackIndex);
        		if (audioItem != null)
        		{
        			// If this is a live stream, don't set a ringtone
        			if (audioItem.getType().isLiveStream())
        		    	Toast.makeText(
        		    			this, 
        		    			getString(
        		    					R.string.unable_to_set_live_stream, 
        		    					getRingtoneName(ringtoneType)),
        		    					Toast.LENGTH_LONG).show();
        			else
        			{
    	    			// The service receives the item, the playlist's folder and the
    	    			// RingtoneManager type. Its success and error broadcasts are the actions
    	    			// that the ringtone receiver registers for.
    	    			Intent setRingtoneIntent = new Intent(this, 
    	    					SetRingtoneService.class);
    		    		setRingtoneIntent.putExtra(
    		    				"com.mivorio.dev86290.app252483.SetRingtoneService.AUDIO_ITEM", 
    		    				audioItem);
    		    		setRingtoneIntent.putExtra(
    		    				"com.mivorio.dev86290.app252483.SetRingtoneService.AUDIO_FOLDER", 
    		    				m_playlist.getFolder());
    		    		setRingtoneIntent.putExtra(
    		    				"com.mivorio.dev86290.app252483.SetRingtoneService.RINGTONE_TYPE", 
    		    				ringtoneType);
    		    		startService(setRingtoneIntent);	
        			}
        		}
        		else
    		    	Toast.makeText(
    		    			this, 
    		    			R.string.error_could_not_get_selected_item,
    		    			Toast.LENGTH_LONG).show(); 
        	}
        	else
		    	Toast.makeText(
		    			this, 
		    			R.string.error_no_attached_playlist,
		    			Toast.LENGTH_LONG).show();
        }
        else
        {
	    	Toast.makeText(
	    			this, 
	    			getString(
	    					R.string.unable_to_set_no_external_storage, 
	    					getRingtoneName(ringtoneType)),
	    					Toast.LENGTH_LONG).show(); 
        }
	}
	
	/**
	 * Binds m_playlist to the list. The first call creates the PlaylistAdapter; later calls swap
	 * in the playlist and, when bound, the cache service. The scroll position that
	 * saveListPosition stored is then restored.
	 */
	void refreshListView(ListView listView)
	{
    	if (listView != null)
    	{
    		// Set the playlist as the list adapter. 
    		if (getListAdapter() == null)
    			setListAdapter(new PlaylistAdapter(
    					this, 
    					m_playlist, 
    					m_cacheService));
    		else
    		{
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if (adapter != null)
    			{
    				adapter.setPlaylist(m_playlist);
    				// A null cache service is not pushed here, so the adapter keeps its previous
    				// one; onStop clears it explicitly.
    				if (m_cacheService != null)
    					adapter.setCacheService(m_cacheService);
    			}
    		}

    		// Get the saved list position
            SharedPreferences prefs = this.getPreferences(0);
            if (prefs != null)
            {
		        // Defaults of 0 put a list seen for the first time at its top. The top value is
		        // the pixel offset that View.getTop returned when it was saved.
		        int listIndex = prefs.getInt("listIndex", 0);
		        int listTop = prefs.getInt("listTop", 0);
	    		getListView().setSelectionFromTop(listIndex, listTop);
            }
    	}
	}	
	
	private void setRepeatMode(RepeatMode newRepeatMode, String modeChangeText)
	{
	    // The mode is applied to the player, the playlist and the static s_repeatMode together, so
	    // all three agree.
	    if (m_audioService != null)
	    	m_audioService.setRepeatMode(newRepeatMode);
	    
	    if (m_playlist != null)
	    	m_playlist.setRepeatMode(newRepeatMode);
	    s_repeatMode = newRepeatMode;
	    
	    // Remember the selected mode
        SharedPreferences prefs = this.getSharedPreferences(
        		"com.mivorio.dev86290.app252483.SoundBoardActivity", 0);
        if (prefs != null)
        {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null)
            {
            	// The mode is stored by enum name. Renaming a RepeatMode constant would make
            	// onCreate's valueOf throw on an old saved value.
            	prefsEditor.putString("REPEAT_MODE", newRepeatMode.name());
            	prefsEditor.commit();
            }
        }   		

        if (modeChangeText != null && modeChangeText.length() > 0)
        {
    		if (modeChangeText != null && modeChangeText.length() > 0)
    		{
    			// One toast is reused, so quick taps on the repeat box replace its message instead
    			// of queuing several toasts.
    			if (m_toast == null)
    				m_toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    			if (m_toast != null)
    			{
    				m_toast.setText(modeChangeText);
    				m_toast.show();
    			}
    		}
        }
	}
	 
    void setTrackTitle(String text)
    {
    	// The text is kept in m_statusText so onSaveInstanceState can restore it. The view is
    	// looked up lazily because playTrack and onStop drop the cached reference.
    	m_statusText = text;
		if (m_trackTitleTextView == null)
			m_trackTitleTextView = (TextView)findViewById(R.id.track_title);
		if (m_trackTitleTextView != null)
			m_trackTitleTextView.setText(text);
    }
    
    boolean isInCache(String uri)
    {
    	// True only when the cache service is bound and a file exists at the path it maps the URI
    	// to; a null or empty URI gives false without calling the service.
    	return m_cacheService != null && uri != null && uri.length() > 0 &&
    			new File(m_cacheService.getFilePath(uri)).exists();
    }

	/** The repeat mode the user last chose, which setRepeatMode stores; onCreate reads it back. */
	private static RepeatMode s_repeatMode = RepeatMode.OFF;

	/** The repeat mode the screen gives the player. */
	static RepeatMode getRepeatMode()
	{
		return s_repeatMode;
	}

	/** Updates the progress while playing and blinks the time label while paused, as the episode screen does. */
	static void applyPlayerState(Podcast4520 podcast, PlaybackState state)
	{
		// Any pending blink run is removed first, so repeated state broadcasts leave at most one
		// run scheduled.
		RepeatingTask blink = podcast.m_playerCallbacks;
		blink.handler.removeCallbacks(blink.repeater);
		// Only Paused keeps the blink going; any other state stops it and forces the time label
		// visible.
		blink.running = state == PlaybackState.Paused;
		if (blink.running)
			blink.handler.postDelayed(blink.repeater, blink.delayMillis);
		else if (podcast.m_currentTimeTextView != null)
			podcast.m_currentTimeTextView.setVisibility(View.VISIBLE);
		if (state == PlaybackState.Playing && podcast.m_seekbar != null)
		{
			// getDuration is called without a null check; the receiver calls this only after
			// isPlaylistActive has confirmed that the player is bound.
			podcast.m_seekbar.setMax(podcast.m_audioService.getDuration());
			// The updater is removed before it is posted, so a second Playing broadcast leaves
			// only one pending copy in the seek bar's queue.
			podcast.m_seekbar.removeCallbacks(podcast.m_updateTask);
			podcast.m_seekbar.post(podcast.m_updateTask);
		}
	}

	/** Waits for a track change under way in the player, so the screen then reads the state it left. */
	static void syncPlayerState()
	{
		Playlist.sync();
	}

	/** Redraws the rows, whose status comes from the cache and the player. */
	static void updateControls(Podcast4520 podcast)
	{
		BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/** Forgets the unbound cache service so that it can be bound again. */
	static void clearCacheState(Podcast4520 podcast)
	{
		podcast.m_cacheService = null;
		podcast.m_audioCacheConnecting = false;
	}

	/** Ends the loading state of the track info: no task and no pending item. */
	static void clearTrackInfoLoading(Podcast4520 podcast)
	{
		podcast.m_trackInfoTask = null;
		podcast.m_pendingTrackItem = null;
	}

	/** Each new track info gets a new dialog, scrolled to the top. */
	static void prepareTrackInfo(Podcast4520 podcast)
	{
		// Resetting the scroll and removing the dialog makes the next showDialog rebuild it
		// through onCreateDialog with a fresh view.
		podcast.m_trackInfoScrollY = 0;
		podcast.removeDialog(DIALOG_TRACK_INFO_ID);
	}

	/** Trims the track info fields (tag values are often padded); a missing value becomes empty. */
	static void applyTrackInfoFields(Podcast4520 podcast)
	{
		podcast.m_trackInfoTitle = trimmed(podcast.m_trackInfoTitle);
		podcast.m_trackInfoArtist = trimmed(podcast.m_trackInfoArtist);
		podcast.m_trackInfoAlbum = trimmed(podcast.m_trackInfoAlbum);
		podcast.m_trackInfoYear = trimmed(podcast.m_trackInfoYear);
		podcast.m_trackInfoShoutcast = trimmed(podcast.m_trackInfoShoutcast);
		podcast.m_trackInfoDescription = trimmed(podcast.m_trackInfoDescription);
	}

	private static String trimmed(String text)
	{
		// A null field becomes empty, so onPrepareDialog's length checks hide its row.
		return text != null ? text.trim() : "";
	}
	
	/**
	 * Makes the track current, hands the playlist to the player and asks it to play that index,
	 * resuming from the position the cache stores for the URI. If the player is not bound yet,
	 * nothing is sent.
	 */
	private void playTrack(int trackIndex)
	{
        if (m_playlist != null)
        	m_playlist.setCurrentTrack(trackIndex);

        // The item comes from the list adapter, so this throws if no adapter has been set.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (audioItem != null)
        {
	        if (m_audioService != null)
	        {
	    		m_audioService.setPlaylist(m_playlist);
	    		m_audioService.syncPlaylist();
	    		m_audioService.setActive(true);
	    		Intent audioIntent = new Intent(m_audioService.getPlayAction()).setPackage(getPackageName());
	    		audioIntent.putExtra(
	    				"com.mivorio.dev86290.app252483.extra.TRACK_INDEX", 
	    				trackIndex);
	
	    		// Resume from the saved position, if there is one
	    		if (m_cacheService != null)
	    		{
					// Only a stored value of 0 or more is sent as SEEK_TO; a negative value adds
					// no seek extra.
					int secondsToSkip = 
							m_cacheService.getIntValue(audioItem.getUri());
	    			if (secondsToSkip >= 0)
	    			{
	    				audioIntent.putExtra(
	    						"com.mivorio.dev86290.app252483.extra.SEEK_TO", 
	    						secondsToSkip);
	    			}
	    		}
	    		startService(audioIntent);
	    		
				// Cleared so that the next setTrackTitle looks the title view up again.
				m_trackTitleTextView = null; 
				
	    		// Marking the bind as pending lets bindAudioService skip a second bind; onStop
	    		// unbinds when either flag is set.
	    		if (!m_audioServiceBound)
	    		{
	    			m_audioServiceBinding = true;
		    		bindService(
		    				audioIntent, 
		    				m_audioServiceConnection, 
		    				Context.BIND_AUTO_CREATE);
	    		}
	        }
        }
	}
	
	/**
	 * Makes the player use the given playlist while keeping its place. If the player's current
	 * playlist differs but has the same tracks, its current track is carried over, matched first
	 * by item and then by URI, together with the playback state. A playlist with different tracks
	 * leaves the player untouched. The repeat mode is pushed last so it matches s_repeatMode.
	 */
	void updateServicePlaylist(Playlist playlist)
	{
		if (m_audioService != null && playlist != null)
		{
			Playlist playingPlaylist = m_audioService.getPlaylist();
			if (playingPlaylist != null)
			{
				// Called before the playing list's index and the service's current item are read,
				// just as syncPlayerState does before the screen reads player state.
				Playlist.sync();
				if (!playingPlaylist.isEqualTo(m_playlist))
				{
					// The playing list is totally different. 
					if (!playingPlaylist.hasSameTracks(playlist))
						return;
					
					// Find the current index and verify the item is 
					// equivalent.
					int trackIndex = playingPlaylist.getCurrentIndex();
					// The old list's index is trusted only if its item is the service's current
					// item. Otherwise the index is looked up in the new list: an item at 3 in the
					// old order that sits at 5 in the new one gives 5.
					if (trackIndex == -1 || playingPlaylist.getItem(trackIndex) == null || !playingPlaylist.getItem(trackIndex).isSameItem(
							m_audioService.getCurrentItem()))
					{
						AudioItem currentItem = m_audioService.getCurrentItem();
						if (currentItem != null)
						{
							trackIndex = playlist.indexOfItem(currentItem);
							if (trackIndex == -1)
								trackIndex = playlist.indexOfUri(currentItem.getUri());
						}
						else
							trackIndex = -1;
					}
					// An index of -1 or out of range leaves the new playlist's current track as it
					// was.
					if (playlist.isValidIndex(trackIndex))
						playlist.setCurrentTrack(trackIndex);
				}
				playlist.setPlaybackState(m_audioService.getPlaybackState());
			}
			m_audioService.setPlaylist(playlist);
			m_audioService.syncPlaylist();
			m_audioService.setRepeatMode(getRepeatMode());
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name. setRingtone's callers pass only the three
	 * supported types, and any other value throws.
	 */
	private String getRingtoneName(int ringtoneType)
	{
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			return this.getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return this.getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return this.getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException(
					"Invalid type: " + ringtoneType);
		}
	}	
	
	final void expandPlaylist()
	{
	    // The playlist manager receives a built playlist description plus the resource arrays for
	    // files, titles, descriptions and track types. It saves the result after expanding and
	    // answers with PLAYLIST_EXPANDED or an ERROR broadcast; the receiver's handling of either
	    // hides the progress shown here.
	    Intent expandIntent = new Intent(
	    		"com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.EXPAND", 
	    		null, 
	    		this, 
	    		Podcast4520_PlaylistManager.class);
	    Playlist newPlaylist = new PlaylistBuilder(this)
	   		.setPath("Podcast4520/podcast_playlist_252483_86290_4520")
	   		.setRefreshMode(RefreshMode.MANUAL)
	   		.setPlayOrder(getPlayOrder())
	   		.setRepeatMode(RepeatMode.OFF)
	   		.setActivityClassName("com.mivorio.dev86290.app252483.Podcast4520_Episode")
	   		.build();
	    // If the builder returns no playlist, the list is refreshed with whatever m_playlist
	    // already holds and no progress is shown.
	    if (newPlaylist != null)
	    {
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST", 
		    		newPlaylist);
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILES_RES_ID", 
		    		R.array.Podcast4520_track_files);
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.TITLES_RES_ID", 
		    		R.array.Podcast4520_track_titles);
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
		    		R.array.Podcast4520_track_descriptions);
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
		    		R.array.Podcast4520_track_types);
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", 
		    		"Podcast4520_playlist.json");
		    expandIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
		    		true);
		    
		    startService(expandIntent);
		    
		    showRefreshProgress();
	    }
	    else
	    {
	    	Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
	    	refreshListView(getListView());
	    }
	}
	
	final PlayOrder getPlayOrder()
	{
		// The order comes from the screen's playlist, else from the bound player, else SEQUENTIAL,
		// so a new playlist follows the player's order when this screen has none yet.
		PlayOrder playOrder = null;
		if (playOrder == null)
		{
			if (m_playlist != null)
				playOrder = m_playlist.getPlayOrder();
			else if (m_audioService != null)
				playOrder = m_audioService.getPlayOrder();
			else
				playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
	}
	
	private void saveListPosition()
	{
	    // Saves the first visible row and its pixel offset, which refreshListView restores with
	    // setSelectionFromTop. For example, row 4 scrolled 30 pixels above the top saves 4 and
	    // -30.
	    int firstVisibleIndex = getListView().getFirstVisiblePosition();
	    View index0view = getListView().getChildAt(0);
	    int index0top = index0view == null ? 
	    		0 : index0view.getTop(); 
	    SharedPreferences prefs = this.getPreferences(0);
	    if (prefs != null)
	    {
	    	SharedPreferences.Editor prefsEditor = prefs.edit();
	    	if (prefsEditor != null)
	    	{
	    		prefsEditor.putInt("listIndex", firstVisibleIndex);
	    		prefsEditor.putInt("listTop", index0top);
	    		// The playback state, saved by enum name, and the current index are stored only
	    		// when a playlist exists.
	    		if (m_playlist != null)
	    		{
	    			prefsEditor.putString(
	    					"playerState", 
	    					m_playlist.getPlaybackState().name());
	    			prefsEditor.putInt(
	    					"currentTrack", 
	    					m_playlist.getCurrentIndex());
	    		}
	    		prefsEditor.commit();
	    	}
	    }
	}
	
	void setCurrentTimeText(String text)
	{
		// Looked up lazily on first use; later calls reuse the view.
		if (m_currentTimeTextView == null)
			m_currentTimeTextView = (TextView)findViewById(R.id.time_current);
		if (m_currentTimeTextView != null)
			m_currentTimeTextView.setText(text);
	}

	final boolean isPlaylistActive()
	{
		// True when the player is bound and its playlist has the same tracks as this screen's.
		// Receivers and the prev and next buttons use it to choose between commanding the player
		// and moving the local selection.
		return m_audioService != null && m_playlist != null &&
				m_playlist.hasSameTracks(m_audioService.getPlaylist());
	}
	
    private Intent buildShareIntent()
    {
    	// The share text is chosen in order. First comes the player's now-playing text plus its
    	// current item's URI while the player is active. Next is the listening text of this
    	// playlist's selected track. Last is the listening_to string with the activity title.
    	String textToShare = "";
    	
    	// If this playlist is playing, get the full now playing text. 
    	if (m_audioService != null && m_audioService.isActive())
    	{
    		String nowPlaying = m_audioService.getNowPlayingText();
        	// The no_track placeholder is skipped so the share does not quote it as a title.
        	if (nowPlaying != null && nowPlaying.length() > 0 &&
        			!nowPlaying.equals(getString(R.string.no_track)))
        	{
        		textToShare = this.getString(R.string.listening_to);
        		textToShare += " " + nowPlaying;
        	}
        	
        	AudioItem nowPlayingItem = m_audioService.getCurrentItem();
        	if (nowPlayingItem != null)
        	{
        		if (textToShare.length() > 0)
        			textToShare += " ";
        		textToShare += nowPlayingItem.getUri();
        	}
    	}
    	else if (m_playlist != null && m_playlist.getCurrentIndex() != -1)
    	{
    		// This playlist is not playing, but a track is selected
    		AudioItem audioItem = m_playlist.getCurrentItem();
    		textToShare = buildListeningText(audioItem);
    	}
    	
    	// If we couldn't build text, use the activity title.
    	if (textToShare.length() == 0)
    	{
    		String activityTitle = 
    				ActionBarHelper.getActivityTitle(this, m_themeIndex);
    		textToShare = this.getString(R.string.listening_to);
    		textToShare += " " + activityTitle;
    	}    	
    	
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textToShare);

        return intent;
    }
	
	private void showRefreshProgress()
	{
        // The refresh menu item exists only after onCreateOptionsMenu has run. Until then the
        // request is remembered in m_startProgressWhenActionReady and replayed there.
        if (m_refreshActionItem != null)
        {
            m_refreshActionItem.setActionView(R.layout.actionbar_indeterminate_progress);
			m_startProgressWhenActionReady = false;
        }
        else
			m_startProgressWhenActionReady = true;		
	}
		
	final void hideRefreshProgress()
	{
        if (m_refreshActionItem != null)
			m_refreshActionItem.setActionView(null);
		// The pending request is cleared too, so a later menu creation does not show progress for
		// work that has ended.
		m_startProgressWhenActionReady = false;		
	}
	
	void startCacheRefresh()
	{
		// onStop cancels the task started here and drops the reference.
		m_cacheRefreshTask = new CacheRefreshTask(this);
		if (m_cacheRefreshTask != null)
			m_cacheRefreshTask.execute();
	}
		
	final void savePlaylist()
	{
	    // Sends m_playlist to the playlist manager under the same file name that the LOAD and
	    // EXPAND requests use.
	    Intent saveIntent = new Intent(
	    		"com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.SAVE", 
	    		null, 
	    		this, 
	    		Podcast4520_PlaylistManager.class);
	    saveIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", 
	    		"Podcast4520_playlist.json");
	    saveIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST", 
	    		m_playlist);
	    startService(saveIntent);
	}
	
	final void bindAudioService()
	{
		// The pending flag is set before bindService, so calls from onStart and the cache receiver
		// bind only once; onStop unbinds when either flag is set.
		if (!m_audioServiceBound && !m_audioServiceBinding)
		{
			m_audioServiceBinding = true;
			
			Intent bindIntent = new Intent("com.mivorio.dev86290.app252483.audio.action.START").setPackage(getPackageName());
			bindIntent.putExtra(
					"com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 
					2);
			bindService(
					bindIntent, 
					m_audioServiceConnection, 
					Context.BIND_AUTO_CREATE);
		}
	}
	 
    CacheRefreshTask m_cacheRefreshTask;
    private View m_trackInfoView;
    /**
     * Scroll offset of the track info text. It is saved in onSaveInstanceState, restored in
     * onCreate and reset to 0 by prepareTrackInfo.
     */
    int m_trackInfoScrollY;
    String m_trackInfoTitle;
    String m_trackInfoAlbum;
    String m_trackInfoArtist;
    String m_trackInfoYear;
    String m_trackInfoShoutcast;
    String m_trackInfoDescription;
    /**
     * The item whose info is being fetched. It is set when the info is requested, saved across
     * restarts, and cleared by clearTrackInfoLoading, a failed asset open or onDestroy.
     */
    AudioItem m_pendingTrackItem;
    Cancellable m_trackInfoTask;
    /**
     * Whether the playlist comes from the playlist manager; when true, onStop saves it.
     */
    private boolean m_playlistExpandable;
	private boolean m_retainingInstance;
    /**
     * List scroll state from onRestoreInstanceState; the next onResume applies it and drops it.
     */
    private Parcelable m_listState;
	private MenuItem m_refreshActionItem;
	private boolean m_startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh item; it is set when the playlist is expandable.
	 */
	private boolean m_needRefreshAction;
	boolean m_showingTrackInfo;
    /**
     * Private and never reassigned, so it stays 0 and list positions equal playlist indexes.
     */
    private int m_playlistOffset;
    Playlist m_playlist;
	CacheStore m_cacheStore;
    SeekBar m_seekbar;
	TextView m_currentTimeTextView;
    private TextView m_trackTitleTextView;
    private ImageView m_artView;
    private String m_statusText;

    // The background services and their receivers for the audio player,
    // the cache, ringtones and the playlist manager
    AudioService m_audioService;
	private Podcast4520$AudioServiceReceiver m_audioServiceReceiver;
    /**
     * Together with m_audioCacheConnecting, keeps onStart from binding the cache twice and tells
     * onStop whether to unbind.
     */
    boolean m_audioCacheBound;
    private boolean m_audioCacheConnecting;
    AudioCacheService m_cacheService;
    private Podcast4520$AudioCacheServiceReceiver m_audioCacheServiceReceiver;
    private Podcast4520$SetRingtoneReceiver m_setRingtoneReceiver;
    private Podcast4520$PlaylistManagerReceiver m_playlistManagerReceiver;

    /**
     * -1 until onCreate looks up this activity's theme index.
     */
    int m_themeIndex = -1;
    
    private PlaybackMode m_listenMode = PlaybackMode.STREAM;
    
	private Toast m_toast = null;
	
    /**
     * Bound means connected, and binding means a bindService call is pending; onStop unbinds if
     * either is set and then clears both.
     */
    boolean m_audioServiceBound = false;
    private boolean m_audioServiceBinding = false;

	// Status flags for context menu items; true if enabled, false if hidden
    private boolean m_ringtoneEnabled = false;
    private boolean m_notificationEnabled = false;
    private boolean m_alarmEnabled = false;
    private boolean m_shareEnabled = true;
    private boolean m_shareActionEnabled = false;
    
	boolean m_trackInfoRequested = false;
    
    /**
     * Used to post track info error feedback so it runs after the current dialog callback returns.
     */
    private final Handler m_handler = new Handler();
    
    private ServiceConnection m_audioServiceConnection = new PlayerServiceConnection(this);
    private ServiceConnection m_audioCacheConnection = new CacheServiceConnection(this);
	/**
	 * Blink timer for the time label while playback is paused, started and stopped by
	 * applyPlayerState.
	 */
	private RepeatingTask m_playerCallbacks = new RepeatingTask(new PodcastBlinkRunnable(this));
    Runnable m_updateTask = new PodcastProgressUpdater(this);
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() 
    {   
    	AdHelper.onBackPressed(this);
        super.onBackPressed();
    }   

    @Override
    public void onClick(View view) 
    {
    	// Play, pause and stop go to the bound player as intents. Prev and next go to the player
    	// when it holds this playlist, and otherwise move the local selection and redraw. The
    	// repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
    	if (view != null)
    	{	
			switch (view.getId()) 
			{
			case R.id.play:
		        // Start the playback
				if (m_audioService != null)
				{
		    		// The playlist is handed over first so that TRACK_INDEX refers to this
		    		// screen's list; without a playlist, index 0 is sent.
		    		m_audioService.setPlaylist(m_playlist);
					m_audioService.syncPlaylist();
					Intent audioIntent = new Intent(m_audioService.getPlayAction()).setPackage(getPackageName());
					audioIntent.putExtra(
							"com.mivorio.dev86290.app252483.extra.TRACK_INDEX", 
							m_playlist != null ? m_playlist.getCurrentIndex() : 0);
					audioIntent.putExtra(
							"com.mivorio.dev86290.app252483.extra.PLAYER_TYPE", 
							2);
		    		startService(audioIntent);
				  	Analytics.trackEvent(
		    				"Podcast", 
		    				"Play", 
		    				"Podcast4520");
				}
				break;
			case R.id.pause:
		        // Pause the playback
				if (m_audioService != null)
				{
					Intent audioIntent = new Intent(m_audioService.getPauseAction()).setPackage(getPackageName());
		    		startService(audioIntent);
				}
				break;
			case R.id.stop:
		        // Stop the playback
				if (m_audioService != null)
				{
					Intent audioIntent = new Intent(m_audioService.getStopAction()).setPackage(getPackageName());
		    		startService(audioIntent);
				}
				break;
			case R.id.prev:
				if (isPlaylistActive())
				{
		    		Intent audioIntent = new Intent(m_audioService.getPreviousAction()).setPackage(getPackageName());
		    		startService(audioIntent);
				}				   
				else if (m_playlist != null)
				{
					m_playlist.previousTrack();
	                BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null)
	                	adapter.notifyDataSetChanged();
				}
				else
			    	Toast.makeText(
			    			this, 
			    			R.string.error_no_playlist,
			    			Toast.LENGTH_LONG).show();
				break;
			
			case R.id.next:
				if (isPlaylistActive())
				{
		    		Intent audioIntent = new Intent(m_audioService.getNextAction()).setPackage(getPackageName());
		    		startService(audioIntent);
				}
				else if (m_playlist != null)
				{
					m_playlist.nextTrack(AdvanceMode.MANUAL);
	                BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                if (adapter != null)
	                	adapter.notifyDataSetChanged();
				}
				else
			    	Toast.makeText(
			    			this, 
			    			R.string.error_no_playlist,
			    			Toast.LENGTH_LONG).show();
				break;

			case R.id.indicator_shuffle_box:
				if (getPlayOrder() == PlayOrder.SEQUENTIAL)
				{
					PlayOrder newPlayOrder = PlayOrder.SHUFFLE;
				}
				else
				{
					PlayOrder newPlayOrder = PlayOrder.SEQUENTIAL;
				}
				break;
			case R.id.indicator_repeat_box:
				// Each tap moves one step, with a toast naming the new mode.
				RepeatMode newRepeatMode = getRepeatMode();
				switch (newRepeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
				break;
			}
    	}
    }
 
    /**
     * Each item's group id selects the action and its item id holds the list position. The groups
     * are: 1 to 3 ringtone types, 4 share, 6 track info, 11 download and play, 12 download, 13
     * cancel download, 14 and 15 play, 16 pause, 17 stop, 18 rewind and 19 delete.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
    {
        boolean handled = false;

        int selectedIndex = item.getItemId();
        if (selectedIndex != -1)
        {
        	// With the offset at 0, a menu built for row 7 acts on track 7.
        	int trackIndex = m_playlistOffset + selectedIndex;
        	
        	int groupId = item.getGroupId();
        	switch (groupId)
        	{
        	case 1:
        		// The ringtone groups act only when their flags are enabled; all three flags start
        		// false.
        		if (m_ringtoneEnabled)
        			setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
        		break;
        	case 2:
        		if (m_notificationEnabled)
        			setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
        		break;
        	case 3:
        		if (m_alarmEnabled)
        			setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
        		break;
        	case 4:
        	{
        		// Share
        		Intent sendIntent = null;
        		if (m_shareEnabled)
        		{
        			if (m_playlist != null)
        			{
        				AudioItem audioItem = m_playlist.getItem(trackIndex);
	        			if (audioItem != null)
	        			{
				    		String listeningText = buildListeningText(audioItem);
					        if (listeningText.length() == 0)
					        {
					    		String activityTitle = ActionBarHelper.getActivityTitle(
					    				this, 
					    				m_themeIndex);
						        listeningText = this.getString(R.string.listening_to);
						        listeningText += " " + activityTitle;
					        }
			        		sendIntent = new Intent(Intent.ACTION_SEND);
			        		sendIntent.setType("text/plain");
			        		sendIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
	        			}
	        			else
	        				Toast.makeText(
	        		    			this, 
	        		    			R.string.error_could_not_get_selected_item,
	        		    			Toast.LENGTH_LONG).show();	
        			}
        			else
		        		Toast.makeText(
		        			this, 
		        			R.string.error_no_attached_playlist,
		        			Toast.LENGTH_LONG).show();
        		}
        		if (sendIntent != null)
        			startActivity(sendIntent);        		
        		break;
        	}	
        	case 6:
        	{
				if (m_playlist != null)
				{
					AudioItem audioItem = m_playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						audioItem.getType().isLiveStream();
						// The item is stored before showDialog because onPrepareDialog reads it to
						// choose and start the info task.
						m_pendingTrackItem = audioItem;
	        			showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
        		break;
        	}
        	case 11:
        		if (m_playlist != null)
        		{
        			AudioItem audioItem = m_playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						if (audioItem.isDownloadable() && 
								!audioItem.getType().isLiveStream())
						{
					    	// With the cache bound, the download is requested directly. Otherwise
					    	// a DOWNLOAD intent with AUTOPLAY true starts the service, and a
					    	// DOWNLOADED broadcast for this playlist's track lets the cache
					    	// receiver start playback.
					    	if (m_cacheService != null)
					    	{
					    		m_cacheService.download(audioItem.getUri(), false, true);
					    	}
					    	else
					    	{
								Intent downloadIntent = new Intent(
										"com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
								downloadIntent.putExtra(
										"com.mivorio.dev86290.app252483.extra.FROM_URI", 
										audioItem.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev86290.app252483.extra.AUTOPLAY", 
										true);
								startService(downloadIntent);
					    	}
					    	Analytics.trackEvent(
					    				"Podcast", 
					    				"Play", 
					    				"Podcast4520");
						}
        			}
        		}
        	    break;
        	case 12:
        		if (m_playlist != null)
        		{
        			AudioItem audioItem = m_playlist.getItem(trackIndex);
					if (audioItem != null)
					{
						if (audioItem.isDownloadable() && 
								!audioItem.getType().isLiveStream())
						{
					    	if (m_cacheService != null)
					    	{
					    		m_cacheService.download(audioItem.getUri(), false, false);
					    	}
					    	else
					    	{
								Intent downloadIntent = new Intent(
										"com.mivorio.dev86290.app252483.AudioCache.action.DOWNLOAD").setPackage(getPackageName());
								downloadIntent.putExtra(
										"com.mivorio.dev86290.app252483.extra.FROM_URI", 
										audioItem.getUri());
								downloadIntent.putExtra(
										"com.mivorio.dev86290.app252483.extra.AUTOPLAY", 
										false);
								startService(downloadIntent);
					    	}
						}
        			}
        		}
        	    break;
        	case 13:
        		if (m_playlist != null && m_cacheService != null)
        		{
        			AudioItem audioItem = m_playlist.getItem(trackIndex);
					if (audioItem != null)
					{
				    	m_cacheService.cancelDownload(audioItem.getUri());
        			}
        		}
        	    break;
        	case 14:
        		playTrack(trackIndex);
        	    Analytics.trackEvent(
        				"Podcast", 
        				"Play", 
        				"Podcast4520");
        		break;
        	case 15:
                playTrack(trackIndex);
                Analytics.trackEvent(
        				"Podcast", 
        				"Play", 
        				"Podcast4520");
                break;
        	case 16:
            	// Pause and stop apply only to the track the player is on, and only while the
            	// player holds this playlist's tracks.
            	boolean canPause = m_audioService != null && m_playlist != null 
            			&& m_playlist.hasSameTracks(m_audioService.getPlaylist())
            			&& m_playlist.isCurrentTrack(trackIndex);
            	if (canPause)
            	{
        			m_audioService.syncPlaylist();
        			m_audioService.setActive(true);
        			startService(new Intent(m_audioService.getPauseAction()).setPackage(getPackageName()));
            	}
        		break;
        	case 17:
            	boolean canStop = m_audioService != null && m_playlist != null 
            			&& m_playlist.hasSameTracks(m_audioService.getPlaylist())
            			&& m_playlist.isCurrentTrack(trackIndex);
            	if (canStop)
            	{
        			m_audioService.syncPlaylist();
        			m_audioService.setActive(true);
        			startService(new Intent(m_audioService.getStopAction()).setPackage(getPackageName()));	// stop
            	}
                break;
                
            case 18:
            {
            	if (m_audioService != null && m_playlist != null)
            	{
	            	// Rewinding the player's current track seeks it to 0 and clears the stored
	            	// position. For any other track only the stored position is set to 0, so
	            	// playTrack would then send SEEK_TO 0.
	            	boolean canRewind = m_playlist.hasSameTracks(m_audioService.getPlaylist())
	            			&& m_playlist.isCurrentTrack(trackIndex);
	            	boolean reset = false;
	            	if (canRewind)
	            	{
	        			m_audioService.syncPlaylist();
	        			m_audioService.setActive(true);
	        			m_audioService.seekTo(0);
						if (m_cacheService != null)
							m_cacheService.setIntValue(m_playlist.getUri(trackIndex), 0);
	        			reset = true;
	            	}
					else if (m_cacheService != null)
					{
						m_cacheService.setIntValue(m_playlist.getUri(trackIndex), 0);
						reset = true;
					}
					
					if (reset)
					{
						// refresh
		                BaseAdapter adapter = (BaseAdapter)getListAdapter();
		                if (adapter != null)
		                	adapter.notifyDataSetChanged();
					}
            	}
                break;
            }
            case 19:
            {
            	if (m_playlist != null)
            	{
					AudioItem audioItem = m_playlist.getItem(trackIndex);
					if (audioItem != null)
					{
				    	// The direct call needs the bound cache; otherwise a DELETE intent starts
				    	// the service with the track's URI.
				    	if (m_cacheService != null)
				    	{
					    	m_cacheService.deleteItem(audioItem.getUri());
				    	}
				    	else
				    	{
		    				Intent startIntent = new Intent(
		    						"com.mivorio.dev86290.app252483.AudioCache.action.DELETE").setPackage(getPackageName());
		    				startIntent.putExtra("com.mivorio.dev86290.app252483.extra.FROM_URI", 
		    						audioItem.getUri());
		    				startService(startIntent);
				    	}
					}
            	}
                break;
            }
            default:
            	// Unknown groups return the superclass result at once.
            	return super.onContextItemSelected(item);
        	}
        	handled = true;
        }
        
        if (!handled)
        	handled = super.onContextItemSelected(item);
        
        return handled;
    }
    
    /**
     * Sets up the layout, action bar and context menu, then restores the repeat mode and any saved
     * dialog state. It then asks the playlist manager to load the saved playlist, or builds one
     * directly when the playlist is not expandable. If the manager is already loading, only the
     * refresh item flags and progress are restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);

        Analytics.init(this);
        
        // Cache theme styles for this activity
        if (m_themeIndex == -1)
        	m_themeIndex = ActionBarHelper.indexOfActivity(this);

        // Configure the action bar
    	ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureHomeButton(actionBar, false);
            ActionBarHelper.setupNavigationList(actionBar, m_themeIndex);
        }
        
        // Register for context menus
        ListView listView = getListView();
        registerForContextMenu(listView);

        // valueOf throws if the stored name does not match a RepeatMode constant; "OFF" is used
        // when nothing is stored.
        s_repeatMode = RepeatMode.valueOf(getSharedPreferences(
        		"com.mivorio.dev86290.app252483.SoundBoardActivity", 0).getString("REPEAT_MODE", "OFF"));

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        	frosting.setBackgroundColor(0x7f333333);

        // Set when the track info dialog was showing or loading before a restart.
        boolean startedTrackInfoTask = false;
		if (savedInstanceState != null)
		{
			m_showingTrackInfo = 
					savedInstanceState.getBoolean("ShowingTrackInfo");
			if (m_showingTrackInfo)
				startedTrackInfoTask = true;
			m_pendingTrackItem = 
					savedInstanceState.getParcelable("GettingTrackInfo");
			if (m_pendingTrackItem != null)
				startedTrackInfoTask = true;
			
			m_trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			m_trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			m_trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			m_trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			m_trackInfoShoutcast = 
					savedInstanceState.getString("TrackInfoShoutcast");
			m_trackInfoDescription = 
					savedInstanceState.getString("TrackInfoDescription");
			m_trackInfoScrollY = 
					savedInstanceState.getInt("TrackInfoScrollY", 0);
						
			m_statusText = savedInstanceState.getString("StatusText");
			if (m_statusText != null)
				setTrackTitle(m_statusText);
			
			m_startProgressWhenActionReady = 
					savedInstanceState.getBoolean(
							"StartProgressWhenActionReady");
			m_needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");							
			m_playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");							
		}
		
		if (!Podcast4520_PlaylistManager.isLoading(this))
		{
			m_playlistExpandable = Playlist.isExpandable(this);
			if (m_playlistExpandable)
			{
				// The refresh menu item is needed only for expandable playlists.
				m_needRefreshAction = true;
				
				// maxAge is 0 when track info was showing or loading before the restart, and
				// otherwise one day in milliseconds (86,400,000). The manager receives it as the
				// LOAD request's maximum age.
				long maxAge = startedTrackInfoTask ? 0L : DateUtils.DAY_IN_MILLIS;
				Intent startIntent = new Intent(
			    		"com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.LOAD", 
			    		null, 
			    		this, 
			    		Podcast4520_PlaylistManager.class);
			    startIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", 
			    		"Podcast4520_playlist.json");
			    startIntent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.MAX_AGE_MILLISECS", 
			    		maxAge);
			    // The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which
			    // makes the receiver call expandPlaylist.
			    startService(startIntent);
			}
			else
			{
			    // Create the playlist
			    m_playlist = new PlaylistBuilder(this)
			   		.setPath("Podcast4520/podcast_playlist_252483_86290_4520")
			   		.setContext(this)
			   		.setRefreshMode(RefreshMode.MANUAL)
			   		.setPlayOrder(getPlayOrder())
			   		.setRepeatMode(RepeatMode.OFF)
			   		.setActivityClassName("com.mivorio.dev86290.app252483.Podcast4520_Episode")
			   		.build();
			    
				// A directly built playlist is bound to the list at once, since no manager
				// broadcast will arrive for it.
				refreshListView(listView);
			}
		}
		else
		{
            // While the manager is busy, its broadcasts will deliver the playlist, so only the
            // flags are set here; progress is shown if it is expanding.
            if (savedInstanceState == null)
            	m_needRefreshAction = m_playlistExpandable = Playlist.isExpandable(this);
            if (Podcast4520_PlaylistManager.isExpanding(this))
            	showRefreshProgress();
		}

	    // The volume keys should always change the music volume.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);        
	        
	    AdHelper.addAd(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);
    }

    /**
     * Builds the menu for a valid track. For a downloadable remote track that is not cached,
     * download, download-and-play, cancel and stream are offered according to the cache's status
     * for the URI. For other tracks, play, pause, stop and delete are offered. Rewind appears when
     * the player is past 0 on this track or a stored position above 0 exists. The cache-dependent
     * items need the bound cache, and track info is always added.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	
		AdapterView.AdapterContextMenuInfo listInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = m_playlistOffset + listInfo.position;
        if (m_playlist != null && m_playlist.isValidIndex(trackIndex))
        {
			// Set the menu title to the track name.
			AudioItem audioItem = m_playlist.getItem(trackIndex);
			if (audioItem != null)
			{
				String title = audioItem.getTitle();
				menu.setHeaderTitle(title);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (m_cacheService != null)
			{
				if (audioItem != null && audioItem.isDownloadable() && 
						!audioItem.isLocalFile() &&
						!m_cacheService.isCached(audioItem.getUri()))
				{
					// This file is not in the cache, so allow download, 
					// download and play or stream.
					
					// Only allow download if not already queued, 
					// downloading, downloaded or playing
					String trackUri = audioItem.getUri();
					boolean canDownload = false;
					if (m_cacheService != null)
					{
						CacheSource downloadSource = 
								m_cacheService.getItemByKey(trackUri);
						// Download is offered only when the cache's entry for the URI is not
						// queued, downloading, downloaded or playing.
						canDownload = downloadSource != CacheSource.QUEUED &&
									downloadSource != CacheSource.DOWNLOADING &&
									downloadSource != CacheSource.DOWNLOADED &&
									downloadSource != CacheSource.PLAYING;
					}
					if (canDownload)
					{
						// Download and play only if not already streaming
						if (m_cacheService.getItemByKey(
								audioItem.getUri()) != CacheSource.STREAMING)
						{
							menu.add(
									11, 
									listInfo.position, 
									0, 
									R.string.podcast_context_menu_download_and_play);
						}
						
						// Download only
						menu.add(
								12, 
								listInfo.position, 
								0, 
								R.string.podcast_context_menu_download);
					}
					
					String cancelUri = audioItem.getUri();
					boolean downloading =
				    		m_cacheService != null && 
				    		m_cacheService.getItemByKey(cancelUri) == CacheSource.DOWNLOADING;
					if (downloading)
					{
						// cancel download
						menu.add(
								13, 
								listInfo.position, 
								0, 
								R.string.podcast_context_menu_cancel_download);
					}
					
					// Only allow streaming if not already streaming, 
					// downloading, downloaded or playing
					String streamUri = audioItem.getUri();
					boolean canStream = false;
					if (m_cacheService != null)
					{
						CacheSource downloadSource = 
								m_cacheService.getItemByKey(streamUri);
						// Streaming uses the same check, except that an already streaming entry
						// blocks it and a queued one does not.
						canStream = downloadSource != CacheSource.STREAMING &&
								downloadSource != CacheSource.DOWNLOADING &&
								downloadSource != CacheSource.DOWNLOADED &&
								downloadSource != CacheSource.PLAYING;
					}
					
					if (canStream)
					{
						// stream only
						menu.add(
								14, 
								listInfo.position, 
								0, 
								R.string.podcast_context_menu_stream);
					}

					boolean isCurrent = m_audioService != null && 
							m_playlist.hasSameTracks(m_audioService.getPlaylist()) && 
							m_playlist.isCurrentTrack(trackIndex);
			    	// These items use the player's live state, because this track is being played
			    	// from the network.
			    	if (isCurrent && m_audioService.isPlaying())
			    	{
				        menu.add(16, listInfo.position, 0, R.string.podcast_context_menu_pause);
			    	}
				    if (isCurrent && (m_audioService.isPlaying() ||
				    		m_audioService.isPaused()))
				    {
				    	// stop only if playing
			            menu.add(17, listInfo.position, 0, R.string.podcast_context_menu_stop);
				        if (m_audioService != null && m_audioService.getPosition() > 0)
				        {
			        		// rewind only if > 0
				            menu.add(18, listInfo.position, 0, R.string.podcast_context_menu_rewind);
				        } 
				    }
	                else if (m_cacheService.getIntValue(audioItem.getUri()) > 0)
			        {
		        		// rewind only if > 0
			            menu.add(18, listInfo.position, 0, R.string.podcast_context_menu_rewind);
			        } 
				}
    			else
				{
					// Not a downloadable file, OR it is in cache
					boolean isCurrent = m_audioService != null && 
							m_playlist.hasSameTracks(m_audioService.getPlaylist()) && 
							m_playlist.isCurrentTrack(trackIndex);
					
			    	// This branch reads the screen's playlist state, not the player's. Preparing
			    	// counts as playing for pause, and stop is offered for any state other than
			    	// Stopped.
			    	PlaybackState playState = m_playlist.getPlaybackState();

			    	if (!isCurrent || playState != PlaybackState.Playing)
			    	{
				        menu.add(15, listInfo.position, 0, R.string.podcast_context_menu_play);
			    	}
			    	if (isCurrent)
			    	{
				    	boolean playing = playState == PlaybackState.Playing || 
				    			playState == PlaybackState.Preparing;
				    	if (playing)
				    	{
				            menu.add(16, listInfo.position, 0, R.string.podcast_context_menu_pause);
				    	}
				    	if (playState != PlaybackState.Stopped)
				    	{
				            menu.add(17, listInfo.position, 0, R.string.podcast_context_menu_stop);
				    	}
				        if (m_audioService != null && m_audioService.getPosition() > 0)
				        {
			        		// rewind only if > 0
				            menu.add(18, listInfo.position, 0, R.string.podcast_context_menu_rewind);
				        } 
			    	}
	                else if (m_cacheService.getIntValue(audioItem.getUri()) > 0)
			        {
		        		// rewind only if > 0
			            menu.add(18, listInfo.position, 0, R.string.podcast_context_menu_rewind);
			        } 

					// Delete is offered only for tracks the cache reports as cached.
					if (audioItem != null && m_cacheService.isCached(audioItem.getUri()))
					{
			            menu.add(19, listInfo.position, 0, R.string.podcast_context_menu_delete);
					}
				}
			}
		    menu.add(6, listInfo.position, 0, R.string.track_info_dialog_title);
		    if (m_shareEnabled)
		    {
		        menu.add(4, listInfo.position, 0, R.string.audio_context_menu_share);
		    }
        }
	}
    
	/**
	 * Each dialog is created once per id and then reused; prepareTrackInfo removes the track info
	 * dialog so that a fresh view is inflated for each track.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id) 
		{ 
		case DIALOG_ABOUT_ID:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// The inflated view is kept so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll offset.
			m_trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
		          	.setView(m_trackInfoView)
		          	.setPositiveButton(R.string.ok, new DismissClickListener(this))
		          	.setOnCancelListener(new DismissCancelListener(this))
		          	.create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoaderCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// The share provider's intent is built only when the menu is created, so its text reflects
		// the state at that moment.
		if (m_shareActionEnabled)
    	{
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(buildShareIntent());
            }
    	}
    	else
        	menu.removeItem(R.id.share);

        ActionBarHelper.inflateMenu(inflater, menu);		
        // Creating the menu is when a deferred refresh progress is finally shown.
        if (m_needRefreshAction)
        {
            m_refreshActionItem = menu.findItem(R.id.refresh);
        	if (m_startProgressWhenActionReady)
				showRefreshProgress();
        }
        else
        {
        	m_refreshActionItem = null;
        	menu.removeItem(R.id.refresh);
        }
		
		return super.onCreateOptionsMenu(menu);
	}    
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        
        AudioService audioService = m_audioService;
        
        // A running track info task is cancelled so it does not report into a destroyed screen.
        if (m_trackInfoTask != null)
        {
        	m_trackInfoTask.cancel(true);
        	m_trackInfoTask = null;
        }
        m_pendingTrackItem = null;
        
        m_audioService = null;
        
        if (m_artView != null)
        {
        	m_artView.setImageDrawable(null);
        	m_artView.setBackgroundDrawable(null);
        	m_artView = null;
        }
    }		

	/**
	 * Opens the episode screen for the tapped track, passing the index and the whole playlist.
	 * CLEAR_TOP brings back an episode screen already in the task instead of stacking another.
	 */
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Show the track in the episode activity.
		int trackIndex = m_playlistOffset + position; 
    	if (trackIndex >= 0)
    	{
			Intent intent = new Intent(this, Podcast4520_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			intent.putExtra("PLAYLIST", m_playlist);
			startActivity(intent);
    	}	
    	super.onListItemClick(l, v, position, id);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = false;
        switch (item.getItemId()) 
        {
        // Items not handled here go first to ActionBarHelper and then to the superclass.
        case R.id.preferences:
        	handled = true;
			startActivity(new Intent(this, PodcastPreferences.class));
        	break;
        case R.id.stop:
        	handled = true;
			if (m_audioService != null)
	    		startService(new Intent(m_audioService.getStopAction()).setPackage(getPackageName()));
        	break;
        case R.id.share:
        	handled = true;
            startActivity(buildShareIntent());
            break;
            
        case R.id.refresh:
        {
            handled = true;
            // The list position is saved before expanding, so the refreshed list reopens at the
            // same row.
            saveListPosition();
            
            expandPlaylist();
        	Analytics.trackEvent(
					"Podcast", 
					"Refresh", 
					"Podcast4520");
			Analytics.trackThrottledEvent(
					"Podcast", 
					"Refresh", 
					null);
            break;
        }
            
        case R.id.shuffle_mode_on:
        {
            PlayOrder newPlayOrder = PlayOrder.SHUFFLE;
            break;
        }
        case R.id.shuffle_mode_off:
        {
            PlayOrder newPlayOrder = PlayOrder.SEQUENTIAL;
            break;
        }
            
        case R.id.repeat_mode_off:
            // The repeat items count as handled only when a playlist exists.
            if (m_playlist != null)
            {
            	setRepeatMode(RepeatMode.OFF, null);
            	handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (m_playlist != null)
            {
            	setRepeatMode(RepeatMode.ONE_TRACK, null);
            	handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (m_playlist != null)
            {
            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
            	handled = true;
            }
            break;
            
        case R.id.goto_current_track:
        {
        	handled = true;
        	
			int currentTrackIndex = -1;
        	boolean isCurrent = false;
        	if (m_playlist != null && m_audioService != null)
        	{
            	isCurrent = m_playlist.hasSameTracks(m_audioService.getPlaylist());
        		currentTrackIndex = m_playlist.getCurrentIndex();
        	}
        	
        	// This matches the visibility rule in onPrepareOptionsMenu: the player holds this
        	// playlist's tracks and a track is selected.
        	if (isCurrent && currentTrackIndex != -1)
        	{
    			// Show the track in the episode activity.
				Intent intent = new Intent(this, Podcast4520_Episode.class);
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			intent.putExtra("TRACK_INDEX", currentTrackIndex);
    			intent.putExtra("PLAYLIST", m_playlist);
    			startActivity(intent);
        	}
    		else
    	        Toast.makeText(this, R.string.no_current_track_available, 
    	        		Toast.LENGTH_LONG).show();
            break;        	
        }
        default:
        	break;
        }
        
        if (!handled)
        	handled = ActionBarHelper.handleMenuItem(this, item);

        if (!handled)
            handled = super.onOptionsItemSelected(item);   

        return handled;
    }

    @Override
	protected void onPause() 
    { 
		super.onPause();

		// Saving on every pause lets refreshListView restore the scroll position after any
		// restart.
		saveListPosition();
		
		AdHelper.pause();
		AdHelper.hide();
		
		m_retainingInstance = false;
	}
    
    /**
     * For the track info dialog, each field is shown with its heading and divider when it has
     * text, and all three are hidden otherwise. A scroll restore is posted once the description is
     * set. For the loading dialog, the info task for the pending item is started: a remote task
     * for live streams, a metadata task on an asset file descriptor for assets, and a stream task
     * for other URIs.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO_ID)
		{
			// Filled only while m_showingTrackInfo is set and the dialog's view exists.
			if (m_showingTrackInfo && m_trackInfoView != null)
			{
		        TextView titleText = (TextView)m_trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
			        if (m_trackInfoTitle != null && m_trackInfoTitle.length() > 0)
			        	titleText.setText(m_trackInfoTitle);
			        else
			        	titleText.setText(getString(R.string.no_title));
		        }

	        	View heading = m_trackInfoView.findViewById(R.id.artist_heading);
	        	View line = m_trackInfoView.findViewById(R.id.artist_line);
		        TextView artistText = (TextView)m_trackInfoView.findViewById(R.id.artist_text);
		        if (m_trackInfoArtist != null && m_trackInfoArtist.length() > 0)
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.VISIBLE);
		        	if (line != null)
		        		line.setVisibility(View.VISIBLE);
		        	if (artistText != null)
		        	{
		        		artistText.setText(m_trackInfoArtist);
		        		artistText.setVisibility(View.VISIBLE);		        		
		        	}
		        }
		        else
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.GONE);
		        	if (line != null)
		        		line.setVisibility(View.GONE);
		        	if (artistText != null)
		        		artistText.setVisibility(View.GONE);
		        }

	        	heading = m_trackInfoView.findViewById(R.id.album_heading);
	        	line = m_trackInfoView.findViewById(R.id.album_line);
		        TextView albumText = (TextView)m_trackInfoView.findViewById(R.id.album_text);
		        if (m_trackInfoAlbum != null && m_trackInfoAlbum.length() > 0)
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.VISIBLE);
		        	if (line != null)
		        		line.setVisibility(View.VISIBLE);
		        	if (albumText != null)
		        	{
		        		albumText.setText(m_trackInfoAlbum);
		        		albumText.setVisibility(View.VISIBLE);		        		
		        	}
		        }
		        else
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.GONE);
		        	if (line != null)
		        		line.setVisibility(View.GONE);
		        	if (albumText != null)
		        		albumText.setVisibility(View.GONE);
		        }

	        	heading = m_trackInfoView.findViewById(R.id.year_heading);
	        	line = m_trackInfoView.findViewById(R.id.year_line);
		        TextView yearText = (TextView)m_trackInfoView.findViewById(R.id.year_text);
		        if (m_trackInfoYear != null && m_trackInfoYear.length() > 0)
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.VISIBLE);
		        	if (line != null)
		        		line.setVisibility(View.VISIBLE);
		        	if (yearText != null)
		        	{
		        		yearText.setText(m_trackInfoYear);
		        		yearText.setVisibility(View.VISIBLE);		        		
		        	}
		        }
		        else
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.GONE);
		        	if (line != null)
		        		line.setVisibility(View.GONE);
		        	if (yearText != null)
		        		yearText.setVisibility(View.GONE);
		        }
	        		        
	        	heading = m_trackInfoView.findViewById(R.id.shoutcast_heading);
	        	line = m_trackInfoView.findViewById(R.id.shoutcast_line);
		        TextView shoutcastText = (TextView)m_trackInfoView.findViewById(R.id.shoutcast_text);
		        if (m_trackInfoShoutcast != null && m_trackInfoShoutcast.length() > 0)
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.VISIBLE);
		        	if (line != null)
		        		line.setVisibility(View.VISIBLE);
		        	if (shoutcastText != null)
		        	{
		        		shoutcastText.setText(m_trackInfoShoutcast);
		        		shoutcastText.setVisibility(View.VISIBLE);		        		
		        	}
		        }
		        else
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.GONE);
		        	if (line != null)
		        		line.setVisibility(View.GONE);
		        	if (shoutcastText != null)
		        		shoutcastText.setVisibility(View.GONE);
		        }
		        			        
	        	heading = m_trackInfoView.findViewById(R.id.description_heading);
	        	line = m_trackInfoView.findViewById(R.id.description_line);
		        TextView descriptionText = (TextView)m_trackInfoView.findViewById(R.id.description_text);
		        if (m_trackInfoDescription != null && m_trackInfoDescription.length() > 0)
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.VISIBLE);
		        	if (line != null)
		        		line.setVisibility(View.VISIBLE);
		        	if (descriptionText != null)
		        	{
						descriptionText.setText(m_trackInfoDescription);
				        descriptionText.setVisibility(View.VISIBLE);		        		
					    // The runnable is posted rather than run now, so it runs after the
					    // dialog's pending layout.
					    ScrollView scrollView = (ScrollView)m_trackInfoView.findViewById(R.id.scrollview);
			        	if (scrollView != null)
			        		scrollView.post(new PodcastScrollRunnable(this, scrollView));
		        	}
		        }
		        else
		        {
		        	if (heading != null)
		        		heading.setVisibility(View.GONE);
		        	if (line != null)
		        		line.setVisibility(View.GONE);
		        	if (descriptionText != null)
		        		descriptionText.setVisibility(View.GONE);
		        }			        
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO_ID)
		{
			AudioItem pendingItem = m_pendingTrackItem;
			if (pendingItem != null)
			{
				if (pendingItem.getType().isLiveStream())
				{
					// This is a live stream
					m_pendingTrackItem = pendingItem;
					StreamInfoListener streamInfoListener = new StreamInfoListener(this, pendingItem);
					RemoteTrackInfoTask infoTask = new RemoteTrackInfoTask(streamInfoListener);
					// The task is stored so that onDestroy can cancel it.
					m_trackInfoTask = infoTask;
					infoTask.execute(pendingItem.getUri());
				}
				else
				{
					m_pendingTrackItem = pendingItem;
					MetadataInfoListener infoListener = new MetadataInfoListener(this, pendingItem);
					if (pendingItem.isAsset())
					{
						// This is a file in the app's assets
						MetadataTask infoTask = new MetadataTask(infoListener); 
						m_trackInfoTask = infoTask;
						
						try 
						{  
							String trackName = pendingItem.getUri();
					        // Assets in a playlist folder are opened as folder/uri; for example,
					        // folder "audio" and uri "a.mp3" open "audio/a.mp3".
					        String folderName = m_playlist.getFolder();
					        if (folderName != null && !"".equals(folderName))
					        	trackName = folderName + "/" + trackName;
							AssetFileDescriptor trackFd = this.getAssets().openFd(trackName);
					        infoTask.execute(trackFd);
					    } catch (IOException exception) 
					    { 
					        // When the open fails, the loading state is cleared and the error
					        // report is posted to run after this prepare call returns.
					        exception.printStackTrace();
					        
							m_trackInfoTask = null;
							m_pendingTrackItem = null;
							if (m_handler != null)
								m_handler.post(new ErrorTrackInfoRunnable(this, pendingItem));
					    }					   
					}
					else
					{
						StreamTrackInfoTask infoTask = new StreamTrackInfoTask(infoListener); 
						m_trackInfoTask = infoTask;
						infoTask.execute(pendingItem.getUri());
					}
				}
			}
			else
			{
				// Without a pending item no task starts; an error toast is posted and the event is
				// counted.
				if (m_handler != null)
					m_handler.post(new TrackInfoErrorToast(this));
				Analytics.trackThrottledEvent(
						"Podcast", 
						"Show Track Info", 
						"Error (AudioItem null)");
			}
		}
		else if (id == DIALOG_ABOUT_ID)
		{
			AboutDialogs.updateAnalyticsNotice(dialog);        	
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Runs every time the menu is shown, so the item's visibility tracks the current player
		// and selection.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null)
		{
	        boolean enabled = false;
	    	if (m_playlist != null && m_audioService != null)
	    	{
	        	enabled = m_playlist.hasSameTracks(m_audioService.getPlaylist()) &&
	        			m_playlist.getCurrentIndex() != -1;
	    	}
	    	
	    	menuItem.setVisible(enabled);
		}
		
	    return super.onPrepareOptionsMenu(menu);
	}
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		m_listState = savedInstanceState.getParcelable("listState");
	}
    
    @Override
    protected void onResume() 
    {
    	super.onResume();

    	// The saved list state is applied once and then dropped, so later resumes keep the user's
    	// own scrolling.
    	if (m_listState != null)
    	{
    		getListView().onRestoreInstanceState(m_listState);
    		m_listState = null;
    	}

		AdHelper.resume(this);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		m_retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	
    	m_listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", m_listState);

    	// The pending item and the showing flag let onCreate resume track info and ask the
    	// playlist manager for a max age of 0.
    	if (m_pendingTrackItem != null)
    		outState.putParcelable("GettingTrackInfo", m_pendingTrackItem);
    	outState.putBoolean("ShowingTrackInfo", m_showingTrackInfo);
    	if (m_showingTrackInfo && m_trackInfoView != null)
    	{
		    View scrollView = m_trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null)
        	{
        		// The offset is read from the live view only while the dialog shows; otherwise the
        		// last stored value is saved.
        		m_trackInfoScrollY = scrollView.getScrollY();
            	outState.putInt("TrackInfoScrollY", m_trackInfoScrollY);
        	}
    	}
    	outState.putString("TrackInfoTitle", m_trackInfoTitle);
    	outState.putString("TrackInfoAlbum", m_trackInfoAlbum);
    	outState.putString("TrackInfoArtist", m_trackInfoArtist);
    	outState.putString("TrackInfoYear", m_trackInfoYear);
    	outState.putString("TrackInfoShoutcast", m_trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", m_trackInfoDescription);
    	
    	outState.putBoolean("StartProgressWhenActionReady", m_startProgressWhenActionReady);
    	outState.putBoolean("NeedRefreshAction", m_needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", m_playlistExpandable);
        
    	// onCreate puts this text back into the title view through setTrackTitle.
    	outState.putString("StatusText", m_statusText);
    }

    /**
     * Binds the player and cache services and registers the four receivers. Each step is guarded
     * so a repeated onStart does not bind or register twice, and onStop undoes all of them.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();
        
        AdHelper.start();
        
        // Select this activity in the navigation list
        ActionBarHelper.selectNavigationItem(getSupportActionBar(), m_themeIndex);
        
		m_listenMode = PodcastPreferences.getPlaybackMode(this);
        
		bindAudioService();
		// Looked up again on every start because onStop clears it.
		m_seekbar = (SeekBar)findViewById(R.id.seekbar);
		
	    if (!m_audioCacheBound && !m_audioCacheConnecting)
	    {
	    	m_audioCacheConnecting = true;
    		Intent intent = new Intent("com.mivorio.dev86290.app252483.AudioCache.action.START").setPackage(getPackageName());
    		this.bindService(
        			intent, 
        			m_audioCacheConnection, 
        			Context.BIND_AUTO_CREATE);
	    }
        
    	if (m_audioCacheServiceReceiver == null)
		{
	        IntentFilter audioCacheIntentFilter = new IntentFilter(
	        		"com.mivorio.dev86290.app252483.AudioCache.broadcast.DOWNLOADED");
	        audioCacheIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.STATUS_CHANGE");
	        audioCacheIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ALREADY_IN_CACHE");
	        audioCacheIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.DELETED");
	        audioCacheIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.LOADED");
	        audioCacheIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.CANCELLED");
	        audioCacheIntentFilter.addAction("com.mivorio.dev86290.app252483.AudioCache.broadcast.ERROR");
	        audioCacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        m_audioCacheServiceReceiver = new Podcast4520$AudioCacheServiceReceiver(this);
	        if (m_audioCacheServiceReceiver != null)
	        	registerReceiver(m_audioCacheServiceReceiver, audioCacheIntentFilter);
		}
        
    	// Register a receiver to update various UI components
        if (m_audioServiceReceiver == null)
        {
	        IntentFilter audioServiceIntentFilter = new IntentFilter(
	        		"com.mivorio.dev86290.app252483.broadcast.STATE_CHANGED");
	        audioServiceIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        audioServiceIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.POSITION_CHANGED");
	        audioServiceIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.TRACK_CHANGED");
	        audioServiceIntentFilter.addAction("com.mivorio.dev86290.app252483.broadcast.ERROR");
	        audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_audioServiceReceiver = new Podcast4520$AudioServiceReceiver(this);
	        if (m_audioServiceReceiver != null)
	        	registerReceiver(m_audioServiceReceiver, audioServiceIntentFilter);
        }

    	if (m_setRingtoneReceiver == null)
    	{
            // Register a receiver for the ringtone service
            IntentFilter setRingtoneServiceIntentFilter = new IntentFilter(
            		"com.mivorio.dev86290.app252483.SetRingtoneService.RINGTONE_SET");
            setRingtoneServiceIntentFilter.addAction("com.mivorio.dev86290.app252483.SetRingtoneService.ERROR");
            setRingtoneServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            m_setRingtoneReceiver = new Podcast4520$SetRingtoneReceiver(this);
            if (m_setRingtoneReceiver != null)
            	registerReceiver(m_setRingtoneReceiver, setRingtoneServiceIntentFilter);	
    	}

    	if (m_playlistManagerReceiver == null)
    	{
    		// Register a receiver to receive broadcasts from the 
    		// playlist manager.
            IntentFilter playlistManagerIntentFilter = new IntentFilter(
            		"com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            m_playlistManagerReceiver = new Podcast4520$PlaylistManagerReceiver(this);
            if (m_playlistManagerReceiver != null)
            	registerReceiver(m_playlistManagerReceiver, playlistManagerIntentFilter);            
    	}
    	 
		Analytics.startSession(this, "Podcast");
    }

    @Override
    protected void onStop() 
    { 
        super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving it.
		if (m_playlistExpandable && !Podcast4520_PlaylistManager.isSaving(this))
			savePlaylist();
		
		if (m_cacheRefreshTask != null)
		{
			m_cacheRefreshTask.cancel(true);
			m_cacheRefreshTask = null;
		}
		
		if (m_audioServiceBound || m_audioServiceBinding)
		{
			unbindService(m_audioServiceConnection);
			m_audioServiceBound = false;
			m_audioServiceBinding = false;
		}

		// The adapter's cache reference is cleared before the cache is unbound, so rows stop
		// reading from the service being released.
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null)
			adapter.setCacheService((CacheStore)null);
		
		if (m_audioCacheBound || m_audioCacheConnecting)
		{
			unbindService(m_audioCacheConnection);
			m_audioCacheBound = false;
			m_audioCacheConnecting = false;
		}
		
		if (m_audioCacheServiceReceiver != null)
		{
			unregisterReceiver(m_audioCacheServiceReceiver);
			m_audioCacheServiceReceiver = null;
		}

		if (m_audioServiceReceiver != null)
		{
			unregisterReceiver(m_audioServiceReceiver);
			m_audioServiceReceiver = null;
		}
		
		if (m_setRingtoneReceiver != null)
		{
			unregisterReceiver(m_setRingtoneReceiver);
			m_setRingtoneReceiver = null;
		}
		
		if (m_playlistManagerReceiver != null)
		{
			unregisterReceiver(m_playlistManagerReceiver);
			m_playlistManagerReceiver = null;
		}

		// The title and seek bar references are dropped so later receiver calls and lookups see
		// null until onStart sets them again.
		m_trackTitleTextView = null;
		m_seekbar = null;
	
		// Hiding the progress here also clears any deferred progress request.
		hideRefreshProgress();
		
		AdHelper.stop();
		Analytics.endSession(this);
    }
    
    @Override
    protected void onUserLeaveHint()
    {
    	AudioService audioService = m_audioService;
    }
}
