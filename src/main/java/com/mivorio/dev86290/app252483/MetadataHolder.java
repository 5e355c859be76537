/*
 * Plain holder for track metadata tied to a MediaFormats object, with every text field starting as
 * an empty string and genres as an empty list.
 */
package com.mivorio.dev86290.app252483;

import java.util.ArrayList;
import java.util.List;

/**
 * Metadata media format holder.
 */
final class MetadataHolder
{
    final MediaFormats builder;
    String artist;
    String album;
    String title;
    String year;
    List genres;

    MetadataHolder(final MediaFormats bldr)
    {
        super();

        builder = bldr;
        title = "";
        artist = "";
        album = "";
        year = "";
        genres = new ArrayList();
    }
}
