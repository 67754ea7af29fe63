/*
 * Parses the list of the user's cloud remotes. Each entry of the "remotes" array becomes a Remote
 * whose fields are copied only when their keys are present, and the whole list is set on the
 * GetRemoteResponse.
 */
package com.rendavan.iannotate.codec;

import com.rendavan.iannotate.dto.GetRemoteResponse;
import com.rendavan.iannotate.dto.BaseResponse;
import com.rendavan.iannotate.model.Remote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRemoteCodec extends IannBaseCodec {

	public static final String KEY_REMOTES = "remotes";
	public static final String KEY_SERVICE_NAME = "name";
	public static final String KEY_SERVICE_TYPE = "service_type";
	public static final String KEY_ACCESS_TOKEN = "access_token";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_CREATED_AT = "created_at";
	public static final String KEY_UPDATED_AT = "updated_at";
	public static final String KEY_ID = "id";
	public static final String KEY_DEFAULT_CLOUD = "default_cloud";
	

	/**
	 * Held as a field, not a local, so if one codec instance parses twice, the second list also
	 * holds the first call's remotes.
	 */
	private ArrayList<Remote> remoteList = new ArrayList<Remote>();

	@Override
	public void fillResponse(JSONObject jsonObj, BaseResponse response) throws Exception {

		if (jsonObj != null) {
			GetRemoteResponse remoteResponse = (GetRemoteResponse) response;
			// With no "remotes" key the response's remote list is never set, whereas an empty
			// array sets an empty list.
			if(jsonObj.has(KEY_REMOTES)) {
				JSONArray remoteObjArray = jsonObj.getJSONArray(KEY_REMOTES);
				for(int i=0; i<remoteObjArray.length(); i++) {
					JSONObject remoteObj = remoteObjArray.getJSONObject(i);

					Remote remote = new Remote();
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
						// default_cloud is read as a string and parsed, so only the text "true",
						// in any letter case, counts as true.
						remote.setDefaultCloud(Boolean.parseBoolean(remoteObj.getString(KEY_DEFAULT_CLOUD)));
					}
					
					remoteList.add(remote);
				}
				remoteResponse.setRemoteList(remoteList);
			}
		}
		
	}

	@Override
	public BaseResponse getResponse() {
		return new GetRemoteResponse(getRequest());
	}

}
