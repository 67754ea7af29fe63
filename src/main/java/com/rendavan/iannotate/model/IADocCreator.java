/*
 * Rebuilds IADoc instances from a Parcel through IADoc's Parcel constructor and makes typed IADoc
 * arrays of a requested size.
 */
package com.rendavan.iannotate.model;

import android.os.Parcel;
import android.os.Parcelable;

final class IADocCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel p)
	{
		return new IADoc(p);
	}
	
	@Override
	public final Object[] newArray(int size)
	{
		return new IADoc[size];
	}
}
