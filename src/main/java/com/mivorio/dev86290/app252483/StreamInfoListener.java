/*
 * Receives a stream status check for a track and shows it in dialog 2. With a non-empty status, a
 * song title is added under the item title after a blank line. A multi-line summary of online
 * state, listener counts and bitrate then fills the stream field. Otherwise only the item title
 * shows and the stream field is empty. Artist, album and year are always cleared.
 */
package com.mivorio.dev86290.app252483;

final class StreamInfoListener implements StreamCheckCallback
{
	final Podcast4520 podcast;
	final AudioItem item;

	StreamInfoListener(Podcast4520 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onStreamChecked(ShoutcastStatus info)
	{
		podcast.removeDialog(3);
		Podcast4520.clearTrackInfoLoading(podcast);
		// Compared by reference, so only the very instance returned by ShoutcastStatus.empty()
		// counts as empty.
		if (info != null && info != ShoutcastStatus.empty())
		{
			final String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				podcast.m_trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else
			{
				podcast.m_trackInfoTitle = item.getTitle();
			}
			// Any nonzero status reads as online.
			podcast.m_trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") + lineSeparator
					+ "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + lineSeparator
					+ "Peak Listeners: " + info.getPeakListeners() + lineSeparator
					+ "Max Listeners: " + info.getMaxListeners() + lineSeparator
					+ "Bitrate: " + info.getBitrate();
		}
		else
		{
			podcast.m_trackInfoTitle = item.getTitle();
			podcast.m_trackInfoShoutcast = "";
		}
		podcast.m_trackInfoArtist = "";
		podcast.m_trackInfoAlbum = "";
		podcast.m_trackInfoYear = "";
		podcast.m_trackInfoDescription = item.getDescription();
		Podcast4520.applyTrackInfoFields(podcast);
		podcast.m_showingTrackInfo = true;
		Podcast4520.prepareTrackInfo(podcast);
		podcast.showDialog(2);
		Analytics.trackEvent("Podcast", "Show Track Info", "7.html");
	}

}
