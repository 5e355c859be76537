/*
 * Parcelable creator that rebuilds AudioItem objects through their Parcel constructor and supplies
 * typed AudioItem arrays of the requested size.
 */
package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  Creates AudioItem objects from parcels.
 */
final class AudioItemCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(final Parcel parcel)
    {
        return new AudioItem(parcel);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AudioItem[size];
    }
}
