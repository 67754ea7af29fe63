/*
 * Encodes a request to register a cloud remote and reads the created remote back from the reply.
 * The body is {"remote":{...}} built from the request fields. fillResponse copies each key present
 * in the reply's "remote" object onto a new Remote that it sets on the response.
 */
package com.rendavan.iannotate.codec;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.CreateRemoteRequest;
import com.rendavan.iannotate.dto.CreateRemoteResponse;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONObject;

public class CreateRemoteCodec extends IannBaseCodec {

	public static final String KEY_REMOTE = "remote";
	public static final String KEY_SERVICE_NAME = "name";
	public static final String KEY_SERVICE_TYPE = "service_type";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CREATED_AT = "created_at";
	public static final String KEY_UPDATED_AT = "updated_at";
	public static final String KEY_ID = "id";
	public static final String KEY_DEFAULT_CLOUD = "default_cloud";

	@Override
	public EncodingResult doEncoding() throws Exception {
		StringPayload stringEncodingResult = new StringPayload(getJsonEncodedString());
		return stringEncodingResult;
	}

	/**
	 * Request fields map to keys as the code has them: remoteName to name, remoteId to
	 * service_type, fileId to access_token, isPublic to default_cloud. Null or empty strings are
	 * left out, while default_cloud is always written.
	 */
	private String getJsonEncodedString() {
		CreateRemoteRequest createRequest = (CreateRemoteRequest) getRequest();

		JSONObject remoteJson = new JSONObject();
		try {
			JSONObject paramsJson = new JSONObject();

			if (!TextUtils.isEmpty(createRequest.remoteName)) {
				paramsJson.put(KEY_SERVICE_NAME, createRequest.remoteName);
			}
			if (!TextUtils.isEmpty(createRequest.remoteId)) {
				paramsJson.put(KEY_SERVICE_TYPE, createRequest.remoteId);
			}
			if (!TextUtils.isEmpty(createRequest.fileId)) {
				paramsJson.put(KEY_ACCESS_TOKEN, createRequest.fileId);
			}
			paramsJson.put(KEY_DEFAULT_CLOUD, createRequest.isPublic);

			remoteJson.put(KEY_REMOTE, paramsJson);

		} catch (Exception e) {
			AppLog.w(TAG, e);
		}

		return remoteJson.toString();
	}

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {

		CreateRemoteResponse remoteResponse = (CreateRemoteResponse) response;
		JSONObject remoteObj;
		if (jsonObj != null) {
			// getJSONObject throws when "remote" is missing, so such a reply fails parsing rather
			// than yielding an empty remote.
			remoteObj = jsonObj.getJSONObject(KEY_REMOTE);

			Remote remote = new Remote();
			// Every field is optional; an absent key leaves that Remote field at its default.
			if (remoteObj.has(KEY_ID)) {
				remote.setRemoteId(remoteObj.getString(KEY_ID));
			}
			if (remoteObj.has(KEY_SERVICE_NAME)) {
				remote.setName(remoteObj.getString(KEY_SERVICE_NAME));
			}
			if (remoteObj.has(KEY_SERVICE_TYPE)) {
				remote.setServiceType(remoteObj.getString(KEY_SERVICE_TYPE));
			}
			if (remoteObj.has(KEY_ACCESS_TOKEN)) {
				remote.setAccessToken(remoteObj.getString(KEY_ACCESS_TOKEN));
			}
			if (remoteObj.has(KEY_USER_ID)) {
				remote.setUserId(remoteObj.getString(KEY_USER_ID));
			}
			if (remoteObj.has(KEY_CREATED_AT)) {
				remote.setCreatedAt(remoteObj.getString(KEY_CREATED_AT));
			}
			if (remoteObj.has(KEY_UPDATED_AT)) {
				remote.setUpdatedAt(remoteObj.getString(KEY_UPDATED_AT));
			}
			if (remoteObj.has(KEY_DEFAULT_CLOUD)) {
				// getBoolean accepts true or false, or the strings "true" and "false" in any case,
				// and throws on other values.
				remote.setDefaultCloud(remoteObj.getBoolean(KEY_DEFAULT_CLOUD));
			}
			remoteResponse.setRemote(remote);

		}
	}

	@Override
	public BaseResponse getResponse() {
		return new CreateRemoteResponse(getRequest());
	}
}
