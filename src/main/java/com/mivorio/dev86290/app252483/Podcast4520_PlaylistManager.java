/*
 * Runs playlist work requested by intents on the IntentService worker thread. It expands a
 * playlist with tracks taken from string-array resources, loads a playlist from an app-private
 * cache file, and saves a playlist to such a file. Each step records its progress as a CacheState
 * name, both in a field and in SharedPreferences, and reports results through broadcasts. The
 * static helpers read that stored state so other components can poll it. A CANCEL intent is
 * handled in onStartCommand on the main thread. There it sets the volatile flags and task states
 * that the worker checks.
 */
package com.mivorio.dev86290.app252483;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast4520_PlaylistManager extends IntentService {
	/**
	 * An IntentService must always have a constructor that calls the super constructor. The
	 * string supplied to the super constructor is used to give a name to the IntentService's
	 * background thread.
	 */
	public Podcast4520_PlaylistManager() {
		super("Podcast4520_PlaylistManager");
	}

	/**
	 * Returns a Playlist only when the cache file loads without cancel or error and is not too
	 * old. Otherwise it returns null and, for the stale, missing-file and IOException cases, sets
	 * STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
			try {
				final long now = System.currentTimeMillis();
				playlistCache.load(this, filename);
				// On a cancelled or ERROR load, the status is left unchanged, so it stays at the
				// LOADING set by the caller.
				if (!playlistCache.isCancelled() && playlistCache.state != TaskState.ERROR) {
					final long age = now - playlistCache.timestamp;
					// A maxAge of zero or less turns the age check off, and a negative age (a
					// timestamp after now) counts as stale. With the one-day default of 86400000
					// ms and a file written two days earlier, age is 172800000, which is greater
					// than maxAge, so the result is STALE and null.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						updateStatus(CacheState.STALE);
					} else {
						result = new Playlist(playlistCache, this);
						updateStatus(CacheState.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				updateStatus(CacheState.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(CacheState.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Writes the playlist to a private file, which MODE_PRIVATE replaces on each save. On success
	 * it sets SAVED and sends PLAYLIST_SAVED. A null playlist, a null or empty filename, or any
	 * IOException ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			updateStatus(CacheState.SAVING);
			playlistCache = new PlaylistCache(playlist);
			try {
				if (playlistCache != null) {
					// The RUNNING, DONE and ERROR states are what onDestroy and onStartCommand
					// inspect when deciding whether to cancel the cache task.
					playlistCache.state = TaskState.RUNNING;
					DataOutputStream dos = null;
					try {
						dos = new DataOutputStream(
								new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE))
						);
						playlistCache.write(dos);
						playlistCache.state = TaskState.DONE;
					} catch (IOException e) {
						playlistCache.state = TaskState.ERROR;
						// The exception is rethrown so the outer catch routes it to ERROR_SAVING,
						// while the finally block still flushes and closes.
						throw e;
					} finally {
						if (dos != null) {
							try {
								// Flush sits in a try with close in its finally, so the stream is
								// closed even when flushing fails. An exception from either also
								// reaches the outer catch.
								dos.flush();
							} finally {
								dos.close();
							}
						}
					}
					// This is reached only when the write, flush and close all succeeded.
					updateStatus(CacheState.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				}
				// Returning here skips the shared failure path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		updateStatus(CacheState.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Stores the status in the field read by broadcastError and by the not-loaded broadcast. It
	 * also stores it in SharedPreferences. Because commit writes synchronously, readStatus in
	 * another component sees the new value once this returns.
	 */
	private void updateStatus(CacheState newStatus) {
		status = newStatus;
		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status name so receivers can tell which failure happened. The filename
	 * and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		CacheState status = readStatus(contextWrapper);
		return status == CacheState.LOADING || status == CacheState.EXPANDING;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		CacheState status = readStatus(contextWrapper);
		return status == CacheState.SAVING || status == CacheState.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		CacheState status = readStatus(contextWrapper);
		return status == CacheState.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no STATUS key exists. A stored value must be a CacheState constant
	 * name, because valueOf throws IllegalArgumentException for any other string.
	 */
	private static CacheState readStatus(ContextWrapper contextWrapper) {
		CacheState result = CacheState.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				"com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager", 0);
		if (preferences != null && preferences.contains("STATUS")) {
			result = CacheState.valueOf(preferences.getString("STATUS", CacheState.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistCache playlistCache;
	private volatile PlaylistBuilder expander;
	private volatile CacheState status = CacheState.UNKNOWN;
	private volatile boolean cancelled;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A pending or running cache task is marked cancelled except while saving. The expander is
		// cancelled if it has not finished.
		if (status != CacheState.SAVING &&
				playlistCache != null &&
				(playlistCache.state == TaskState.PENDING ||
						playlistCache.state == TaskState.RUNNING)) {
			playlistCache.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic.
	 * So, if this code takes a long time, it will hold up other requests to
	 * the same IntentService, but it will not hold up anything else.
	 * When all requests have been handled, the IntentService stops itself,
	 * so you should not call {@link #stopSelf}.
	 *
	 * @param intent The value passed to {@link
	 *               android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(CacheState.EXPANDING);
				Playlist sourcePlaylist =
					(Playlist)intent.getParcelableExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST");
				Playlist result = null;
				String playlistId = null;
				if (sourcePlaylist != null) {
					playlistId = sourcePlaylist.getId();
					// Each resource id defaults to 0 when absent and is passed to getStringArray
					// as a string-array id.
					int filesResId = intent.getIntExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME");
					boolean autoSave = false;
					// A null filename passes this test. If autoSave is then true, savePlaylist
					// rejects the null filename and reports ERROR_SAVING.
					if (!"".equals(filename)) {
						autoSave = intent.getBooleanExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (!cancelled) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder is kept in a field so a CANCEL arriving on the main
							// thread can reach it.
							expander = new PlaylistBuilder(sourcePlaylist.getId(), sourcePlaylist.getName());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The builder copies the source description, options, flags and
								// existing tracks, then adds tracks built from the four resource
								// arrays.
								result = expander.setDescription(sourcePlaylist.getDescription())
									.with(sourcePlaylist.getOptions())
									.with(sourcePlaylist.getFlags())
									.with(sourcePlaylist.getTracks())
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					// Cancellation is checked before the result, so a cancelled run reports
					// CANCELLED_EXPANDING even when build returned a playlist.
					if (cancelled || (expander != null && expander.isCancelled())) {
						updateStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (result != null) {
						updateStatus(CacheState.EXPANDED);
						if (result != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST", result);
							broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST_ID", result.getId());
							sendBroadcast(broadcast);
						}
						// Saving happens after the EXPANDED broadcast, so the status moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (autoSave) {
							savePlaylist(result, filename);
						}
					} else {
						updateStatus(CacheState.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// This branch handles an intent with no PLAYLIST extra.
					updateStatus(CacheState.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(CacheState.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME");
				// The maximum age defaults to one day when the extra is absent.
				long maxAge = intent.getLongExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist result = loadPlaylist(filename, maxAge);
					// Cancellation through the service flag, the cache task or the expander takes
					// priority over any loaded result.
					if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(CacheState.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (result != null) {
						if (result != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST", result);
							broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						// The status carried here is the one loadPlaylist left behind: STALE,
						// NOT_FOUND, ERROR_LOADING, or LOADING when the cache task ended in error.
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				} else {
					// This branch handles a missing or empty filename.
					updateStatus(CacheState.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(CacheState.SAVING);
				Playlist playlist = (Playlist)intent.getParcelableExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.PLAYLIST");
				String filename = intent.getStringExtra("com.mivorio.dev86290.app252483.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev86290.app252483.Podcast4520.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistCache != null) {
					playlistCache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
