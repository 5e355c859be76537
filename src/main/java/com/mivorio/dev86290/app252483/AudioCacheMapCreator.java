/*
 * Parcelable creator that rebuilds AudioCacheMap objects through their Parcel constructor and
 * supplies typed AudioCacheMap arrays of the requested size.
 */
package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Creates AudioCacheMap objects from parcels.
 */
final class AudioCacheMapCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel)
    {
        return new AudioCacheMap(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
