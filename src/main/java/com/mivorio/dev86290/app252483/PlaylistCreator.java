/*
 * Rebuilds a Playlist from a parcel through Playlist's parcel constructor, which reads the fields
 * in the order writeToParcel wrote them.
 */
package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Creates Playlist objects from parcels.
 */
final class PlaylistCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel)
    {
        return new Playlist(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new Playlist[size];
    }
}
