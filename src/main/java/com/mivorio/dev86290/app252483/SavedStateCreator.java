/*
 * Parcelable creator for SlidingPanel.SavedState: createFromParcel passes the parcel to the
 * SavedState constructor, and newArray returns an empty typed array of the requested size.
 */
package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel's saved state from a parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {
    @Override
    public SlidingPanel.SavedState createFromParcel(Parcel in) {
        return new SlidingPanel.SavedState(in);
    }

    @Override
    public SlidingPanel.SavedState[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
