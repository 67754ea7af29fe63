package com.rendavan.iannotate.model;

import java.io.Serializable;

/**
 * One cloud connection (a "remote") of the account, as the account server lists it: its id, the
 * display name, the service type and the access token of the cloud service. obj holds the
 * provider's own token data kept with it on the device. The list is stored with
 * IAnnotateUtils.storeObject.
 */
public class Remote implements Serializable {

	private static final long serialVersionUID = 1L;

	private String remoteId;
	private String name;
	private String serviceType;
	private String accessToken;
	private String userId;
	private String createdAt;
	private String updatedAt;
	private boolean defaultCloud;
	private Object obj;

	public String getRemoteId() {
		return remoteId;
	}

	public void setRemoteId(String remoteId) {
		this.remoteId = remoteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setDefaultCloud(boolean defaultCloud) {
		this.defaultCloud = defaultCloud;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
