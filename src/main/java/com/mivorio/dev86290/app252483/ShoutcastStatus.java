package com.mivorio.dev86290.app252483;

/**
 * A Shoutcast server's status as its /7.html page reports it:
 * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE.
 */
final class ShoutcastStatus
{
    /** A page that could not be parsed. */
    private static final ShoutcastStatus EMPTY = new ShoutcastStatus(new String[] { "0", "0", "0", "0", "0", "0", "" });
    /** A server that could not be reached. */
    private static final ShoutcastStatus UNKNOWN = new ShoutcastStatus(new String[] { "0", "0", "0", "0", "0", "0", "" });

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    private ShoutcastStatus(String[] fields)
    {
        currentListeners = Integer.parseInt(fields[0].trim());
        status = Integer.parseInt(fields[1].trim());
        peakListeners = Integer.parseInt(fields[2].trim());
        maxListeners = Integer.parseInt(fields[3].trim());
        uniqueListeners = Integer.parseInt(fields[4].trim());
        bitrate = Integer.parseInt(fields[5].trim());
        songTitle = fields[6].trim();
    }

    static ShoutcastStatus empty()
    {
        return EMPTY;
    }

    static ShoutcastStatus unknown()
    {
        return UNKNOWN;
    }

    /**
     * Parses the status page; the song title is the rest of the line, so it may hold commas.
     */
    static ShoutcastStatus parse(String page)
    {
        String[] fields = page.replaceAll("<[^>]*>", "").split(",", 7);
        try
        {
            return fields.length == 7 ? new ShoutcastStatus(fields) : EMPTY;
        }
        catch (NumberFormatException e)
        {
            return EMPTY;
        }
    }

    final boolean isOnline()
    {
        return status != 0;
    }

    final int getStatus()
    {
        return status;
    }

    final int getCurrentListeners()
    {
        return currentListeners;
    }

    final int getPeakListeners()
    {
        return peakListeners;
    }

    final int getMaxListeners()
    {
        return maxListeners;
    }

    final int getUniqueListeners()
    {
        return uniqueListeners;
    }

    final int getBitrate()
    {
        return bitrate;
    }

    final String getSongTitle()
    {
        return songTitle;
    }

    /**
     * The title the stream is playing now, the same value as the song title.
     */
    final String getStreamTitle()
    {
        return songTitle;
    }
}
