/*
 * Parcelable creator that rebuilds a CirclePageIndicator.SavedState from a Parcel and allocates
 * typed arrays of it for the framework.
 */
package com.rendavan.iannotate.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.rendavan.iannotate.view.CirclePageIndicator.SavedState;

final class SavedStateCreator implements Parcelable.Creator<SavedState> 
{
	@Override
	public final SavedState createFromParcel(Parcel in) 
	{
		return new SavedState(in);
	}

	@Override
	public final SavedState[] newArray(int size) 
	{
		return new SavedState[size];
	}
}
