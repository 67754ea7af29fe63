/*
 * Read-only holder of the older account form: four fields with getters and no setters. The Parcel
 * constructor and writeToParcel handle the same four fields in the same order, so any change has
 * to be made to both.
 */
package com.rendavan.iannotate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The older stored form of the signed-in account ("user_access"). IAnnotateUtils.getCurrentUser
 * moves it into a {@link User} and deletes it.
 */
public class UserAccess implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator CREATOR = new UserAccessCreator();

	private int userId;
	private String name;
	private String email;
	private String authToken;

	/**
	 * This is the only constructor and it is package-private, so instances come from
	 * UserAccessCreator or from Java deserialization, which restores fields without calling it.
	 */
	UserAccess(Parcel in) {
		userId = in.readInt();
		name = in.readString();
		email = in.readString();
		authToken = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(authToken);
	}

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getAuthToken() {
		return authToken;
	}
}
