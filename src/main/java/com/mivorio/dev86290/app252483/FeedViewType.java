package com.mivorio.dev86290.app252483;

/**
 * What a tap on a feed item opens: the detail screen with the item's content.
 */
public enum FeedViewType
{
	SHOW_RSS_CONTENT
}
