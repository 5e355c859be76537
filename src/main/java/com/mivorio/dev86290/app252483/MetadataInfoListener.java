package com.mivorio.dev86290.app252483;

/**
 * Fills the track info dialog from the file's embedded tags.
 */
final class MetadataInfoListener implements MetadataListener
{
	final Podcast4520 podcast;
	final AudioItem item;

	MetadataInfoListener(Podcast4520 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata)
	{
		podcast.removeDialog(3);
		Podcast4520.clearTrackInfoLoading(podcast);
		podcast.trackInfoTitle = item.getTitle();
		// Null metadata blanks artist, album and year, so values from an earlier item do not carry
		// over.
		if (metadata != null)
		{
			podcast.trackInfoArtist = metadata.getArtist();
			podcast.trackInfoAlbum = metadata.getAlbum();
			podcast.trackInfoYear = metadata.getYear();
		}
		else
		{
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		// Tag data has no server status, so that field is cleared.
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		Podcast4520.applyTrackInfoFields(podcast);
		podcast.showingTrackInfo = true;
		Podcast4520.prepareTrackInfo(podcast);
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}
