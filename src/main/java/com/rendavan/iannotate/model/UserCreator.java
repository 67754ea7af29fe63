package com.rendavan.iannotate.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator that rebuilds User objects from a Parcel and allocates User arrays of the
 * requested size.
 */
final class UserCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new User(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new User[i];
    }
}
