/*
 * Sends one PUT update request on the service's worker thread. The request is filled from the
 * current user's email and auth token plus four intent extras, BoxRefreshTokenStatusCheck
 * validates the response code and RemoteUpdateHandler handles the reply.
 */
package com.rendavan.iannotate.service;

import android.app.IntentService;
import android.content.Intent;

import com.rendavan.iannotate.dto.UpdateRemoteRequest;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.RemoteUpdateHandler;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.executor.RequestExecutor;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;
import com.dorvidex.android.library.whistle.transport.HTTPTransport.HttpMethod;

public class BoxRefreshTokenService extends IntentService {

	private static final String TAG = BoxRefreshTokenService.class.getSimpleName();

	public BoxRefreshTokenService() {
		super(TAG);
		// Redelivery makes the system restart the service with the same intent if the process dies
		// before onHandleIntent returns.
		setIntentRedelivery(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String remoteId = intent.getStringExtra("RemoteId");	
		String remoteName = intent.getStringExtra("Name");
		String codeMethod = intent.getStringExtra("Type");
		String authorizationCode = intent.getStringExtra("AccessToken");
		DebugLog.debug();

		UpdateRemoteRequest updateRequest = new UpdateRemoteRequest();
		User currentUser = IAnnotateUtils.getCurrentUser(this);	
		updateRequest.email = currentUser.getEmail();
		updateRequest.token = currentUser.getAuthToken();
		// Extras map across names: Name fills remoteId, Type fills content, RemoteId fills fileId
		// and AccessToken fills name, so both sides must change together.
		updateRequest.remoteId = remoteName;
		updateRequest.content = codeMethod;
		updateRequest.fileId = remoteId;
		updateRequest.name = authorizationCode;
		updateRequest.publicFlag = false;

		// URL and headers are read from the request here, so all of its fields must be set before
		// this line.
		HTTPTransport tpt = new HTTPTransport(updateRequest.getUrl(), HttpMethod.PUT, updateRequest.getHeaders());
		BoxRefreshTokenStatusCheck checkForUpdate = new BoxRefreshTokenStatusCheck(this);
		tpt.setResponseCodeValidator(checkForUpdate);
		RemoteUpdateHandler boxRefreshTokenHandler = new RemoteUpdateHandler();
		RequestExecutor requestExe = new RequestExecutor(updateRequest, boxRefreshTokenHandler, tpt);
		Response resp = requestExe.execute(this);
		new StringBuilder("ResponseCode: ").append(resp.getResponseCode());
		DebugLog.debug();
	}

}
