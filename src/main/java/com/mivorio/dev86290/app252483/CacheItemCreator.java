/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates CacheItem arrays
 * while unparceling.
 */
package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator
    implements Parcelable.Creator
{
    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return new CacheItem(parcel);
    }

    @Override
    public Object[] newArray(int i)
    {
        return (new CacheItem[i]);
    }
}
