/*
 * Handles each queued intent on the IntentService worker thread. It reads the item, folder and
 * type extras and maps the type to a public media directory. It then inserts a MediaStore audio
 * row, fills that row by copying the source bytes into it, and sends exactly one result broadcast.
 */
package com.mivorio.dev86290.app252483;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an episode's file (from the assets folder, or from its URL) into the ringtone,
 * notification or alarm folder, under the playlist's folder name, as a new media entry, makes it
 * the default sound of that type and broadcasts RINGTONE_SET, or ERROR when the copy fails.
 */
public class SetRingtoneService extends IntentService
{
	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app252483.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.mivorio.dev86290.app252483.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.mivorio.dev86290.app252483.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// A missing type extra defaults to TYPE_RINGTONE, and any value other than notification or
		// alarm falls through to the ringtones directory.
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;

		ContentValues values = new ContentValues();
		// The display name is the last path segment of the item's URI, e.g. a URI ending in
		// show/ep1.mp3 gives ep1.mp3.
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(item.getUri()).getLastPathSegment());
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		// The file goes into a subfolder named after the playlist folder inside the chosen
		// directory, e.g. Ringtones/<folder>.
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/" + folder);
		// Each flag is true only for its own type, so a type outside the three leaves all three
		// flags false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		// Starts as the success action and is replaced only when an IOException is caught.
		String result = "com.mivorio.dev86290.app252483.SetRingtoneService.RINGTONE_SET";
		try
		{
			Uri ringtoneUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// An asset is opened as the folder joined with the item's URI as a path inside assets;
			// any other item is fetched from its URI as a URL.
			InputStream in = item.isAsset() ? getAssets().open(folder + "/" + item.getUri())
					: new URL(item.getUri()).openStream();
			OutputStream out = getContentResolver().openOutputStream(ringtoneUri);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read returns -1, writing only the number of bytes
			// actually read each time.
			for (int count = in.read(buffer); count != -1; count = in.read(buffer))
				out.write(buffer, 0, count);
			out.close();
			in.close();
			// Reached only after the copy has finished, so the new default points at a filled
			// entry.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
			result = "com.mivorio.dev86290.app252483.SetRingtoneService.ERROR";
		}
		sendBroadcast(new Intent(result));
	}
}
