/*
 * Wraps a Dropbox API client behind one shared lazy instance and uses it to download files into
 * per-user folders in app storage, upload local files, list folders and run searches. Access
 * tokens are kept in SharedPreferences named by the mutable prefsName field. initSession reads
 * that file to build the session, and saveAccessToken, clearPreferences and migratePreferences
 * write to it, so setPrefsName must be called before these to target the right file. Errors from
 * the API are logged and turned into null, empty or error-flagged results instead of being thrown
 * to callers.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendavan.iannotate.model.DropboxFile;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.dropbox.client2.DropboxAPI;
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

public class DropboxManager {

	private static final String TAG = DropboxManager.class.getSimpleName();
	public static final CharSequence ACCESS_DENIED_MESSAGE;

	private static DropboxManager instance;

	static {
		ACCESS_DENIED_MESSAGE = "error=access_denied";
		instance = null;
	}

	/**
	 * Builds the instance on first call and sets up its session right away, before any
	 * setPrefsName call on it, so that first session reads tokens from whatever prefsName holds
	 * initially. There is no synchronization, so concurrent first calls could each build an
	 * instance.
	 */
	public static DropboxManager getInstance(final Context context) {

		if (instance == null) {
			instance = new DropboxManager();
			instance.initSession(context);
		}
		return instance;
	}

	public DropboxAPI<AndroidAuthSession> dropboxApi;
	public String prefsName = "";

	/**
	 * Kept so that initSession can unlink the previous session before replacing it.
	 */
	AndroidAuthSession dropboxSession;

	public final void setPrefsName(final String prefsSufix) {
		// Example: a suffix of "42" gives "prefs42".
		prefsName = "prefs" + prefsSufix;
	}

	public final DropboxFile downloadFile(final String fileDropboxPath, final String dropboxId, final Context context) {

		DropboxFile dropboxFileToShow = new DropboxFile();

		try {
			String currentUserEmail = IAnnotateUtils.getCurrentUser(context).getEmail();
			// Keeps everything up to and including the last slash: "/Docs/a.pdf" gives "/Docs/".
			String mainFolderPath = fileDropboxPath.substring(0, fileDropboxPath.lastIndexOf("/") + 1);
			File cloudFolder = new File(context.getExternalFilesDir(null).getPath() + "/cloud/");
			File mainFolderFile = new File(context.getExternalFilesDir(null).getPath() + "/cloud/" + currentUserEmail
					+ "/" + dropboxId + "/" + mainFolderPath);

			// Canonical check that the per-user folder stays under cloud/, so ".." segments in the
			// remote path or an odd email or id cannot place files elsewhere. The rejection is
			// routed through the FileNotFoundException handler as an error result.
			if (!isInsideFolder(cloudFolder, mainFolderFile)) {
				throw new FileNotFoundException(fileDropboxPath);
			}

			if (!mainFolderFile.exists()) {
				mainFolderFile.mkdirs();
			}

			String fileName = null;
			if (fileDropboxPath != null) {
				// The slash is kept, so "/Docs/a.pdf" gives "/a.pdf", which File(parent, child)
				// still resolves beneath mainFolderFile.
				fileName = fileDropboxPath.substring((fileDropboxPath.lastIndexOf("/")));
			}

			File pdfFile = new File(mainFolderFile, fileName);
			if (!isInsideFolder(cloudFolder, pdfFile)) {
				throw new FileNotFoundException(fileDropboxPath);
			}
			// The download goes to a temporary file first, so a failed transfer never leaves a
			// partial file under the final name.
			File tempFile = new File(mainFolderFile, "_temp");
			FileOutputStream outputStream = new FileOutputStream(tempFile);

			// downloads the file
			DropboxAPI.DropboxFileInfo resultMeta;
			try {
				try {
					resultMeta = dropboxApi.getFile(fileDropboxPath, null, outputStream, null);
				}
				finally {
					try {
						outputStream.close();
					}
					catch (IOException e) {
						DebugLog.logError();
					}
				}
			}
			catch (DropboxException e) {
				tempFile.delete();
				throw e;
			}

			byte[] fixedPdfFile = IAnnotateUtils.readFileBytes(tempFile.getPath());

			// If the temp file can't be read, the final file is not written, but a result is still
			// built from the metadata below.
			if (fixedPdfFile != null) {
				IAnnotateUtils.writeBytesToFile(fixedPdfFile, pdfFile.getPath());
			}

			tempFile.delete();

			DropboxAPI.Entry dropboxFile = resultMeta.getMetadata();
			File pdfFileNew = new File(pdfFile.getAbsolutePath());
			dropboxFileToShow.setFile(pdfFileNew);
			dropboxFileToShow.setName(pdfFileNew.getName());
			dropboxFileToShow.setSize(pdfFileNew.length());
			dropboxFileToShow.setFolder(dropboxFile.isDir);
			dropboxFileToShow.setCloudPath(dropboxFile.path);
			dropboxFileToShow.setLocalPath(pdfFileNew.getPath());
			dropboxFileToShow.setDropboxName(IAnnotateUtils.getRemoteNameById(context, dropboxId));
			dropboxFileToShow.setDropboxId(dropboxId);
			dropboxFileToShow.setMimeType(dropboxFile.mimeType);
			// The extension after the last dot, upper-cased: "/Docs/a.pdf" gives "PDF". With no
			// dot, lastIndexOf gives -1, so the whole path is upper-cased.
			String type = dropboxFile.path.substring(dropboxFile.path.lastIndexOf(".") + 1, dropboxFile.path.length())
					.toUpperCase();
			dropboxFileToShow.setFileType(type);

		}
		catch (FileNotFoundException e) {
			// Covers the path-check rejections and a failure to open the temp file for writing.
			// The result then carries only the identifying fields and the error flag.
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logError();
			dropboxFileToShow.setCloudPath(fileDropboxPath);
			dropboxFileToShow.setDropboxName(IAnnotateUtils.getRemoteNameById(context, dropboxId));
			dropboxFileToShow.setDropboxId(dropboxId);
			dropboxFileToShow.setErrorOccured(true);
		}
		catch (DropboxException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logError();
			dropboxFileToShow.setCloudPath(fileDropboxPath);
			dropboxFileToShow.setDropboxName(IAnnotateUtils.getRemoteNameById(context, dropboxId));
			dropboxFileToShow.setDropboxId(dropboxId);
			dropboxFileToShow.setErrorOccured(true);
		}

		DebugLog.logDebug();

		return dropboxFileToShow;
	}

	private static boolean isInsideFolder(final File baseFolder, final File file) {
		try {
			String basePath = baseFolder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// The added separator stops a sibling such as "/cloud2" from passing as inside
			// "/cloud". If the paths can't be resolved, the check fails.
			return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
		}
		catch (IOException e) {
			return false;
		}
	}

	public final DropboxAPI.Entry uploadFile(final String localPath, final String dropboxPath) {

		DropboxAPI.Entry uploadResult = null;
		File uploadFile = new File(localPath);
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(uploadFile);
			// Replaces any remote file at dropboxPath. The length is taken from the File before
			// streaming. The result stays null on any caught failure.
			uploadResult = dropboxApi.putFileOverwrite(dropboxPath,
					inputStream, uploadFile.length(), null);
		}
		catch (FileNotFoundException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logError();
		}
		catch (DropboxException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logError();
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException e) {
					DebugLog.logError();
				}
			}
		}

		return uploadResult;
	}

	// gets all the files in the current directory
	public final ArrayList listFolder(final String directory) {

		ArrayList entries = new ArrayList();

		try {
			// Asks for up to 10000 children with listing enabled. The contents of the returned
			// metadata are copied as raw Entry objects, and the list is empty on error.
			for (DropboxAPI.Entry file : (List<DropboxAPI.Entry>) dropboxApi.metadata(directory, 10000, null, true, null).contents) {
				entries.add(file);
			}
		}
		catch (DropboxException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logError();
		}

		return entries;
	}

	// Erases application preferences from sharedPrefereces.
	public final void clearPreferences(final Context context, final String userId) {

		// This resets the shared prefsName to "prefs", so the file cleared is "prefs" plus userId.
		// Later initSession and saveAccessToken calls also use "prefs".
		setPrefsName("");
		SharedPreferences prefs = context.getSharedPreferences(prefsName + userId, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		// All preferences are gone
	}

	// Moves the stored access token from the old preferences to the new ones and clears the old ones.
	public final void migratePreferences(final Context context, final String userId, final String oldDropboxId) {

		setPrefsName("");
		SharedPreferences prefs = context.getSharedPreferences(prefsName + oldDropboxId, 0);
		Map<String, ?> values = prefs.getAll();
		for (Map.Entry<String, ?> entry : values.entrySet()) {
			new StringBuilder().append(entry.getKey()).append("/").append(entry.getValue());
			DebugLog.logDebug();
		}

		SharedPreferences newPrefs = context.getSharedPreferences(prefsName + userId, 0);
		SharedPreferences.Editor editor = newPrefs.edit();
		// Only the two token keys are carried over. The other values in the old file are dropped
		// by the clear below, which runs only after the new file is committed.
		editor.putString("ACCESS_KEY", (String) values.get("ACCESS_KEY"));
		editor.putString("ACCESS_SECRET", (String) values.get("ACCESS_SECRET"));
		editor.commit();

		SharedPreferences.Editor clearEditor = prefs.edit();
		clearEditor.clear();
		clearEditor.commit();
	}

	// Returns the entries the API gives for the path, or null on error.
	public final List listRevisions(final String path, final String rev_limit) {

		List<DropboxAPI.Entry> dropboxEntries = null;
		try {
			// Runs a search under path with rev_limit as the query text, returning at most 10000
			// results and excluding deleted entries. The result is null if the call fails.
			dropboxEntries = dropboxApi.search(path, rev_limit, 10000, false);
		}
		catch (DropboxException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.logError();
		}
		return dropboxEntries;
	}

	// Set up the Dropbox connection and session.
	public final void initSession(final Context context) {

		if (dropboxSession != null) {
			// Unlinking drops the old session's tokens before a new session replaces it.
			dropboxSession.unlink();
		}

		AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");

		AndroidAuthSession session = new AndroidAuthSession(
				appKeys);
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		String key = prefs.getString("ACCESS_KEY", null);
		String secret = prefs.getString("ACCESS_SECRET", null);

		// If a key pair is available, build and pass the auth token
		// If not, pass only the public key so that we re-enter the auth flow
		if (key != null && secret != null && key.length() != 0 && secret.length() != 0) {

			// The key "oauth2:" marks the secret as an OAuth 2 token. Exactly one of the two tokens
			// is set.
			if (key.equals("oauth2:")) {
				// If the key is set to "oauth2:", then we can assume the token is for OAuth 2.
				if (secret == null) {
					throw new IllegalArgumentException("'oauth2AccessToken' must be non-null");
				}
				session.setOAuth2AccessToken(secret);
			}
			else {
				// Still support using old OAuth 1 tokens.
				session.setAccessTokenPair(new AccessTokenPair(key, secret));
			}
			DebugLog.logDebug();
		}
		this.dropboxSession = session;
		// The API object is rebuilt, so callers that kept a reference to the old dropboxApi still
		// use the unlinked session.
		this.dropboxApi = new DropboxAPI<AndroidAuthSession>(dropboxSession);
	}

	// Saves in sharedPreferences Dropbox Access Token Key Pair.
	public final void saveAccessToken(final Context context, final String key, final String secret) {

		// Writes to the same keys in the same prefsName file that initSession reads. Storing
		// "oauth2:" as the key marks the secret as an OAuth 2 token.
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("ACCESS_KEY", key);
		edit.putString("ACCESS_SECRET", secret);
		edit.commit();
	}
}
