/*
 * Wraps the HTTP calls the app makes to a cloud drive reached through Google API endpoints:
 * refreshing tokens, listing folders, reading file metadata, downloading into app storage and
 * multipart uploads. Public operations fetch an access token first when none is stored. They send
 * requests through execute, download or upload, and on a "401" answer they refresh the token with
 * getAccessToken and retry once. The low-level helpers return a non-200 HTTP status as its decimal
 * string, so callers separate errors from bodies by comparing with "401"/"404" or by
 * TextUtils.isDigitsOnly. One shared instance holds the last Context given to getInstance and an
 * in-memory map of downloads in progress, which listings read to mark files.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.GDFolder;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.conn.ConnectTimeoutException;

public class IAGDWrapper {
	private static final String TAG = IAGDWrapper.class.getSimpleName();
	private static final String GET_METHOD = "GET";
	private static final String UN_AUTHORIZED = "401";
	private static final String FILE_NOT_FOUND = "404";
	/**
	 * Created lazily on the first getInstance call and then reused.
	 */
	private static IAGDWrapper instance = null;
	public static final String PUT_METHOD = "PUT";
	public static final String POST_METHOD = "POST";
	/**
	 * Overwritten by every getInstance call, so token lookups use the Context of the most recent
	 * caller.
	 */
	private Context context;
	// Value 2 marks a download in progress
	private HashMap<String, Integer> downloadProgressFile = new HashMap<String, Integer>();

	/**
	 * Even when the instance already exists, the passed Context replaces the stored one before
	 * returning.
	 */
	public static IAGDWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new IAGDWrapper();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * The raw execute result goes straight to the parser, so it may be a body, a status string
	 * such as "400", or null after an I/O failure.
	 */
	public RefreshTokenResponse getRefreshToken(String token) {

		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("Content-Type", "application/x-www-form-urlencoded");
		String url = GDUtils.getRefreshTokenUrl();
		String postData = GDUtils.getRefreshTokenPostData(token);
		String response = execute(url, POST_METHOD, postData, properties);
		RefreshTokenResponse weResponse = GDUtils
				.pareseRefreshTokenResponse(response);
		return weResponse;
	}
	
	/**
	 * A non-empty nextPageUrl takes precedence over fileId, so paging repeats the same call with
	 * the URL from the previous page. Returns null when the answer is empty, null or all digits.
	 * After a 401 the token is refreshed and the request is retried once.
	 */
	public LoadFilesResponse getFilesInFolder(String remoteId, String fileId, String nextPageUrl) {
		
		if (GDUtils.getAuthenticationHeader(context, remoteId) == null) {
			getAccessToken(remoteId);
		}
		String url = "";
		if (TextUtils.isEmpty(nextPageUrl)) {
			url = GDUtils.getFileListUrl(fileId);
		} else {
			url = nextPageUrl;
		}
		String response = getFilesInFolder(url, GDUtils.getAuthenticationHeader(context, remoteId));
		if (!TextUtils.isEmpty(response) && response.equals(UN_AUTHORIZED)) {
			getAccessToken(remoteId);
			response = getFilesInFolder(url, GDUtils.getAuthenticationHeader(context, remoteId));
		}
		LoadFilesResponse filesList = null;
		// A digits-only answer is an HTTP status from execute, for example "500", so only real
		// bodies reach the parser.
		if (!TextUtils.isEmpty(response) && !TextUtils.isDigitsOnly(response)) {
			filesList = GDUtils.parseFileListResponse(context, response, remoteId);
			ArrayList<IAnnotateFile> feedFileList = filesList.getFileList();
			
			// Sets each listed entry's download state from the in-progress map and the stored
			// download records.
			updateDownloadState(feedFileList, remoteId, context);
		}

		return filesList;
	}
	
	private String getFilesInFolder(String url, HashMap<String, String> properties) {
		String response = execute(url, GET_METHOD, null, properties);
		return response;
	}

	/**
	 * Exchanges the stored refresh token for a new access token and saves it with
	 * GDUtils.updateAccessToken. Later getAuthenticationHeader calls read the new value, which is
	 * why callers ignore the return value and just re-read the header. Returns the token, or ""
	 * when no answer could be parsed.
	 */
	private String getAccessToken(String remoteId) {
		String response = "";
		String refreshToken = GDUtils.getRefreshToken(context, remoteId);
		
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("Content-Type", "application/x-www-form-urlencoded");
		String postData = GDUtils.getAccessTokenPostData(refreshToken);
		// The base URL can be overridden with the system property iannotate.google.api.url.
		// Otherwise the public googleapis.com host is used.
		response = execute(System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "oauth2/v3/token",
				POST_METHOD, postData, properties);
		RefreshTokenResponse weResponse = null;
		if (!TextUtils.isEmpty(response)) {
			weResponse = GDUtils
					.pareseRefreshTokenResponse(response);
		}
		if (weResponse != null) {
			GDUtils.updateAccessToken(context, remoteId,
					weResponse.getAccessToken());
			response = weResponse.getAccessToken();
		} else {
			response = "";
		}
		return response;
	}
	
	/**
	 * States used here: 1 for a plain remote file, 2 for a download running in this process, 3 for
	 * a file already downloaded whose local copy still exists. Every list entry is cast to
	 * CloudFile, so the list must hold only CloudFile instances.
	 */
	private void updateDownloadState(ArrayList<IAnnotateFile> feedFileList, String remoteId, Context context) {
		CloudWrapper cloudWrapper = CloudWrapper.getInstance(context);
		HashMap<String, CloudFileState> dbMap = cloudWrapper.getDownloadedCloudFiles();
		for (IAnnotateFile annotateFile : feedFileList) {
			((CloudFile)annotateFile).setDownloadState(1);
			// The in-progress check comes before the database lookup, so a running download shows
			// state 2 even if an older local copy exists.
			if (isInProgress(((CloudFile)annotateFile).getCloudFileId(), remoteId)) {
				((CloudFile)annotateFile).setDownloadState(2);
				continue;
			}
			if (dbMap != null) {
				Iterator iter = dbMap.values().iterator();
				while (iter.hasNext()) {
					CloudFileState fileMap = (CloudFileState) iter.next();
					String cloudId = fileMap.getRemoteId();
					String cloudFileId = fileMap.getDriveFileId();
					// Records with an empty remote id are skipped because they cannot be matched
					// to an account.
					if (!TextUtils.isEmpty(cloudId)) {
						if (cloudId.equals(remoteId) && cloudFileId.equals(((CloudFile)annotateFile).getCloudFileId())) {
							String localFileName = fileMap.getLocalFilePath();
							AppLog.e(TAG, "LocalPath: " + localFileName);
							File file = new File(localFileName);
							// The first matching record decides. If its local file was deleted,
							// the entry stays at state 1 and the search still stops.
							if (file.exists()) {
								((CloudFile)annotateFile).setLocalPath(localFileName);
								((CloudFile)annotateFile).setDownloadState(3);
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the file's metadata first, then its content. On success the local path is set on the
	 * metadata object. On failure the object is flagged as an error and filled with id, drive name
	 * and remote id so callers can report it. A metadata result that is null or already flagged is
	 * returned unchanged.
	 */
	public GDFile downloadGdFile(String remoteId, String fileId, Context context) {

		AppLog.d(TAG, "Download GD File");
		GDFile fileInfo = null;
		if (GDUtils.getAuthenticationHeader(context, remoteId) == null) {
			getAccessToken(remoteId);
		}
		fileInfo = getFileInfo(remoteId, fileId, context);
		if (fileInfo != null && !fileInfo.isErrorOccured()) {
			String response = downloadGdFile(fileInfo);
			// Only a path string counts as success. Null, empty or a status string such as "403"
			// is a failure.
			if (response != null && !TextUtils.isEmpty(response) && !TextUtils.isDigitsOnly(response)) {
				fileInfo.setLocalPath(response);
			} else {
				AppLog.d(TAG, "Failed--downloadGdFile()");
				fileInfo.setId(fileId);
				fileInfo.setDriveName(Utils.getRemoteName(context, remoteId));
				fileInfo.setRemoteId(remoteId);
				fileInfo.setErrorOccured(true);
			}
		}
		return fileInfo;
	}

	/**
	 * Creates the account directory if needed, then tries index 0, 1, 2… until it finds a path
	 * that does not exist yet. Returns null only when the directory cannot be created. Example:
	 * with "report.pdf" and "report(1).pdf" present, the result ends in "report(2).pdf".
	 */
	public static String getDownloadFilePath(Context context, String remoteId,
			String fileName, String fileExt) {
		File file = new File(getDirectoryPath(context, remoteId));
		String filePath = null;
		if (!file.exists()) {
			if (!file.mkdirs()) {
				return null;
			}
		}
		int i = 0;
		do {
			filePath = getFilePath(context, remoteId, fileName, fileExt, i);
			file = new File(filePath);
			i++;
		} while (file.exists());
		
		AppLog.d(TAG, "filePath: " + filePath);
		return filePath;
	}

	/**
	 * Separator characters are replaced with '_' so a remote name cannot create subdirectories.
	 * For index > 0 the counter goes before the extension. Example: "plan.pdf", ".pdf", index 3 →
	 * "plan" + "(3)" + ".pdf". A name without the extension gets "(3)" appended and then the
	 * extension.
	 */
	private static String getFilePath(Context context, String remoteId,
			String fileName, String fileExt, int index) {
		String tempFileName = fileName.replace(File.separatorChar, '_').replace('/', '_');
		if (index > 0) {
			if (tempFileName.toLowerCase().endsWith(fileExt)) {
				int fileExtIndex = tempFileName.toLowerCase().lastIndexOf(
						fileExt);
				tempFileName = tempFileName.substring(0, fileExtIndex);
				tempFileName += "(" + index + ")";
				tempFileName += fileExt;
			} else {
				tempFileName += "(" + index + ")";
			}
		}
		if (!tempFileName.endsWith(fileExt)) {
			tempFileName += fileExt;
		}
		AppLog.d(TAG, "fileName: " + tempFileName);
		return getDirectoryPath(context, remoteId) + "/" + tempFileName;
	}

	/**
	 * Layout is <external files dir>/cloud/<user email>/<remoteId>, which keeps downloads apart
	 * per signed-in user and per cloud account.
	 */
	private static String getDirectoryPath(Context context, String remoteId) {
		User user = Utils.getUser(context);
		String directoryPath = context.getExternalFilesDir(null).getPath()
				+ "/cloud/" + user.getEmail() + "/" + remoteId;
		return directoryPath;
	}
	
	/**
	 * Chooses between overwriting and creating. If the remote file is untrashed and still in the
	 * first recorded parent folder, it is overwritten with PUT when the modified dates match or
	 * either is unknown. If the dates differ, a new file with a free title is created with POST so
	 * remote changes are kept. A trashed or moved file gets a POST copy. When no metadata comes
	 * back, a PUT to the stored id is tried using the local name.
	 */
	public GDFile uploadGdFile(CloudFileState fileInfo, Context context) {
		
		GDFile uploadFile = null;
		boolean saved;
		String remoteId = fileInfo.getRemoteId();
		String fileId = fileInfo.getDriveFileId();
		fileInfo.getFileName();
		ArrayList<String> parentIds = fileInfo.getDriveParentIds();
		String modifiedDate = fileInfo.getDriveModifiedData();
		if (GDUtils.getAuthenticationHeader(context, remoteId) == null) {
			getAccessToken(remoteId);
		}
		uploadFile = getFileInfo(fileInfo.getRemoteId(), fileId, context);
		if (uploadFile != null) {
			AppLog.d(TAG, "FileInfo.ModifiedDate: " + modifiedDate);
			AppLog.d(TAG, "uploadFile.ModifiedDate: " + uploadFile.getModifiedDate());
			AppLog.d(TAG, "ParentIds: " + parentIds);
			AppLog.d(TAG, "UploadFileParentIds: " + uploadFile.getParentIds());
			AppLog.d(TAG, "UploadParentId: " + uploadFile.getParentId());
			AppLog.d(TAG, uploadFile.getName() + " is trashed: " + uploadFile.isTrashed());
			// The local record must hold at least one parent id, because get(0) is read here and
			// again in saveGDFile.
			if (!uploadFile.isTrashed() && uploadFile.getParentIds().contains(parentIds.get(0))) {
				if (TextUtils.isEmpty(uploadFile.getModifiedDate()) || TextUtils.isEmpty(modifiedDate) || uploadFile.getModifiedDate().equals(modifiedDate)) {
					saved = saveGDFile(fileInfo.getLocalFilePath(), uploadFile, PUT_METHOD, fileInfo);
				} else {
					String title = uploadFile.getName();
					// The ".pdf" suffix is removed before the title search, e.g. "Plan.pdf" →
					// "Plan", and the search result becomes the new name.
					if (title.endsWith(".pdf")) {
						int index = title.lastIndexOf(".pdf");
						title = title.substring(0, index);
					}
					title = getNewTitle(title, remoteId);
					uploadFile.setName(title);
					saved = saveGDFile(fileInfo.getLocalFilePath(), uploadFile, POST_METHOD, fileInfo);
				}
			} else {
				saved = saveGDFile(fileInfo.getLocalFilePath(), uploadFile, POST_METHOD, fileInfo);
			}
		} else {
			uploadFile = new GDFile();
			uploadFile.setId(fileId);
			uploadFile.setName(fileInfo.getFileName());
			saved = saveGDFile(fileInfo.getLocalFilePath(), uploadFile, PUT_METHOD, fileInfo);
		}
		
		// The uploaded file, or null when the upload failed.
		return saved ? uploadFile : null;
	}

	/**
	 * PUT replaces the content of the existing file id, while POST creates a new file. The request
	 * is retried once after a 401; an empty answer or a second 401 is a failed upload.
	 */
	private boolean saveGDFile(String filePath, GDFile newFile, String method, CloudFileState fileInfo) {
		String url = "";
		// Any method other than PUT or POST leaves the URL empty.
		if (method.equals(PUT_METHOD)) {
			url = GDUtils.getFileUploadUrl(newFile.getId());
		} else if (method.equals(POST_METHOD)) {
			url = GDUtils.getFileCreateUrl();
		}
		// The first recorded parent id is the target folder for the multipart body.
		Part[] parts = GDUtils.constructUploadData(filePath, newFile, method, (String) fileInfo.getDriveParentIds().get(0));
		String response = upload(url, parts, method,
				GDUtils.getAuthenticationHeader(context, fileInfo.getRemoteId()));
		AppLog.d(TAG, "response: " + response);
		if (response.equals(UN_AUTHORIZED)) {
			getAccessToken(fileInfo.getRemoteId());
			response = upload(url, parts, method,
					GDUtils.getAuthenticationHeader(context, fileInfo.getRemoteId()));
		}
		return !TextUtils.isEmpty(response) && !UN_AUTHORIZED.equals(response);
	}
	
	/**
	 * Always creates a new file in parentFileId with the given name and MIME type. Returns false
	 * only when the answer is empty, or still "401" after one token refresh and retry. Any other
	 * body, including an error body, counts as uploaded.
	 */
	public boolean exportNewFile(String filePath, String newFileName, String mimeType, String parentFileId, String remoteId) {
		
		String method = POST_METHOD;
		String url = GDUtils.getFileCreateUrl();
		Part[] parts = GDUtils.constructUploadData(filePath, newFileName, mimeType, method, parentFileId);
		if (GDUtils.getAuthenticationHeader(context, remoteId) == null) {
			getAccessToken(remoteId);
		}

		String response = upload(url, parts, method,
				GDUtils.getAuthenticationHeader(context, remoteId));
		boolean isUploaded = true;
		if (TextUtils.isEmpty(response) || UN_AUTHORIZED.equals(response)) {
			AppLog.d(TAG, "response: " + response);
			if (UN_AUTHORIZED.equals(response)) {
				getAccessToken(remoteId);
				response = upload(url, parts, method,
						GDUtils.getAuthenticationHeader(context, remoteId));
				if (TextUtils.isEmpty(response) || UN_AUTHORIZED.equals(response)) {
					isUploaded = false;
				}
			} else {
				isUploaded = false;
			}
		}
		
		return isUploaded;
	}
	
	/**
	 * Searches the drive for files matching the title, collects their names and lets
	 * GDUtils.getNewTitle pick one not in that list. There is no 401 retry here; callers reach it
	 * right after getFileInfo has refreshed the token if that was needed.
	 */
	private String getNewTitle(String title, String remoteId) {
		
		String url = GDUtils.getNameSearchUrl(title);
		String response = execute(url, GET_METHOD, null, GDUtils.getAuthenticationHeader(context, remoteId));
		LoadFilesResponse filesList = GDUtils.parseFileListResponse(context, response, remoteId);
		ArrayList<IAnnotateFile> feedFileList = filesList.getFileList();
		ArrayList<String> pdfTitleList = new ArrayList<String>();
		if (feedFileList != null) {
			for (IAnnotateFile annotateFile : feedFileList) {
				pdfTitleList.add(annotateFile.getName());
			}
		}
		
		return GDUtils.getNewTitle(pdfTitleList, title);
	}

	/**
	 * After a 401 the token is refreshed and the request retried once. Only a null answer, meaning
	 * an I/O or read failure, produces the error placeholder. Any other string, including a status
	 * such as "404", goes to GDUtils.getGdFile.
	 */
	private GDFile getFileInfo(String remoteId, String fileId, Context context) {
		AppLog.d(TAG, "Get File Info");
		String url = GDUtils.getFileInfoUrl(fileId);
		GDFile fileInfo = null;
		String cloudName = Utils.getRemoteName(context, remoteId);
		String response = execute(url, GET_METHOD, null, GDUtils.getAuthenticationHeader(context, remoteId));
		if (response != null && response.equals(UN_AUTHORIZED)) {
			getAccessToken(remoteId);
			response = execute(url, GET_METHOD, null, GDUtils.getAuthenticationHeader(context, remoteId));
		}
		if (response != null) {
			fileInfo = GDUtils.getGdFile(context, response, cloudName, remoteId);
		} else {
			AppLog.d(TAG, "Get File Info Failes");
			fileInfo = new GDFile();
			fileInfo.setId(fileId);
			fileInfo.setDriveName(cloudName);
			fileInfo.setRemoteId(remoteId);
			fileInfo.setErrorOccured(true);
		}
		return fileInfo;
	}

	/**
	 * Returns the saved local path, an HTTP status string or null. A "401" causes one refresh and
	 * retry.
	 */
	private String downloadGdFile(GDFile fileInfo) {
		AppLog.d(TAG, "Download GD File");
		String remoteId = fileInfo.getRemoteId();
		String response = download(fileInfo, GDUtils.getAuthenticationHeader(context, remoteId));
		AppLog.d(TAG, "response: " + response);
		if (response != null && !TextUtils.isEmpty(response)) {
			if (response.equals(UN_AUTHORIZED)) {
				getAccessToken(remoteId);
				response = download(fileInfo, GDUtils.getAuthenticationHeader(context, remoteId));
			}
		}
		AppLog.d(TAG, "response: " + response);
		return response;
	}
	
	/**
	 * Streams the body into a new unique file. Returns its path, or null after deleting the
	 * partial file when writing fails.
	 */
	private String downloadFile(InputStream inputStream, String remoteId, String fileName, String fileExt) {
		AppLog.d(TAG, "Download GD File--WriteStream");
		String response = null;
		OutputStream output = null;
		String filePath = getDownloadFilePath(context, remoteId, fileName, fileExt);
		AppLog.d(TAG, "filePath: " + filePath);
		int size = 0;
		File file = new File(filePath);
		try {
			output = new FileOutputStream(file);
			// available() is only an estimate of buffered bytes and is used just for the log line.
			size = inputStream.available();
			AppLog.d(TAG, "size: "+ size);
			Utils.copyStream(inputStream, output);
			// Closing inside the try lets errors from the final flush count as a failed write. The
			// second close in finally then has no effect.
			output.close();
			response = filePath;
		} catch (FileNotFoundException e) {
			response = null;
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (IOException e) {
			response = null;
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (IOError e) {
			response = null;
			AppLog.w(TAG, "Exception [" + e + "]");
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					AppLog.w(TAG, "Exception [" + e + "]");
				}
			}
			// A partly written file is removed so a failed download leaves nothing behind for the
			// record lookup to find.
			if (response == null) {
				file.delete();
			}
		}
		
		return response;
	}
	
	/**
	 * Keys are "<remoteId>-<fileId>" so equal file ids from different accounts stay separate.
	 */
	public void addDownloadProgressFile(String fileId, String remoteId) {
		downloadProgressFile.put(remoteId + "-" + fileId, 2);
	}
	
	public void removeDownloadProgress(String fileId, String remoteId) {
		AppLog.e(TAG, "removeDownloadProgress");
		downloadProgressFile.remove(remoteId + "-" + fileId);
	}
	
	/**
	 * Returns true only for a key whose value is 2. The containsKey check comes first, so the
	 * Integer is never null when it is unboxed.
	 */
	public boolean isInProgress(String fileId, String remoteId) {
		if (downloadProgressFile.containsKey(remoteId + "-" + fileId)) {
			if (downloadProgressFile.get(remoteId + "-" + fileId) == 2) {
				return true;
			}
		}
		return false;
	}
	
	public void clearDownloadProgress() {
		downloadProgressFile.clear();
	}

	/**
	 * Returns the body on HTTP 200, decompressed when Content-Encoding is gzip. Any other status
	 * comes back as its number, e.g. "401". Returns null when the connection or the body read
	 * fails. Only POST writes postData, so postData must be non-null for POST.
	 */
	private String execute(String url, String method, String postData,
			HashMap<String, String> properties) {
		int respCode = -1;
		String responseString = null;
		HttpURLConnection http = null;
		try {
			http = openConnection(url);
			AppLog.d(TAG, "Url: " + url);
			AppLog.d(TAG, "Method: " + method);
			http.setRequestMethod(method);
			http.setRequestProperty("Connection", "keep-alive");
			http.setDoInput(true);
			http.setUseCaches(true);
			http.setReadTimeout(30000);
			http.setConnectTimeout(30000);
			setRequestProperties(http, properties);
			OutputStream out = null;
			if (method.equals(POST_METHOD)) {
				http.setDoOutput(true);
				out = http.getOutputStream();
				if (out != null) {
					out.write(postData.getBytes());
					out.flush();
				}
			}
			// When getOutputStream has already opened the connection for a POST, connect() does
			// nothing.
			http.connect();
			if (http != null) {
				respCode = http.getResponseCode();
				http.getResponseMessage();
			}
			AppLog.d(TAG, "Response Code: " + respCode);
			
			// Only 200 counts as success. Codes such as 201 or 204 are also returned as digit
			// strings.
			if (respCode == HttpURLConnection.HTTP_OK) {
				try {
					InputStream inputStream = http.getInputStream();
					if ("gzip".equals(http.getContentEncoding())) {
						inputStream = new GZIPInputStream(inputStream);
					}
					responseString = convertStreamToString(inputStream);
				} catch (Exception e) {
					AppLog.w(TAG, "Exception [" + e + "]");
				}
			} else {
				responseString = respCode + "";
			}
		} catch (ConnectTimeoutException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (IOException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		} finally {
			if(http != null) {
				http.disconnect();
				http = null;
			}
		}
		AppLog.d(TAG, "responseString: " + responseString);
		return responseString;
	}
	
	/**
	 * Same contract as execute, except a 200 body is written to disk and the local path is
	 * returned in its place.
	 */
	private String download(GDFile fileInfo, HashMap<String, String> properties) {
		int respCode = -1;
		String responseString = null;
		HttpURLConnection http = null;
		String url = fileInfo.getDownloadUrl();
		AppLog.e(TAG, "url: " + url);
		try {
			http = openConnection(url);
			http.setRequestMethod(GET_METHOD);
			http.setRequestProperty("Connection", "keep-alive");
			http.setDoInput(true);
			http.setUseCaches(true);
			http.setReadTimeout(30000);
			http.setConnectTimeout(30000);
			setRequestProperties(http, properties);
			http.connect();
			if (http != null) {
				respCode = http.getResponseCode();
			}
			AppLog.d(TAG, "Response Code: " + respCode);
			
			if (respCode == HttpURLConnection.HTTP_OK) {
				try {
					InputStream inputStream = http.getInputStream();
					if ("gzip".equals(http.getContentEncoding())) {
						inputStream = new GZIPInputStream(inputStream);
					}
					responseString = downloadFile(inputStream, fileInfo.getRemoteId(), fileInfo.getName(), getFileExtension(fileInfo));
					AppLog.d(TAG, "Download File Response " + responseString);
				} catch (Exception e) {
					AppLog.w(TAG, "Exception [" + e + "]");
				}
			} else {
				responseString = respCode + "";
			}
		} catch (ConnectTimeoutException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		} catch (IOException e) {
			AppLog.w(TAG, "Exception [" + e + "]");
		} finally {
			if(http != null) {
				http.disconnect();
				http = null;
			}
		}

		return responseString;
	}
	
	/**
	 * Native document types are mapped to the Office formats they are saved as: GDOC → ".docx",
	 * GSHEET → ".xlsx", GSLIDE → ".pptx". Other types are lowercased, e.g. "PDF" → ".pdf". The
	 * file type must be non-null.
	 */
	private String getFileExtension(GDFile fileInfo) {
		String fileType = "";
		if (fileInfo.getFileType().equals("GDOC")) {
			fileType = "DOCX";
		} else if (fileInfo.getFileType().equals("GSHEET")) {
			fileType = "XLSX";
		} else if (fileInfo.getFileType().equals("GSLIDE")) {
			fileType = "PPTX";
		} else {
			fileType = fileInfo.getFileType();
		}
		
		return "." + fileType.toLowerCase();
	}

	/**
	 * Sends a multipart PUT or POST with Commons HttpClient. The method must be PUT or POST. The
	 * response body is returned whatever the status, except that 401 is replaced by "401". After
	 * an exception the result stays "" unless the status line reads 401.
	 */
	private String upload(String url, Part[] parts, String method, HashMap<String, String> properties) {
		String responseString = "";
		AppLog.d(TAG, "Url: " + url);
		EntityEnclosingMethod httpMethod = null;
		AppLog.d(TAG, "method: " + method);
		if (method.equals(POST_METHOD)) {
			httpMethod = new PostMethod(url);
		} else if (method.equals(PUT_METHOD)) {
			httpMethod = new PutMethod(url);
		}
		if (properties != null) {
			Iterator<?> it = properties.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
				AppLog.d(TAG, "Header: " + pairs.getKey());
				httpMethod.addRequestHeader((String) pairs.getKey(), (String) pairs.getValue());
			}
		}
		HttpClient client = new HttpClient();
		// Only the connect timeout is set here; no read timeout is configured.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
		httpMethod.setRequestEntity(new MultipartRequestEntity(parts, httpMethod.getParams()));
		try {
			client.executeMethod(httpMethod);
			responseString = httpMethod.getResponseBodyAsString();
			AppLog.d(TAG, "responseString: " + responseString);
		} catch (HttpException e) {
			AppLog.w(TAG, e);
		} catch (IOException e) {
			AppLog.w(TAG, e);
		} finally {
			httpMethod.releaseConnection();
		}
		// The status line is still readable after releaseConnection, so 401 is detected even when
		// reading the body failed.
		if (httpMethod.getStatusLine() != null) {
			if (httpMethod.getStatusLine().getStatusCode() == 401) {
				responseString = UN_AUTHORIZED;
			}
		}
		return responseString;
	}

	/**
	 * A null map adds no headers. Each entry overrides any earlier value for the same header name.
	 */
	private void setRequestProperties(URLConnection http,
			HashMap<String, String> properties) {
		if (properties != null) {
			Iterator<?> it = properties.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> pairs = (Map.Entry<?, ?>) it.next();
				AppLog.d(TAG, "Header: " + pairs.getKey());
				http.setRequestProperty((String) pairs.getKey(), (String) pairs
						.getValue());
			}
		}
	}

	/**
	 * Reads the stream line by line with the platform charset. Every line ending becomes "\n",
	 * including after the last line. On a read error the text read so far is returned.
	 */
	public String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			AppLog.w(TAG, e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				AppLog.w(TAG, e);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the URL cannot be parsed or opened. The HTTPS branch only casts; both
	 * branches come from the same URL.openConnection call.
	 */
	private HttpURLConnection openConnection(String url) {
		HttpURLConnection http = null;
		try {
			URL myUrl = new URL(url);
			if (myUrl.getProtocol().toLowerCase(Locale.getDefault()).equals("https")) {
				http = (HttpsURLConnection) myUrl.openConnection();
			} else {
				http = (HttpURLConnection) myUrl.openConnection();
			}
		} catch (IOException e) {
			AppLog.w(TAG, e);
		}
		return http;
	}
	
	/**
	 * Walks up from parentId one folder per request, collecting titles until a folder reports
	 * being the root. Titles are gathered nearest first and joined in reverse. Example: with
	 * remote name "Main" and collected names [B, A], the result is "Main/A/B/".
	 */
	public String getRelativePath(String remoteId, String parentId) {
		boolean isRoot = false;
		ArrayList<String> parentNames = new ArrayList<String>();
		int nullCounter = 0;
		do {
			String url = GDUtils.getRelativePathUrl(parentId);
			String response = execute(url, GET_METHOD, null, GDUtils.getAuthenticationHeader(context, remoteId));
			if (response != null && response.equals(UN_AUTHORIZED)) {
				getAccessToken(remoteId);
				response = execute(url, GET_METHOD, null, GDUtils.getAuthenticationHeader(context, remoteId));
			}
			// A "404" stops the walk at once; the path keeps the names gathered so far.
			if (FILE_NOT_FOUND.equals(response)) {
				break;
			}
			if (!TextUtils.isEmpty(response) && !TextUtils.isDigitsOnly(response)) {
				nullCounter = 0;
				GDFolder gdFolder = GDUtils.parseParentInfo(response);
				isRoot = gdFolder.isRoot();
				parentId = gdFolder.getParentId();
				parentNames.add(gdFolder.getTitle());
				AppLog.e(TAG, "isRoot: " + isRoot);
			} else {
				nullCounter++;
			}
			AppLog.d(TAG, "retryCount: " + nullCounter);
			// Give up after three empty responses in a row
			if (nullCounter >= 3) {
				isRoot = true;
			}
		} while(!isRoot);
		String remoteName = Utils.getRemoteName(context, remoteId);
		String path = remoteName + "/";
		int size = parentNames.size();
		// Counts down from the last element so the folder nearest the root comes first in the
		// path.
		for (int i = size; i > 0; i--) {
			String title = parentNames.get(i - 1);
			path += title + "/";
		}
		return path;
	}
}
