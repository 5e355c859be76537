/*
 * Collects tag values through chained setters, each of which returns the builder. build passes the
 * builder to the MetadataResult constructor, which copies the six fields. A field that is never
 * set stays an empty string, while a setter given null stores null. Each build call makes a new
 * result from the current values.
 */
package com.mivorio.dev86290.app252483;

/**
 * Builds a MetadataResult; every field starts as an empty string.
 */
public final class MetadataResultBuilder
{
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String genre = "";
    String duration = "";

    public final MetadataResultBuilder setTitle(String value)
    {
        title = value;
        return this;
    }

    public final MetadataResultBuilder setArtist(String value)
    {
        artist = value;
        return this;
    }

    public final MetadataResultBuilder setAlbum(String value)
    {
        album = value;
        return this;
    }

    public final MetadataResultBuilder setYear(String value)
    {
        year = value;
        return this;
    }

    public final MetadataResultBuilder setGenre(String value)
    {
        genre = value;
        return this;
    }

    public final MetadataResultBuilder setDuration(String value)
    {
        duration = value;
        return this;
    }

    public final MetadataResult build()
    {
        return new MetadataResult(this);
    }
}
