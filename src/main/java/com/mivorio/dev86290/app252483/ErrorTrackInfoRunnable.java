/*
 * Fallback when a track-info lookup fails. It removes dialog 3, resets the loading state, fills
 * the dialog from only the item's title and description, and shows dialog 2. Artist, album, year
 * and stream fields are set to empty strings so earlier values do not remain.
 */
package com.mivorio.dev86290.app252483;

final class ErrorTrackInfoRunnable implements Runnable
{
	final Podcast4520 podcast;
	final AudioItem item;

	ErrorTrackInfoRunnable(Podcast4520 owner, AudioItem item)
	{
		podcast = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		podcast.removeDialog(3);
		Podcast4520.clearTrackInfoLoading(podcast);
		Podcast4520.prepareTrackInfo(podcast);
		podcast.m_trackInfoTitle = item.getTitle();
		podcast.m_trackInfoArtist = "";
		podcast.m_trackInfoAlbum = "";
		podcast.m_trackInfoYear = "";
		podcast.m_trackInfoShoutcast = "";
		podcast.m_trackInfoDescription = item.getDescription();
		Podcast4520.applyTrackInfoFields(podcast);
		podcast.m_showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}

}
