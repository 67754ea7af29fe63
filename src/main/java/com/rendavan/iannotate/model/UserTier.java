package com.rendavan.iannotate.model;

import java.io.Serializable;

/**
 * The plan a payment gives the account: its tier, whether it is active and when it expires
 * (epoch milliseconds).
 */
public class UserTier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tier;
	private boolean active;
	private long expiresAt;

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
}
