/*
 * Clears the podcast screen's m_showingTrackInfo flag when any button of the attached dialog is
 * clicked.
 */
package com.mivorio.dev86290.app252483;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	final Podcast4520 podcast;

	DismissClickListener(Podcast4520 owner)
	{
		podcast = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		podcast.m_showingTrackInfo = false;
	}
}
