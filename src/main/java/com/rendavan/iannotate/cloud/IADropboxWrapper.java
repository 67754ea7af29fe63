/*
 * Keeps one shared Dropbox client session and wraps the calls the app makes against it: sign-in,
 * listing, search, download, upload and delete. Credentials live in private SharedPreferences
 * files named ACCOUNT_PREFS_NAME plus a remote's name, and preferenceName holds the file in use.
 * connect or setRemoteId must set that name before tokens are loaded or stored for a remote.
 * Sign-in takes two steps: connect rebuilds the session from stored credentials and, if no token
 * is found, starts the OAuth 2 flow, after which checkAuthOnResume finishes it and saves the
 * token. Dropbox and file-not-found errors are logged and turned into null, false, empty or
 * error-flagged results.
 */
package com.rendavan.iannotate.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IADropboxWrapper {

	private static final String TAG = IADropboxWrapper.class.getSimpleName();

	public static final String ACCESS_TOKEN = "access_token";

	public static final String DIR_DROPBOX_NAME = "iAnnotate-DropboxFiles";
	public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	public static final CharSequence ACCESS_DENIED = "error=access_denied";

	public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
	public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	public static final String ACCOUNT_PREFS_NAME = "prefs";

	/**
	 * Created lazily by getInstance; resetInstance drops it so the next getInstance builds a fresh
	 * session.
	 */
	private static IADropboxWrapper instance = null;
	AndroidAuthSession session;
	private DropboxAPI<AndroidAuthSession> mDBApi;

	/**
	 * Name of the preferences file for the current remote, e.g. remote "Work" gives "prefsWork".
	 * It is read by loadAuth, storeAuth, getSecretToken and storeToken.
	 */
	private String preferenceName = "";

	public static IADropboxWrapper getInstance(Context context) {

		// The context is used only on first creation; later calls return the existing instance
		// with whatever session it holds.
		if (instance == null) {
			instance = new IADropboxWrapper();
			instance.init(context);
		}

		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	public void init(Context context) {
		// The previous session is unlinked before it is replaced by one built from the credentials
		// in the current preferenceName file.
		if (session != null) {
			session.unlink();
		}

		session = buildSession(context);
		mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	public boolean connect(Activity activity, String remoteName) {

		// preferenceName must be set before init, because buildSession loads the stored
		// credentials from that file.
		preferenceName = ACCOUNT_PREFS_NAME + remoteName;
		init(activity);

		String secretKey = mDBApi.getSession().getOAuth2AccessToken();
		boolean isConnected = false;

		// With no stored token the OAuth 2 flow is launched and false returned; checkAuthOnResume
		// must then be called to finish it and store the token.
		if (TextUtils.isEmpty(secretKey)) {
			mDBApi.getSession().startOAuth2Authentication(activity);
			isConnected = false;
		} else {
			isConnected = true;
		}

		return isConnected;
	}

	public void logout(Context context, ArrayList<Remote> remoteConnections) {
		// clearKeys empties the stored credentials of every remote whose service type is
		// "dropbox", not only the one in preferenceName.
		mDBApi.getSession().unlink();
		clearKeys(context, remoteConnections);
	}

	public boolean isConnected() {
		return mDBApi.getSession().isLinked();
	}

	private boolean loadAuth(Context context, AndroidAuthSession session) {
		boolean authenticate = false;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);

		String key = prefs.getString(ACCESS_KEY_NAME, null);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		// Both values must be present and non-empty; otherwise no token is set on the session and
		// false is returned.
		if (key != null && secret != null) {
			if (key != null && secret != null && key.length() != 0
					&& secret.length() != 0) {

				if (key.equals("oauth2:")) {
					// If the key is set to "oauth2:", then we can assume the
					// token is for OAuth 2.
					session.setOAuth2AccessToken(secret);
				} else {
					// Still support using old OAuth 1 tokens.
					session.setAccessTokenPair(new AccessTokenPair(key, secret));
				}
				AppLog.d(TAG, "##Secret key loaded");
				authenticate = true;
			}
		}
		return authenticate;
	}

	private void storeAuth(Context context, AndroidAuthSession session) {
		// Store the OAuth 2 access token, if there is one.
		String oauth2AccessToken = session.getOAuth2AccessToken();
		if (oauth2AccessToken != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					preferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			// The marker "oauth2:" in the key slot lets loadAuth tell an OAuth 2 token from an
			// OAuth 1 key/secret pair. An OAuth 2 token wins when both kinds exist.
			edit.putString(ACCESS_KEY_NAME, "oauth2:");
			edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
			AppLog.d(TAG, "Access Token stored");
			edit.commit();
			return;
		}
		// Otherwise store the OAuth 1 access token, if there is one.
		AccessTokenPair oauth1AccessToken = session.getAccessTokenPair();
		if (oauth1AccessToken != null) {
			SharedPreferences prefs = context.getSharedPreferences(
					preferenceName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString(ACCESS_KEY_NAME, oauth1AccessToken.key);
			edit.putString(ACCESS_SECRET_NAME, oauth1AccessToken.secret);
			edit.commit();
			return;
		}
	}

	private void clearKeys(Context context, ArrayList<Remote> connectionsList) {

		if (connectionsList != null) {
			for (int index = 0; index < connectionsList.size(); index++) {
				if (connectionsList.get(index).getServiceType()
						.equals("dropbox")) {

					// preferenceName is left as the bare prefix afterwards, until a later connect
					// or setRemoteId adds a remote suffix again.
					preferenceName = ACCOUNT_PREFS_NAME;
					SharedPreferences prefs = context.getSharedPreferences(
							preferenceName
									+ connectionsList.get(index).getName(),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.clear();
					edit.commit();

				}

			}
		}
	}

	public void deleteDropboxKey(Context context, String oldName) {
		// Empties the file for oldName, e.g. "prefsWork", and leaves preferenceName as the bare
		// prefix.
		preferenceName = ACCOUNT_PREFS_NAME;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName
				+ oldName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.commit();

	}

	public void renameDropboxKey(Context context, String newName, String oldName) {
		preferenceName = ACCOUNT_PREFS_NAME;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName
				+ oldName, Context.MODE_PRIVATE);
		// Copies the key and secret from the old remote's file into the new one's, then empties
		// the old file. Renaming "Work" to "Home" moves them from "prefsWork" to "prefsHome".
		Map<String, ?> map = prefs.getAll();
		for (Map.Entry<String, ?> entry : map.entrySet()) {
			AppLog.d(TAG, entry.getKey());
		}
		SharedPreferences prefs1 = context.getSharedPreferences(preferenceName
				+ newName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs1.edit();
		edit.putString(ACCESS_KEY_NAME, (String) map.get(ACCESS_KEY_NAME));
		edit.putString(ACCESS_SECRET_NAME, (String) map.get(ACCESS_SECRET_NAME));
		edit.commit();

		prefs = context.getSharedPreferences(preferenceName + oldName,
				Context.MODE_PRIVATE);
		edit = prefs.edit();
		edit.clear();
		edit.commit();

	}

	private AndroidAuthSession buildSession(Context context) {
		AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
		AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
		// The loadAuth result is ignored. A session without a token is still returned, and connect
		// detects that through its empty access token.
		loadAuth(context, session);
		return session;
	}

	/**
	 * Finishes a successful authentication and stores the resulting access
	 * token.
	 */
	public boolean checkAuthOnResume(Context context) {
		if (mDBApi != null) {
			AndroidAuthSession session = mDBApi.getSession();
			// Returns true only when the OAuth flow reported success. An IllegalStateException
			// from finishAuthentication is logged and yields false.
			if (session.authenticationSuccessful()) {
				try {

					session.finishAuthentication();

					storeAuth(context, session);
					return true;
				} catch (IllegalStateException e) {
					AppLog.i(TAG, "Error authenticating", e);
				}
			}
		}
		return false;
	}

	/*
	 * Return all files list from dropbox
	 */
	public ArrayList<Entry> getAllFiles() {
		// Lists the Dropbox root.
		return getAllFiles("/");
	}

	/*
	 * Return all files list from dropbox
	 */
	public ArrayList<Entry> getAllFiles(String currDropboxPath) {

		ArrayList<Entry> dropboxFileEntries = new ArrayList<Entry>();
		try {
			// Get metadata for each folder and file. Include the folder
			// listing in the
			// metadata.
			DropboxAPI.Entry dirent = mDBApi.metadata(currDropboxPath, 10000,
					null, true, null);

			// Holds the direct children of currDropboxPath, capped at 10000 entries by the
			// metadata call. On a DropboxException the list comes back empty.
			for (Entry ent : dirent.contents) {
				dropboxFileEntries.add(ent);

			}

		} catch (DropboxException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		}

		return dropboxFileEntries;
	}
	
	public ArrayList<Entry> getDirectories(ArrayList<Entry> fileEntries) {

		ArrayList<Entry> directories = new ArrayList<Entry>();

		// Keeps only entries flagged as folders, in input order; fileEntries must not be null.
		if (!fileEntries.isEmpty()) {
			for (Entry entry : fileEntries) {
				if (entry.isDir) {
					directories.add(entry);
				}
			}
		}
		return directories;

	}
	
	/*
	 * Downloads a file from dropbox to local storage
	 */

	public DropboxFile downloadFile(String dropboxPath,
			String lastSyncedDropboxAccountName, Context context) {
		File file = null;
		File localTmpFile = null;
		String deviceFileName = null;

		String filePath = dropboxPath;

		FileOutputStream outFile = null;
		DropboxFile dropBoxFileItem = new DropboxFile();
		try {

			User user = Utils.getUser(context);

			String userId = user.getEmail();
			// folder keeps its trailing slash, so "/Docs/a.pdf" gives "/Docs/" and deviceFileName
			// "/a.pdf". The copy then lands under externalFilesDir/cloud/, then the user's email,
			// the account name and the Dropbox folder path.
			String folder = dropboxPath.substring(0,
					dropboxPath.lastIndexOf("/") + 1);

			File dropBoxFolder = new File(context.getExternalFilesDir(null)
					.getPath()
					+ "/cloud/"
					+ userId
					+ "/"
					+ lastSyncedDropboxAccountName + "/" + folder);

			if (!dropBoxFolder.exists()) {
				dropBoxFolder.mkdirs();
			}

			int index = -1;

			if (dropboxPath != null) {
				index = dropboxPath.lastIndexOf("/");

				deviceFileName = dropboxPath.substring(index);
			}

			file = new File(dropBoxFolder, deviceFileName);
			// The download goes to "_temp" in the same folder, is copied to the final name and the
			// temp file is deleted. A failed transfer therefore never writes the real file name.
			localTmpFile = new File(dropBoxFolder, "_temp");

			// Try to download the file to a temp location.
			outFile = new FileOutputStream(localTmpFile);

			DropboxAPI.DropboxFileInfo fileInfo = mDBApi.getFile(dropboxPath,
					null, outFile, null);

			byte[] readBytes = Utils.readByteFromFile(localTmpFile.getPath());

			if (readBytes != null) {
				Utils.writeByteToFile(readBytes, file.getPath());
			}
			localTmpFile.delete();

			DropboxAPI.Entry entry = fileInfo.getMetadata();

			File dropboxFile = new File(file.getAbsolutePath());

			dropBoxFileItem.setFile(dropboxFile);
			dropBoxFileItem.setName(dropboxFile.getName());
			dropBoxFileItem.setSize(dropboxFile.length());
			dropBoxFileItem.setFolder(entry.isDir);
			dropBoxFileItem.setCloudPath(entry.path);
			dropBoxFileItem.setLocalPath(dropboxFile.getPath());
			dropBoxFileItem.setDropboxName(Utils.getRemoteName(context,
					lastSyncedDropboxAccountName));
			dropBoxFileItem.setDropboxId(lastSyncedDropboxAccountName);
			dropBoxFileItem.setMimeType(entry.mimeType);
			// The upper-cased text after the last dot of the cloud path, e.g. "/Docs/a.pdf" gives
			// "PDF". A path with no dot yields the whole path upper-cased, since lastIndexOf
			// returns -1.
			dropBoxFileItem.setFileType(entry.path.substring(
					entry.path.lastIndexOf(".") + 1, entry.path.length())
					.toUpperCase());

		} catch (FileNotFoundException e) {
			// On failure the item still carries the cloud path, remote name and account id, with
			// the error flag set; file, size and type stay unset.
			AppLog.w(TAG, "Exception [" + e + "]");
			dropBoxFileItem.setCloudPath(dropboxPath);
			dropBoxFileItem.setDropboxName(Utils.getRemoteName(context,
					lastSyncedDropboxAccountName));
			dropBoxFileItem.setDropboxId(lastSyncedDropboxAccountName);
			dropBoxFileItem.setErrorOccured(true);
		} catch (DropboxException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
			dropBoxFileItem.setCloudPath(dropboxPath);
			dropBoxFileItem.setDropboxName(Utils.getRemoteName(context,
					lastSyncedDropboxAccountName));
			dropBoxFileItem.setDropboxId(lastSyncedDropboxAccountName);
			dropBoxFileItem.setErrorOccured(true);
		} finally {
			if (outFile != null) {
				try {
					outFile.close();
				} catch (IOException e) {
					AppLog.w(TAG, "Exception [" + e + "]");
				}
			}
		}

		AppLog.d(TAG, "filePath: " + filePath);
		return dropBoxFileItem;
	}

	/**
	 * Overwrites any existing file at dropboxPath.
	 */
	public DropboxAPI.Entry uploadFile(String filepath, String dropboxPath) {
		return uploadFile(filepath, dropboxPath, true);
	}

	/*
	 * Uploads a file to dropbox from local storage
	 */
	public DropboxAPI.Entry uploadFile(String filepath, String dropboxPath,
			boolean overrite) {

		DropboxAPI.Entry response = null;

		File file = new File(filepath);

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);

			// If overrite flag is true then overwrite existing file if it
			// exists otherwise create a file again
			if (overrite) {
				// response stays null when the local file is missing or the API call fails.
				response = mDBApi.putFileOverwrite(dropboxPath, inputStream,
						file.length(), null);
			} else {
				response = mDBApi.putFile(dropboxPath, inputStream,
						file.length(), null, null);
			}

		} catch (FileNotFoundException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (DropboxException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					AppLog.w(TAG, "Exception [" + e + "]");
				}
			}
		}

		return response;
	}

	/*
	 * Deletes a file , folder on dropbox
	 */
	public boolean delete(String dropboxPath) {
		// true only when the API call returns without a DropboxException.
		boolean isDeleted = false;
		try {
			mDBApi.delete(dropboxPath);
			isDeleted = true;
		} catch (DropboxException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		}
		return isDeleted;
	}

	/**
	 * Get the secret token of the dropbox account
	 * 
	 * @param context
	 * @return
	 */
	public String getSecretToken(Context context) {
		// Reads from the current preferenceName file and returns null if nothing is stored. For an
		// OAuth 2 login saved by storeAuth, this value is the access token itself.
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		String secret = prefs.getString(ACCESS_SECRET_NAME, null);
		return secret;
	}

	public void setRemoteId(String remoteId) {
		// Only selects the preferences file and does not rebuild the session, so the active token
		// is unchanged until init or connect runs.
		preferenceName = ACCOUNT_PREFS_NAME + remoteId;
	}

	/**
	 * Store the token and token secret as shared preference
	 * 
	 * @param context
	 *            : to get the context of the activity
	 * @param keyName
	 *            : Name of the key to be stored.
	 * @param secretToken
	 *            : Token value
	 */
	public void storeToken(Context context, String keyName, String secretToken) {

		// Writes to the current preferenceName file; loadAuth treats keyName "oauth2:" as an OAuth
		// 2 token and anything else as an OAuth 1 key.
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(ACCESS_KEY_NAME, keyName);
		edit.putString(ACCESS_SECRET_NAME, secretToken);
		edit.commit();

	}

	/**
	 * Search for the list of files and folder matching the match word within
	 * {@code currPath} in dropbox
	 * 
	 * @param currPath
	 * @param matchString
	 * @return
	 */
	public List<Entry> search(String currPath, String matchString) {

		List<Entry> fileList = null;
		try {
			// Returns at most 10000 matches and leaves out deleted entries. Unlike getAllFiles, a
			// failure yields null, not an empty list.
			fileList = mDBApi.search(currPath, matchString, 10000, false);
		} catch (DropboxException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		}

		return fileList;
	}

}
