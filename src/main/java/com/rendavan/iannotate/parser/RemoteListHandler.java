/*
 * Decodes a list of remotes into a RemotesResponse. Each element of the remotes array becomes a
 * Remote, with each field copied only when its key exists. A reply without the array leaves the
 * response's list unchanged.
 */
package com.rendavan.iannotate.parser;

import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.dto.RemotesResponse;
import com.rendavan.iannotate.model.Remote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteListHandler extends JsonResponseHandler {

	/**
	 * Held on the handler instance, so every fillDto call on the same handler appends to this one
	 * list, which is also the list handed to the response.
	 */
	private ArrayList remotes = new ArrayList();
	@Override
	public final BaseResponse newDto() {
		return new RemotesResponse(request);
	}

	@Override
	public final void fillDto(JSONObject json, BaseResponse dto) throws JSONException {

		if (json != null) {
			RemotesResponse remoteReponse = (RemotesResponse) dto;
			
			if(json.has("remotes")) {

				JSONArray remotesArray = json.getJSONArray("remotes");
				
				for (int i = 0; i < remotesArray.length(); i++) {
					Remote remote = new Remote();
					JSONObject remoteJson = remotesArray.getJSONObject(i);
					
					if(remoteJson.has("id"))
						remote.setRemoteId(remoteJson.getString("id"));
					if(remoteJson.has("name"))
						remote.setName(remoteJson.getString("name"));
					if(remoteJson.has("service_type"))
						remote.setServiceType(remoteJson.getString("service_type"));
					if(remoteJson.has("access_token"))
						remote.setAccessToken(remoteJson.getString("access_token"));
					if(remoteJson.has("user_id"))
						remote.setUserId(remoteJson.getString("user_id"));
					if(remoteJson.has("created_at"))
						remote.setCreatedAt(remoteJson.getString("created_at"));
					if(remoteJson.has("updated_at"))
						remote.setUpdatedAt(remoteJson.getString("updated_at"));
					if(remoteJson.has("default_cloud"))
						remote.setDefaultCloud(Boolean.parseBoolean(remoteJson.getString("default_cloud")));
					remotes.add(remote);
				}

				remoteReponse.remotes = remotes;
			}
		}

	}

}
