/*
 * Encodes an update-remote request as JSON under "remote" and decodes the returned "remote" object
 * into a Remote stored on a CreateRemoteResponse. doEncoding wraps getJsonEncodedString's output
 * in a StringPayload, and getResponse supplies the response object that fillResponse fills. The
 * KEY_ constants serve both the request body and the reply.
 */
package com.rendavan.iannotate.codec;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.CreateRemoteResponse;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.UpdateRemoteRequest;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.AppLog;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONObject;

/**
 * Implements Update Remote service request/response encoder and decoder 
 */
public class UpdateRemoteCodec extends IannBaseCodec {

	public static final String KEY_REMOTE = "remote";
	public static final String KEY_ID = "id";
	public static final String KEY_SERVICE_NAME = "name";
	public static final String KEY_SERVICE_TYPE = "service_type";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CREATED_AT = "created_at";
	public static final String KEY_UPDATED_AT = "updated_at";
	public static final String KEY_DEFAULT_CLOUD = "default_cloud";

	private String getJsonEncodedString() {
		UpdateRemoteRequest updateRemoteRequest = (UpdateRemoteRequest) getRequest();

		JSONObject remoteJson = new JSONObject();
		try {
			JSONObject paramsJson = new JSONObject();

			// String fields are added only when non-empty, so null or "" values are left out of
			// the body.
			if (!TextUtils.isEmpty(updateRemoteRequest.remoteId)) {
				paramsJson.put(KEY_SERVICE_NAME, updateRemoteRequest.remoteId);
			}

			if (!TextUtils.isEmpty(updateRemoteRequest.content)) {
				paramsJson.put(KEY_SERVICE_TYPE, updateRemoteRequest.content);
			}

			if (!TextUtils.isEmpty(updateRemoteRequest.name)) {
				paramsJson.put(KEY_ACCESS_TOKEN, updateRemoteRequest.name);
			}

			// publicFlag is put unconditionally, so KEY_DEFAULT_CLOUD is always present in the
			// body when no earlier put fails.
			paramsJson.put(KEY_DEFAULT_CLOUD, updateRemoteRequest.publicFlag);

			remoteJson.put(KEY_REMOTE, paramsJson);
		} catch (Exception e) {
			AppLog.w(TAG, e);

		}

		return remoteJson.toString();
	}

	@Override
	public EncodingResult doEncoding() throws Exception {
		StringPayload stringEncodingResult = new StringPayload(getJsonEncodedString());
		return stringEncodingResult;
	}

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {
		// The cast runs before the null check, so a wrong response type throws even when jsonObj
		// is null.
		CreateRemoteResponse remoteResponse = (CreateRemoteResponse)response;

		if(jsonObj != null) {
			// getJSONObject throws if "remote" is missing, while a null jsonObj instead leaves the
			// response without a Remote.
			JSONObject remoteObj = jsonObj.getJSONObject(KEY_REMOTE);
			Remote remote = new Remote();

			// Each has() guard leaves the Remote field unset when its key is absent, and getString
			// coerces non-string values, so an id of 17 is stored as "17".
			if(remoteObj.has(KEY_ID)) {
				remote.setRemoteId(remoteObj.getString(KEY_ID));
			}

			if(remoteObj.has(KEY_SERVICE_NAME)) {
				remote.setName(remoteObj.getString(KEY_SERVICE_NAME));
			}
			if(remoteObj.has(KEY_SERVICE_TYPE)) {
				remote.setServiceType(remoteObj.getString(KEY_SERVICE_TYPE));
			}
			if(remoteObj.has(KEY_ACCESS_TOKEN)) {
				remote.setAccessToken(remoteObj.getString(KEY_ACCESS_TOKEN));
			}
			if(remoteObj.has(KEY_USER_ID)) {
				remote.setUserId(remoteObj.getString(KEY_USER_ID));
			}
			if(remoteObj.has(KEY_CREATED_AT)) {
				remote.setCreatedAt(remoteObj.getString(KEY_CREATED_AT));
			}
			if(remoteObj.has(KEY_UPDATED_AT)) {
				remote.setUpdatedAt(remoteObj.getString(KEY_UPDATED_AT));
			}
			if(remoteObj.has(KEY_DEFAULT_CLOUD)) {
				// getBoolean accepts true/false or the strings "true"/"false" and throws on
				// anything else.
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
