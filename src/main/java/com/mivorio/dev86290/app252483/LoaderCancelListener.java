/*
 * When its dialog is cancelled, cancels the running track-info task with interruption allowed,
 * resets the track-info state and removes dialog 3. With no task, nothing happens.
 */
package com.mivorio.dev86290.app252483;

import android.content.DialogInterface;

final class LoaderCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast4520 podcast;

	LoaderCancelListener(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (podcast.m_trackInfoTask != null)
		{
			podcast.m_trackInfoTask.cancel(true);
			Podcast4520.prepareTrackInfo(podcast);
			Podcast4520.clearTrackInfoLoading(podcast);
			podcast.removeDialog(3);
		}
	}
}
