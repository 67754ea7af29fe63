/*
 * Encodes a create-remote request and decodes the saved remote from the reply. encodeBody wraps
 * the JSON built from a CreateRemoteRequest. The base parser checks success, then fillDto requires
 * a remote object and copies each present field into a Remote on a RemoteResponse.
 */
package com.rendavan.iannotate.parser;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.CreateRemoteRequest;
import com.rendavan.iannotate.dto.RemoteResponse;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.DebugLog;
import com.dorvidex.android.library.whistle.codec.Payload;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteSaveHandler extends JsonResponseHandler {

	private String buildJson() { 
		// Produces {"remote":{...}}, where name comes from remoteName, service_type from remoteId
		// and access_token from fileId, each omitted when null or empty; default_cloud is written
		// from isPublic.
		CreateRemoteRequest remoteReq = (CreateRemoteRequest) request;
		JSONObject jsObj = new JSONObject(); 
		try { 

			JSONObject n = new JSONObject(); 

			if (!TextUtils.isEmpty(remoteReq.remoteName)) {
				n.put("name", remoteReq.remoteName); 
			}
			if (!TextUtils.isEmpty(remoteReq.remoteId)) {
				n.put("service_type", remoteReq.remoteId);
			}
			if (!TextUtils.isEmpty(remoteReq.fileId)) {
				n.put("access_token", remoteReq.fileId);
			}
			n.put("default_cloud", remoteReq.isPublic); 
			jsObj.put("remote", n);

		} catch (Exception e){
			// A failure is logged and whatever was built so far is still serialised, so the body
			// may be just {}.
			DebugLog.logException();
		}
		return jsObj.toString(); 
	} 

	@Override
	public final BaseResponse newDto() {
		return new RemoteResponse(request);
	}

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) throws JSONException {
		
		RemoteResponse remoteResponse = (RemoteResponse) dto; 
		if (json != null) {
			// getJSONObject throws JSONException when the remote key is missing or not an object,
			// failing the parse.
			JSONObject jObj = json.getJSONObject("remote");
			Remote remote = new Remote(); 
			
			if(jObj.has("id"))
				remote.setRemoteId(jObj.getString("id"));
			if(jObj.has("name"))
				remote.setName(jObj.getString("name"));
			if(jObj.has("service_type"))
				remote.setServiceType(jObj.getString("service_type"));
			if(jObj.has("access_token"))
				remote.setAccessToken(jObj.getString("access_token"));
			if(jObj.has("user_id"))
				remote.setUserId(jObj.getString("user_id"));
			if(jObj.has("created_at"))
				remote.setCreatedAt(jObj.getString("created_at"));
			if(jObj.has("updated_at"))
				remote.setUpdatedAt(jObj.getString("updated_at"));
			if(jObj.has("default_cloud"))
				remote.setDefaultCloud(jObj.getBoolean("default_cloud"));

			remoteResponse.remote = remote;
		}

	}
	
	@Override
	public final Payload encodeBody() {
		return new StringPayload(buildJson());
	}

}
