package com.mivorio.dev86290.app252483;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Adds one int to the base view state.
 */
class SlidingPanel$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    int state;

    private SlidingPanel$SavedState(Parcel in) {
        super(in);
        state = in.readInt();
    }

    SlidingPanel$SavedState(Parcel in, byte caller) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the Parcel constructor: base state first, then the int.
        super.writeToParcel(out, flags);
        out.writeInt(state);
    }
}
