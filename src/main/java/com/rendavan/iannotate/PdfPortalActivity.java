/*
 * Entry point for files opened from outside the app: it first tries to import the file from the
 * incoming intent and routes at once when that yields a URI. Otherwise it needs external storage
 * write permission, asking for it and routing only once it is granted. routeIntent checks the app
 * version and login state, picks the target activity, copies the incoming action and extras onto
 * it, and finishes itself.
 */
package com.rendavan.iannotate;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.List;

/**
 * Routes the received intent to the matching activity: 'DocumentBrowserActivity'
 * on tablets or 'OpenInActivity' on phones when logged in, 'InfoActivity'
 * otherwise.
 */

public class PdfPortalActivity extends BaseActivity {

	private static final String TAG = PdfPortalActivity.class.getSimpleName();
	private Intent incomingIntent;
	private Uri dataUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isFinishing()) {
			
			incomingIntent = getIntent();
			dataUri = incomingIntent.getData();
			// An imported copy replaces the intent's own data URI when one is produced.
			Uri uri = IAnnotateUtils.importIntentFile(this, incomingIntent);
			
			if(uri != null) {
				dataUri = uri;
				routeIntent();
			} else {
				if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED){
					if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						Toast.makeText(this, getString(R.string.external_storage_permission_request_msg), Toast.LENGTH_LONG).show();
					}
					// Request code 200 is matched in onRequestPermissionsResult.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
				} else {
					routeIntent();
				}
			}
			
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 200){
			// Exactly one permission was requested, so one granted result is required; an empty
			// result array counts as denied and closes the activity.
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				routeIntent();
			} else {
				Toast.makeText(this, getString(R.string.access_denied_for_opening_external_file), Toast.LENGTH_LONG).show();
				finish();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void routeIntent() {
		// An invalid version sends the user to upgrade instead of opening the file.
		if (IAnnotateUtils.isVersionInvalid(this)) {
			IAnnotateUtils.startAppUpgrade(this);
			this.finish();
			return;
		}

		boolean loggedIn = AppPreferences.getInstance(this).getBooleanOrDefault("logged_in", false);
		Intent intent;
		if (loggedIn) {
			new StringBuilder("Starting PdfActivity [action = ")
					.append(incomingIntent.getAction()).append(", data = ")
					.append(dataUri).append("]");
			DebugLog.verbose();
			if (IAnnotateUtils.isTablet(this)) {
				// Show DocumentBrowserActivity
				intent = new Intent(incomingIntent.getAction(), dataUri, this,
						DocumentBrowserActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				// open the first session, or the session browser when there is none
				IAnnotateApp app = getAppInstance();
				DocumentAnnotations session = null;
				if (app.appData != null && app.appData.containers != null) {
					// Only the first listed session is opened; with no app data or no sessions the
					// session browser is shown instead.
					List<?> sessions = app.appData.containers.listSessions(false);
					if (!sessions.isEmpty()) {
						session = (DocumentAnnotations) sessions.get(0);
					}
				}
				if (session != null) {
					intent.putExtra("SessionId", session.document.localId);
				} else {
					intent.putExtra("extra_show_session_browser", true);
				}
			} else {
				// Show OpenInActivity
				intent = new Intent(incomingIntent.getAction(), dataUri, this,
						OpenInActivity.class);
			}
		} else {
			intent = new Intent(incomingIntent.getAction(), dataUri, this,
					InfoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// Extras and the action are carried over so the target sees the same request.
		Bundle extras = incomingIntent.getExtras();
		if (extras != null) {
			intent.putExtras(extras);
		}
		intent.setAction(incomingIntent.getAction());

		startActivity(intent);
		finish();
	}

}
