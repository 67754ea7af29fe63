/*
 * IntentService that syncs the current user's remote connections with the server on each intent.
 * It first GETs the list of remotes with the user's email and auth token. If that list loads
 * empty, it POSTs a new Google Drive remote that carries the refresh token from the intent.
 * Otherwise it caches the list and restores a Dropbox session for each Dropbox remote. Nothing
 * happens if the response is not loaded.
 */
package com.rendavan.iannotate.service;

import android.app.IntentService;
import android.content.Intent;

import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.cloud.DropboxManager;
import com.rendavan.iannotate.dto.CreateRemoteRequest;
import com.rendavan.iannotate.dto.GetRemotesRequest;
import com.rendavan.iannotate.dto.RemotesResponse;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.parser.RemoteListHandler;
import com.rendavan.iannotate.parser.RemoteSaveHandler;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dorvidex.android.library.whistle.executor.RequestExecutor;
import com.dorvidex.android.library.whistle.transport.HTTPTransport;

import java.util.ArrayList;

public class RegisterGoogleDriveRemoteService extends IntentService {

	private final static String logTag = RegisterGoogleDriveRemoteService.class
			.getSimpleName();
	private HTTPTransport transport;

	public RegisterGoogleDriveRemoteService() {
		super(logTag);
		// With redelivery on, an intent whose handling is cut short by the process being killed is
		// delivered again, so the sync may run more than once.
		setIntentRedelivery(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		User user = IAnnotateUtils.getCurrentUser(this);
		GetRemotesRequest request = new GetRemotesRequest();
		request.email = user.getEmail();
		request.token = user.getAuthToken();
		// The transport field is rebuilt for each request; the GET accepts only 200.
		transport = new HTTPTransport(request.getUrl(),
				HTTPTransport.HttpMethod.GET, request.getHeaders());
		transport.setResponseCodeValidator(new GoogleDriveFetchStatusCheck(this));
		RequestExecutor executor = new RequestExecutor(request,
				new RemoteListHandler(), transport);
		
		RemotesResponse response = (RemotesResponse) executor.execute(this);
		if (response.isLoaded()) {
			ArrayList<Remote> remotes = response.remotes;
			// The create step runs only when the server returns no remotes at all; a non-empty
			// list without a Drive entry skips it.
			if (remotes.isEmpty()) {
				String refreshToken = intent
						.getStringExtra("GDRefreshToken");
				// Type 2 is the code DownloadCompleteReceiver also uses for GDFile items.
				String name = CloudManager.getInstance(this)
						.getRemoteDisplayName(2);
				CreateRemoteRequest remoteReq = new CreateRemoteRequest();
				remoteReq.email = user.getEmail();
				remoteReq.token = user.getAuthToken();
				remoteReq.remoteName = name;
				remoteReq.remoteId = "gdrive";
				// The refresh token travels in fileId; the POST must answer 201, and its parsed
				// result is not read.
				remoteReq.fileId = refreshToken;
				remoteReq.isPublic = false;
				transport = new HTTPTransport(remoteReq.getUrl(),
						HTTPTransport.HttpMethod.POST, remoteReq.getHeaders());
				transport.setResponseCodeValidator(new GoogleDriveCreateStatusCheck(this));
				executor = new RequestExecutor(remoteReq, new RemoteSaveHandler(), transport);
				executor.execute(this);
			} else {
				// The full list is stored under "remote_connections" before any Dropbox session is
				// restored.
				IAnnotateUtils.storeObject(this,
						"remote_connections", remotes);
				for(int i=0;i<remotes.size();i++)
				{
					Remote remote = remotes.get(i);
					if(remote.getServiceType().equals("dropbox"))
					{
						// The prefs name is set first, so the token, stored with the "oauth2:"
						// prefix, and the session both belong to this remote's id.
						DropboxManager.getInstance(this).setPrefsName(remote.getRemoteId());
						DropboxManager.getInstance(this).saveAccessToken(this, "oauth2:", remote.getAccessToken());
						DropboxManager.getInstance(this).initSession(this);
					}
				}
			}
		}

	}

}
