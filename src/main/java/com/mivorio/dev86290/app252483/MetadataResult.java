package com.mivorio.dev86290.app252483;

/**
 * Tags read from an audio file. Values are as the retriever gave them and may be null.
 */
public final class MetadataResult
{
    private static final MetadataResult EMPTY = new MetadataResultBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;
    private final String duration;

    MetadataResult(MetadataResultBuilder builder)
    {
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        year = builder.year;
        genre = builder.genre;
        duration = builder.duration;
    }

    /**
     * The shared result for "nothing read"; callers compare with it by identity.
     */
    public static MetadataResult empty()
    {
        return EMPTY;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getArtist()
    {
        return artist;
    }

    public final String getAlbum()
    {
        return album;
    }

    public final String getYear()
    {
        return year;
    }

    public final String getGenre()
    {
        return genre;
    }

    public final String getDuration()
    {
        return duration;
    }
}
