/*
 * Carries the signed-in account and derives its plan from tier and active. It is both
 * Serializable, for storage, and Parcelable, for passing between Android components. The Parcel
 * constructor and writeToParcel must list the same fields, with the same types, in the same order.
 * The plan checks build on each other: free is defined as neither basic nor pro.
 */
package com.rendavan.iannotate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The signed-in account as the account server sends it: identity, auth token and plan. It is
 * stored with IAnnotateUtils.storeObject under "user".
 * <p>
 * Plans: tier "starter" is the basic plan and "professional" the pro plan, each only while the
 * account is active; anything else is the free plan.
 */
public class User implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	public static final String TIER_FREE = "free";
	public static final String TIER_BASIC = "starter";
	public static final String TIER_PRO = "professional";

	/**
	 * Android finds this Creator by the public static field name CREATOR when it rebuilds a User
	 * from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new UserCreator();

	private int userId;
	private String name;
	private String email;
	private String authToken;
	private String tier;
	private boolean active;
	/**
	 * expiresAt is not consulted by any plan check; only active and tier decide the plan.
	 */
	private long expiresAt;
	private boolean usedFreeTrial;
	private boolean isNew;

	/**
	 * Every field is left at its default here: id 0, strings null, flags false. A fresh User is
	 * therefore in the free plan.
	 */
	public User() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes, with each boolean carried as an int where
	 * nonzero means true. Adding a field means inserting it at the same position in both methods,
	 * otherwise every later field is read from the wrong slot.
	 */
	User(Parcel in) {
		userId = in.readInt();
		name = in.readString();
		email = in.readString();
		authToken = in.readString();
		tier = in.readString();
		active = in.readInt() != 0;
		expiresAt = in.readLong();
		usedFreeTrial = in.readInt() != 0;
		isNew = in.readInt() != 0;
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
		dest.writeString(tier);
		dest.writeInt(active ? 1 : 0);
		dest.writeLong(expiresAt);
		dest.writeInt(usedFreeTrial ? 1 : 0);
		dest.writeInt(isNew ? 1 : 0);
	}

	public boolean isInProPlan() {
		// The constant is the receiver, so a null tier gives false rather than a
		// NullPointerException. For example, tier "professional" with active false gives false
		// here.
		return active && TIER_PRO.equals(tier);
	}

	public boolean isInBasicPlan() {
		return active && TIER_BASIC.equals(tier);
	}

	public boolean isInFreePlan() {
		// TIER_FREE is never compared. In the inactive "professional" case both checks are false,
		// so this returns true, and a null or unknown tier gives true as well.
		return !isInBasicPlan() && !isInProPlan();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getTier() {
		return tier;
	}

	public void setTier(String tier) {
		this.tier = tier;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public boolean isUsedFreeTrial() {
		return usedFreeTrial;
	}

	public void setUsedFreeTrial(boolean usedFreeTrial) {
		this.usedFreeTrial = usedFreeTrial;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
