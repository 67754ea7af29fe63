/*
 * Parcelable.Creator that rebuilds UserAccess objects from a Parcel and allocates UserAccess
 * arrays of the requested size.
 */
package com.rendavan.iannotate.model;

import android.os.Parcel;
import android.os.Parcelable;

final class UserAccessCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new UserAccess(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new UserAccess[i];
    }
}
