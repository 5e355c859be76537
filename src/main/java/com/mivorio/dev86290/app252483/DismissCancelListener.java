/*
 * Clears the podcast screen's m_showingTrackInfo flag whenever the dialog this listener is
 * attached to is cancelled.
 */
package com.mivorio.dev86290.app252483;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
	final Podcast4520 podcast;

	DismissCancelListener(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		podcast.m_showingTrackInfo = false;
	}
}
