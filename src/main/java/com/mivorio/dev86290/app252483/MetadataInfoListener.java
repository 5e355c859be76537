/*
 * Receives media metadata for a track and shows it in dialog 2. The title and description come
 * from the item. Artist, album and year come from the result, or become empty strings when the
 * result is null. The stream field is always cleared, and dialog 3 is removed first.
 */
package com.mivorio.dev86290.app252483;

final class MetadataInfoListener implements MetadataResultListener
{
	final Podcast4520 podcast;
	final AudioItem item;

	MetadataInfoListener(Podcast4520 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataResult(MetadataResult metadata)
	{
		podcast.removeDialog(3);
		Podcast4520.clearTrackInfoLoading(podcast);
		podcast.m_trackInfoTitle = item.getTitle();
		if (metadata != null)
		{
			podcast.m_trackInfoArtist = metadata.getArtist();
			podcast.m_trackInfoAlbum = metadata.getAlbum();
			podcast.m_trackInfoYear = metadata.getYear();
		}
		else
		{
			podcast.m_trackInfoArtist = "";
			podcast.m_trackInfoAlbum = "";
			podcast.m_trackInfoYear = "";
		}
		podcast.m_trackInfoShoutcast = "";
		podcast.m_trackInfoDescription = item.getDescription();
		Podcast4520.applyTrackInfoFields(podcast);
		podcast.m_showingTrackInfo = true;
		Podcast4520.prepareTrackInfo(podcast);
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
