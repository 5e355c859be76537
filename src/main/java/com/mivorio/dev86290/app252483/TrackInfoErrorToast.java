/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched for the item.
 */
package com.mivorio.dev86290.app252483;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable
{
	final Podcast4520 podcast;

	TrackInfoErrorToast(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

}
