/*
 * Records one purchase as a serializable bean: an id, a source, a tier, a subscription id, and
 * four long timestamps for purchase, expiry, cancellation and last verification. The accessors
 * store and return values unchanged, and toString prints every field.
 */
package com.rendavan.iannotate.model;

import java.io.Serializable;

public class Payment implements Serializable {
	
	/**
	 * Changing this value makes payments serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 2692202902596645885L;
	
	/**
	 * The four timestamps are plain longs with no unit fixed here; an unset one stays 0.
	 */
	private long cancelledAt;
	private long expiresAt;
	private int id;
	private long lastVerifiedAt;
	private long purchasedAt;
	private String source;
	private String subscriptionId;
	private String tier;
	
	public long getCancelledAt() {
		return cancelledAt;
	}
	
	public long getExpiresAt() {
		return expiresAt;
	}
	
	public int getId() {
		return id;
	}
	
	public long getLastVerifiedAt() {
		return lastVerifiedAt;
	}
	
	public long getPurchasedAt() {
		return purchasedAt;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getSubscriptionId() {
		return subscriptionId;
	}
	
	public String getTier() {
		return tier;
	}
	
	public void setCancelledAt(long cancelledAt) {
		this.cancelledAt = cancelledAt;
	}
	
	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setLastVerifiedAt(long lastVerifiedAt) {
		this.lastVerifiedAt = lastVerifiedAt;
	}
	
	public void setPurchasedAt(long purchasedAt) {
		this.purchasedAt = purchasedAt;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	
	public void setTier(String tier) {
		this.tier = tier;
	}
	
	@Override
	public String toString() {
		// Lists the fields in a fixed order, with id first and the four timestamps last.
		return "Payment [id=" + id + ", source=" + source + ", tier=" + tier
				+ ", subscriptionId=" + subscriptionId + ", expiresAt="
				+ expiresAt + ", cancelledAt=" + cancelledAt + ", purchasedAt="
				+ purchasedAt + ", lastVerifiedAt=" + lastVerifiedAt + "]";
	}
	
}
