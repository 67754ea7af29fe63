/*
 * Type numbers map to sign-in activities and request codes: 0 to Dropbox with 105, 2 to Google
 * Drive with 103, 4 to OneDrive with 106, and 5 to Box with 104. The host activity must pass the
 * same request code from its onActivityResult into handleAuthResult. handleAuthResult then
 * registers the token with CloudManager under the account's display name. When the host is an
 * ExportActivity, it also posts a new storage option on the event bus and notifies the refresh
 * listener.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.cloud.CloudManager;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.StorageEvent;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

/************************************************************
 * Starts the authentication activities of the cloud services
 * (startAuthActivity) and registers the connected accounts
 * from their results (handleAuthResult).
 * A registered refresh listener is notified when a cloud
 * option is added.
 *************************************************************/
public class CloudAuthHelper {
	private static final String TAG = CloudAuthHelper.class.getSimpleName();

	private Activity activity;

	public CloudAuthHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Optional. addCloudOption calls it only when it is non-null.
	 */
	RefreshListener listener;
	
	/**
	 * Builds a cloud StorageOption whose path equals its label and picks the icon from the cloud
	 * type. Types without a case keep the default icon id. The option is posted on the shared bus
	 * as a StorageEvent before the listener is notified.
	 */
	private void addCloudOption(String name,
			StorageOption.CloudType type) {
	    StorageOption storage = new StorageOption();
		storage.label = name;
		storage.type = StorageOption.Type.CLOUD;
		storage.cloudType = type;
		storage.path = storage.label;
		switch(type){
		case DROPBOX:
			storage.icon_id = R.drawable.ic_dropbox;
			break;
		case GDRIVE:
			storage.icon_id = R.drawable.ic_idrive;
			break;
		case ONE_DRIVE:
			storage.icon_id = R.drawable.ic_onedrive;
			break;
		case BOX:
			storage.icon_id = R.drawable.ic_box_tab;
			break;
		default:
			break;
		}
		StorageEvent event = new StorageEvent();
		event.storage = storage;
		BusProvider.getBus().post(event);
		
		if (this.listener != null) {
			this.listener.onRefresh();
		}
	}
	
	/**
	 * With no network, only a short toast is shown, whatever the type. Type numbers other than 0,
	 * 2, 4 and 5 start nothing.
	 */
	public final void startAuthActivity(int type) {

        if (!IAnnotateUtils.isNetworkConnected(this.activity)) {
            IAnnotateUtils.showShortToast(this.activity.getString(R.string.toast_no_network_connection), this.activity);
        } else {
        	if (type == 0) {
        		Intent intent = new Intent(activity, DropboxAuthenticationActivity.class);
				activity.startActivityForResult(intent, 105);
        	} else if (type == 2) {
        		Intent intent = new Intent(activity, GDAuthenticationActivity.class);
				activity.startActivityForResult(intent, 103);
        	} else if (type == 4) {
        		Intent intent = new Intent(activity, OneDriveAuthenticationActivity.class);
				activity.startActivityForResult(intent, 106);
        	} else if(type == 5) {
        		Intent intent = new Intent(activity, BoxAuthenticationActivity.class);
        		activity.startActivityForResult(intent, 104);
        	}
        }
		
	}

	/**
	 * Returns true for any RESULT_OK, even for an unknown request code or when a case breaks
	 * early. Any other result code returns false without reading data.
	 */
	public final boolean handleAuthResult(int requestCode, int resultCode, Intent data) {
		DebugLog.trace();
		boolean result = false;

        if (resultCode == Activity.RESULT_OK) {
        	String remote_key = "";
        	switch(requestCode) {
        	case 104:
        		// Box auth result
        		RefreshTokenResponse response = (RefreshTokenResponse) data.getSerializableExtra("GDRefreshToken");
        		
        		// Type 5 is the same number startAuthActivity uses to start the Box activity.
        		remote_key = CloudManager.getInstance(activity).getRemoteDisplayName(5);
        		if ( remote_key ==null || response == null ) {
        			break;
        		}
        		if (activity instanceof ExportActivity) {
        			addCloudOption(remote_key, StorageOption.CloudType.BOX);
        		}
        		CloudManager.registerRemoteFile(activity, remote_key, "box", response.getRefreshToken());
        		DebugLog.trace();
        		break;	
        	case 105:
        		// Dropbox auth result
        		remote_key = CloudManager.getInstance(activity).getRemoteDisplayName(0);
        		// Dropbox credentials go into a separate preferences file for each account, named
        		// "prefs" followed by the display name.
        		String prefs = "prefs" + remote_key;
				SharedPreferences sp = activity.getSharedPreferences(prefs, 0);
				SharedPreferences.Editor edit = sp.edit();
		    	String refreshToken = data.getStringExtra("extra drobbox accesstoken");
				// The constant "oauth2:" is stored under ACCESS_KEY and the token under
				// ACCESS_SECRET. commit writes them synchronously before the remote is registered.
				edit.putString("ACCESS_KEY" , "oauth2:");
				edit.putString("ACCESS_SECRET" , refreshToken);
				
				DebugLog.info();
				edit.commit();
				DebugLog.info();
				
				if (activity instanceof ExportActivity) {
					addCloudOption(remote_key, StorageOption.CloudType.DROPBOX);
				}
				CloudManager.registerRemoteFile(activity, remote_key, "dropbox", refreshToken);
				break;
        	case 103:
        		// Google Drive auth result
        		RefreshTokenResponse refresh = (RefreshTokenResponse) data.getSerializableExtra("GDRefreshToken");
        		
                // Google Drive returns its token under the same GDRefreshToken key as Box, and the
                // remote is registered under the service id gdrive.
                remote_key = CloudManager.getInstance(activity).getRemoteDisplayName(2);
                DebugLog.debug();
                
                if (activity instanceof ExportActivity) {
    				addCloudOption(remote_key, StorageOption.CloudType.GDRIVE);
    			}

                CloudManager.registerRemoteFile(activity, remote_key, "gdrive", refresh.getRefreshToken());
                break;
        	case 106:
        		// OneDrive auth result
        		RefreshTokenResponse oneDriverResponse = (RefreshTokenResponse) data.getSerializableExtra("OneDriveRefreshToken");
        		
                remote_key = CloudManager.getInstance(activity).getRemoteDisplayName(4);
                new StringBuilder("@@@@@activity: ").append(activity);
                DebugLog.info();
                // A missing display name or token ends the case without adding an option or
                // registering the remote, yet the result below is still true.
                if (remote_key == null) {
                	break;
                }
                
                if (oneDriverResponse == null) {
                	break;
                }
                
                if (activity instanceof ExportActivity) {
    				addCloudOption(remote_key, StorageOption.CloudType.ONE_DRIVE);
    			}
                
                // OneDrive is registered under the service id skydrive.
                CloudManager.registerRemoteFile(activity, remote_key, "skydrive", oneDriverResponse.getRefreshToken());
        		break;
        	default:
        		break;
        	}
        	// Set for every RESULT_OK, whichever case ran and whether or not it broke early.
        	result = true;
        }

        return result;
		
	}

}
