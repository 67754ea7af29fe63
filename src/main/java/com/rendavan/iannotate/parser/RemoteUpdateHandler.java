/*
 * Encodes an update-remote request and decodes the updated remote from the reply. The body is
 * built from an UpdateRemoteRequest in the same remote-object shape as the create call. fillDto
 * requires a remote object and copies each present field into a Remote stored on a RemoteResponse.
 */
package com.rendavan.iannotate.parser;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.RemoteResponse;
import com.rendavan.iannotate.dto.UpdateRemoteRequest;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.DebugLog;
import com.dorvidex.android.library.whistle.codec.Payload;
import com.dorvidex.android.library.whistle.codec.StringPayload;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteUpdateHandler extends JsonResponseHandler {

	private String buildJson() { 
		// Field mapping: remoteId goes to name, content to service_type and name to access_token,
		// each skipped when null or empty; default_cloud comes from publicFlag.
		UpdateRemoteRequest updateRemoteReq = (UpdateRemoteRequest) request;
		JSONObject jsObj = new JSONObject(); 
		try { 

			JSONObject n = new JSONObject(); 

			if (!TextUtils.isEmpty(updateRemoteReq.remoteId)) {
				n.put("name", updateRemoteReq.remoteId); 
			}
			if (!TextUtils.isEmpty(updateRemoteReq.content)) {
				n.put("service_type", updateRemoteReq.content);
			}
			if (!TextUtils.isEmpty(updateRemoteReq.name)) {
				n.put("access_token", updateRemoteReq.name);
			}
			n.put("default_cloud", updateRemoteReq.publicFlag); 
			jsObj.put("remote", n);
			new StringBuilder("Request [").append(jsObj.toString())
			.append("]");
			// Logs the request once the body is assembled; a failure above is logged instead, and
			// the partial object is still returned.
			DebugLog.logRequest();
		} catch (Exception e){
			DebugLog.logException();
		}
		return jsObj.toString(); 
	} 

	@Override
	public final Payload encodeBody() {
		Payload payload = new StringPayload(buildJson());

		return payload;
	}

	@Override
	public final BaseResponse newDto() {
	    return new RemoteResponse(request);
	  }

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) throws JSONException {
		
		RemoteResponse remoteResponse = (RemoteResponse) dto; 
		if (json != null) {
			// A missing remote object raises JSONException rather than yielding an empty Remote.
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
			// getBoolean accepts a JSON boolean or the strings true or false, and throws on
			// anything else.
			if(jObj.has("default_cloud"))
				remote.setDefaultCloud(jObj.getBoolean("default_cloud"));

			remoteResponse.remote = remote;
		}

	}

}
