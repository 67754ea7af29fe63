/*
 * Wraps the Google Drive requests the app makes: listing a folder's children, fetching file
 * metadata, downloading to local storage, multipart uploads, name lookups and building a folder's
 * path. Metadata requests go through executeRequest, which opens the connection, applies the
 * header map, and returns either the body or the status code as a string; uploads go through
 * sendMultipartRequest instead. A "401" reply makes the caller run refreshAccessToken, which
 * stores the new token through DriveApi, and then repeat the request once with headers read again
 * from DriveApi.getAuthHeaders. Downloads are written by saveStream under a cloud folder per user
 * and remote. One shared instance holds the last Context given to getInstance and the
 * downloadStates map.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.FileInfo;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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

public class DriveClient {
	private static final String TAG = DriveClient.class.getSimpleName();

	/**
	 * Keyed by remoteId + "-" + cloud file id with Integer values; listCloudFiles only checks
	 * whether an entry equals 2 and then copies that state onto the listed file.
	 */
	public HashMap downloadStates = new HashMap();

	public Context context;

	private static DriveClient instance = null;

	/**
	 * The instance is created on the first call and reused; each call overwrites its context, so
	 * every method, even through a reference obtained earlier, uses the Context passed most
	 * recently.
	 */
	public static DriveClient getInstance(Context context) {
		if (instance == null) {
			instance = new DriveClient();
		}
		instance.context = context;
		return instance;
	}

	/**
	 * Builds <external files dir>/cloud/<current user's email>/<remoteName>, so downloads for
	 * different users and remotes land in separate folders.
	 */
	private static String getCloudDir(Context context, String remoteName) {
		String username = IAnnotateUtils.getCurrentUser(context).getEmail();
		return context.getExternalFilesDir(null).getPath() + "/cloud/"
				+ username + "/" + remoteName;
	}

	/**
	 * Adds "\n" after every line read, so a non-empty result always ends with a newline; an
	 * IOException stops reading and returns what was collected so far, and the stream is closed in
	 * every case.
	 */
	private static String readStream(InputStream is) {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder stringBuilder = new StringBuilder();

		try {
			String inputLine;
			while ((inputLine = bufferedReader.readLine()) != null) {
				stringBuilder.append(inputLine + "\n");
			}
		} catch (IOException e) {
			DebugLog.logException();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				DebugLog.logException();
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * Writes the stream to a new file in the cloud folder of the remote;
	 * fileType is the extension including its dot. A counter in brackets is
	 * added to the name while a file with that name exists.
	 */
	private String saveStream(InputStream inputStream, String remoteName,
			String fileName, String fileType) {
		String file = null;
		DebugLog.debug();
		// The folder is created on first use; its path is also the base that isInsideDir checks
		// the final file against.
		File baseDirFile = new File(getCloudDir(context, remoteName));

		if (!baseDirFile.exists() && !baseDirFile.mkdirs()) {
			file = null;
		} else {
			// Tries the plain name first, then name(1), name(2) and so on until no file with that
			// name exists. Example: "report.pdf" with ".pdf" gives "report.pdf", then
			// "report(1).pdf"; "notes" with ".txt" gives "notes.txt", then "notes(1).txt", because
			// the extension is appended afterwards.
			for (int i = 0;; i++) {
				String fileName_ = fileName;
				if (i > 0) {
					// The match ignores case, so "Scan.PDF" with ".pdf" becomes "Scan(1).pdf": the
					// counter goes before the extension and the extension takes the case of
					// fileType.
					if (fileName.toLowerCase().endsWith(fileType)) {
						fileName_ = fileName.substring(0, fileName
								.toLowerCase().lastIndexOf(fileType))
								+ "(" + i + ")" + fileType;
					} else {
						fileName_ = fileName + "(" + i + ")";
					}
				}
				// At i = 0 a name already ending in the type in any case is kept as is, for
				// example "Scan.PDF"; otherwise the type is added, so "Report" becomes
				// "Report.docx".
				if (!fileName_.toLowerCase().endsWith(fileType)) {
					fileName_ = fileName_ + fileType;
				}
				DebugLog.debug();
				file = getCloudDir(context, remoteName) + "/" + fileName_;
				File f = new File(file);
				if (!f.exists()) {
					break;
				}
			}
			DebugLog.debug();
		}
		DebugLog.debug();
		File outFile = new File(file);
		try {
			// A name such as "../x.pdf" that resolves outside the remote's folder is refused; the
			// FileNotFoundException makes the method return null.
			if (!isInsideDir(baseDirFile, outFile)) {
				throw new FileNotFoundException(file);
			}
			OutputStream output = new FileOutputStream(outFile);
			try {
				new StringBuilder("size: ").append(inputStream.available());
				DebugLog.debug();
				// Copies the whole stream into the new file; the output is closed even if copying
				// throws, and any IO failure makes the method return null.
				IAnnotateUtils.copyStream(inputStream, output);
			} finally {
				output.close();
			}
		} catch (FileNotFoundException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
			file = null;
		} catch (IOException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
			file = null;
		} catch (IOError e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
			file = null;
		}
		return file;
	}

	/**
	 * The separator is appended before the prefix test so a sibling such as ".../Drive2/a" is not
	 * taken as inside ".../Drive"; both paths are canonical, so ".." and symbolic links are
	 * resolved first.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	private String httpGet(String url, HashMap headers) {
		return executeRequest(url, "GET", null, headers);
	}

	/**
	 * Sends the parts as a multipart POST or PUT request.
	 * 
	 * @return the response body, or "401" when the server refused the
	 *         authorization
	 */
	public static String sendMultipartRequest(String requestURL, Part[] parts,
			String method, HashMap headers) {
		DebugLog.debug();
		DebugLog.debug();

		EntityEnclosingMethod request = null;

		if (method.equals("POST"))
			request = new PostMethod(requestURL);
		else if (method.equals("PUT"))
			request = new PutMethod(requestURL);

		if (headers != null)
			for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
				new StringBuilder().append(entry.getKey()).append(" = ")
						.append(entry.getValue());
				DebugLog.debug();
				request.addRequestHeader((String) entry.getKey(),
						(String) entry.getValue());
			}

		String resultStr = "";
		HttpClient client = new HttpClient();
		// Connection attempts on this client time out after 30000 ms.
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(30000);
		MultipartRequestEntity entity = new MultipartRequestEntity(parts,
				request.getParams());
		request.setRequestEntity(entity);
		try {
			// A thrown HttpException or IOException is logged and leaves the result empty; the
			// connection is released either way.
			client.executeMethod(request);
			resultStr = request.getResponseBodyAsString();
			DebugLog.debug();
		} catch (HttpException he) {
			DebugLog.logException();
		} catch (IOException ioe) {
			DebugLog.logException();
		} finally {
			request.releaseConnection();
		}

		// The status is checked after the body was read, so a 401 replaces whatever body came back
		// with the literal "401" that callers test for; other codes return their body unchanged,
		// and no status line leaves the empty string.
		if (request.getStatusLine() != null) {
			if (request.getStatusLine().getStatusCode() == 401) {
				resultStr = "401";
			}
		}

		return resultStr;
	}

	/**
	 * Copies each map entry into a request property; keys and values must be Strings because of
	 * the casts, and a null map adds nothing.
	 */
	private static void setHeaders(URLConnection connection, HashMap headers) {
		if (headers != null) {
			for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
				new StringBuilder().append(entry.getKey()).append(" = ")
						.append(entry.getValue());
				DebugLog.debug();
				connection.setRequestProperty(
						(String) entry.getKey(),
						(String) entry.getValue());
			}
		}
	}

	/**
	 * Initializes and returns connection
	 * 
	 * @param urlString
	 *            url to connect
	 * @return returns the connection object instantiated with supplied url,
	 *         or null if it could not be opened
	 */
	private HttpURLConnection openConnection(String urlString) {
		URL url;
		HttpURLConnection connection = null;
		try {
			url = new URL(urlString);
			// Both branches give an HttpURLConnection; the https branch casts to the TLS subclass.
			// A malformed URL or an open failure is logged and yields null, which callers check
			// before use.
			if (url.getProtocol().toLowerCase(Locale.getDefault())
					.equals("https")) {
				connection = (HttpsURLConnection) url.openConnection();
			} else {
				connection = (HttpURLConnection) url.openConnection();
			}
		} catch (IOException e) {
			DebugLog.logException();
		}
		return connection;
	}

	/**
	 * Requests users fileList from server including specs required
	 * 
	 * @param remoteId
	 *            id of the cloud account
	 * @param remoteName
	 *            folder whose children are listed
	 * @param nextPageToken
	 *            url of the next page; if empty, the first page is requested
	 * @return Returns 'FileListResponse' - parsed response from server - which
	 *         contains information of all files in user's account
	 */
	public final FileListResponse listCloudFiles(String remoteId,
			String remoteName, String nextPageToken) {
		// With no stored auth headers the token is refreshed up front; the headers are then read
		// again for the actual request.
		HashMap headers = DriveApi.getAuthHeaders(context, remoteId);
		FileListResponse result = null;
		if (headers == null) {
			refreshAccessToken(remoteId);
		}

		// A non-empty nextPageToken is used as the full request URL; only an empty one falls back
		// to the folder's children URL.
		String url = nextPageToken;
		if (TextUtils.isEmpty(nextPageToken)) {
			url = DriveApi.getChildrenUrl(remoteName);
		}

		String response = httpGet(url, DriveApi.getAuthHeaders(context, remoteId));
		if (!TextUtils.isEmpty(response)) {
			// A "401" triggers one token refresh and one retry; a second failure leaves its status
			// string in response.
			if (response.equals("401")) {
				refreshAccessToken(remoteId);
				response = httpGet(url,DriveApi.getAuthHeaders(context, remoteId));
			}
		}

		if (!TextUtils.isEmpty(response)) {
			result = DriveApi.parseFileList(context, response, remoteId);

			ArrayList<IAnnotateFile> fileList = result.files;
			// The saved map is loaded through CloudManager's context rather than this client's;
			// when nothing was saved it is null and only states 1 and 2 can be set.
			HashMap<String, CloudFileState> cloudFiles = (HashMap<String, CloudFileState>) IAnnotateUtils
					.loadObject(CloudManager.getInstance(context).context,
							"Open Cloud Files");
			// Each listed file starts in state 1. A downloadStates entry equal to 2 wins;
			// otherwise the saved map is searched for an entry with the same remote id and drive
			// file id, and state 3 with the local path is set only if that local file still
			// exists.
			for (IAnnotateFile file : fileList) {
				((CloudFile) file)
						.setDownloadState(1);
				String cloudFileId = ((CloudFile) file).getCloudFileId();
				if (downloadStates.containsKey(remoteId + "-" + cloudFileId)
						&& ((Integer) downloadStates.get(remoteId + "-"
								+ cloudFileId)).intValue() == 2) {
					((CloudFile) file)
							.setDownloadState(2);
				} else if (cloudFiles != null) {
					for (CloudFileState cloudFile : cloudFiles.values()) {
						String cloudRemoteId = cloudFile.getRemoteId();
						String driveFileId = cloudFile.getDriveFileId();
						if (!TextUtils.isEmpty(cloudRemoteId)
								&& cloudRemoteId.equals(remoteId)
								&& driveFileId.equals(((CloudFile) file)
										.getCloudFileId())) {
							String localFilePath = cloudFile.getLocalFilePath();
							DebugLog.verbose();
							File localFile = new File(localFilePath);
							if (localFile.exists()) {
								((CloudFile) file)
										.setLocalPath(localFilePath);
								((CloudFile) file)
										.setDownloadState(3);
							}
							// The search stops at the first entry with matching ids even when its
							// local file is gone, so later entries for the same file are not
							// checked.
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Fetches information of given fileID by querying server
	 * 
	 * @param fileId
	 *            given Id of file
	 * @param context
	 * @return Returns GDFile' - which should contain metadata of file requested
	 *         if file is not null
	 */
	public final GDFile fetchFileInfo(String accountIndex, String fileId,
			Context context) {
		DebugLog.debug();
		String url = DriveApi.getFileUrl(fileId);
		String cloudName = IAnnotateUtils.getRemoteNameById(context,
				accountIndex);
		String response = executeRequest(url, "GET", null, DriveApi.getAuthHeaders(context, accountIndex));
		// A "401" gets one refresh and retry; any other non-null reply, body or status string, is
		// handed to DriveApi.parseFile.
		if (response != null && response.equals("401")) {
			refreshAccessToken(accountIndex);
			response = executeRequest(url, "GET", null, DriveApi.getAuthHeaders(context, accountIndex));
		}
		GDFile gdFile = null;

		// Null means the request could not be made or its body not read; a stub GDFile with the
		// id, drive name and remote id, flagged as an error, lets callers tell this apart from a
		// parsed result.
		if (response == null) {
			DebugLog.debug();
			gdFile = new GDFile();
			gdFile.setId(fileId);
			gdFile.setDriveName(cloudName);
			gdFile.setRemoteId(accountIndex);
			gdFile.setErrorOccured(true);
		} else {
			gdFile = DriveApi.parseFile(response, cloudName, accountIndex);
		}

		return gdFile;
	}

	/**
	 * Downloads the file and saves it in external storage of the device
	 * 
	 * @param gdFile
	 *            is the file to be downloaded
	 * @param headers
	 *            contains the headers to be sent along with request
	 * @return Returns the path string which is the location where file is
	 *         downloaded, or the response code if it was not 200
	 */
	public final String downloadFile(GDFile gdFile, HashMap headers) {
		// The result holds a saved path, a status string such as "404" for any non-200 reply, or
		// null when the connection could not be opened, the request threw, or saving failed.
		String returnVal = null;
		int responseCode = -1;
		String downloadUrl = gdFile.getDownloadUrl();
		DebugLog.verbose();
		HttpURLConnection connection = null;
		try {
			connection = openConnection(downloadUrl);
			if (connection == null) {
				return null;
			}
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setDoInput(true);
			connection.setUseCaches(true);
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(30000);
			setHeaders(connection, headers);
			connection.connect();
			if (connection != null) {
				responseCode = connection.getResponseCode();
			}
			DebugLog.debug();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream;
				try {
					inputStream = connection.getInputStream();
					// Gzip-encoded bodies are unzipped first. The extension passed to saveStream
					// is "." plus the mapped type in lower case: GDOC gives ".docx", GSHEET
					// ".xlsx", GSLIDES ".pptx", and any other type such as "PDF" gives ".pdf".
					inputStream = "gzip".equals(connection
							.getContentEncoding()) ? new GZIPInputStream(
							inputStream) : inputStream;
					// Google documents are saved with the matching Office extension
					returnVal = saveStream(
							inputStream,
							gdFile.getRemoteId(),
							gdFile.getName(),
							"."
									+ (gdFile.getFileType()
											.equals("GDOC") ? "DOCX"
											: gdFile.getFileType()
													.equals("GSHEET") ? "XLSX"
													: gdFile.getFileType()
															.equals("GSLIDES") ? "PPTX"
															: gdFile.getFileType())
									.toLowerCase());
					DebugLog.debug();
				} catch (Exception e) {
					returnVal = null;
					new StringBuilder("Exception [").append(e).append("]");
					DebugLog.error();
				}
			} else {
				returnVal = String.valueOf(responseCode);
			}
		} catch (ConnectTimeoutException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
		} catch (IOException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return returnVal;
	}

	/**
	 * The value from DriveApi.getAccessToken is turned into a form-encoded body by
	 * DriveApi.buildRefreshTokenBody and posted to the token endpoint, whose base URL comes from
	 * the system property iannotate.google.api.url with googleapis.com as default. A parsed
	 * reply's access token is stored with DriveApi.setRemoteObj and returned; an empty reply
	 * stores nothing and returns an empty string.
	 */
	public final String refreshAccessToken(String remoteId) {
		String result = DriveApi.getAccessToken(context, remoteId);
		HashMap headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");

		String response = executeRequest(
				System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "oauth2/v3/token", "POST",
				DriveApi.buildRefreshTokenBody(result),
				headers);
		RefreshTokenResponse refreshResponse = null;
		if (!TextUtils.isEmpty(response)) {
			refreshResponse = DriveApi.parseRefreshToken(response);
		}
		String accessToken = "";

		if (refreshResponse != null) {
			DriveApi.setRemoteObj(context, remoteId,
					refreshResponse.getAccessToken());
			accessToken = refreshResponse.getAccessToken();
		}

		return accessToken;
	}

	public final String listFileNames(String name, String remoteId) {
		String result = executeRequest(DriveApi.getSearchUrl(name),
				"GET", null, DriveApi.getAuthHeaders(context, remoteId));
		if ("401".equals(result)) {
			refreshAccessToken(remoteId);
			result = executeRequest(DriveApi.getSearchUrl(name),
					"GET", null, DriveApi.getAuthHeaders(context, remoteId));
		}
		ArrayList<IAnnotateFile> fileList = null;
		// isDigitsOnly filters out status replies such as "403", so only a body is parsed; a
		// failed search leaves the name list empty, and the list with the wanted name goes to
		// DriveApi.uniqueFileName, whose result is returned.
		if (result != null && !TextUtils.isDigitsOnly(result)) {
			fileList = DriveApi.parseFileList(context, result, remoteId).files;
		}
		ArrayList<String> names = new ArrayList<String>();
		if (fileList != null) {
			for (IAnnotateFile cloudFile : fileList) {
				names.add(cloudFile.getName());
			}
		}
		return DriveApi.uniqueFileName(names, name);
	}

	/**
	 * Sends the request; the body is only written for POST.
	 * 
	 * @return the response body on 200, else the response code as string, or
	 *         null if the request failed
	 */
	public final String executeRequest(String url, String method,
			String body, HashMap headers) {
		// Callers build on this contract: a "401" string triggers their refresh and retry, and
		// some treat digit-only strings as errors. Example: a 200 reply "{}" returns "{}\n"
		// because readStream adds a newline per line.
		int responseCode = -1;
		String returnVal = null;
		HttpURLConnection connection = null;
		try {
			connection = openConnection(url);
			if (connection == null) {
				return null;
			}
			DebugLog.debug();
			DebugLog.debug();
			DebugLog.verbose();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setDoInput(true);
			connection.setUseCaches(true);
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(30000);

			setHeaders(connection, headers);

			// getBytes() uses the platform default charset; opening the output stream already
			// starts the request, so the later connect() adds nothing for POST.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				if (out != null) {
					out.write(body.getBytes());
					out.flush();
				}
			}

			connection.connect();
			if (connection != null) {
				responseCode = connection.getResponseCode();
				connection.getResponseMessage();
			}

			DebugLog.debug();
			if (responseCode == 200) {
				InputStream inputStream;

				try {
					inputStream = connection.getInputStream();
					inputStream = "gzip".equals(connection
							.getContentEncoding()) ? new GZIPInputStream(
							inputStream) : inputStream;
					// A failure while reading leaves returnVal null even though the status was
					// 200.
					returnVal = readStream(inputStream);
				} catch (Exception e) {
					new StringBuilder("Exception [").append(e).append("]");
					DebugLog.error();
				}
			} else {
				returnVal = String.valueOf(responseCode);
			}

		} catch (ConnectTimeoutException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
		} catch (IOException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.error();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		DebugLog.debug();
		return returnVal;
	}

	public final boolean uploadFile(String authorization, GDFile gdFile,
			String method, CloudFileState cloudFileState) {
		// Only PUT and POST choose a URL: PUT updates the existing file by its id, POST creates a
		// new one; the multipart body uses the first parent id from the saved state.
		String url = "";
		if (method.equals("PUT")) {
			url = DriveApi.getUpdateUploadUrl(gdFile.getId());
		} else if (method.equals("POST")) {
			url = DriveApi.getUploadUrl();
		}
		Part[] parts = DriveApi.buildUpdateMultipart(authorization, gdFile, method,
				(String) cloudFileState.getDriveParentIds().get(0));
		// Auth headers are looked up by the remote id.
		String response = sendMultipartRequest(url, parts, method,
				DriveApi.getAuthHeaders(context, cloudFileState.getRemoteId()));
		DebugLog.debug();
		// A 401 is retried once; an empty answer or a second 401 is a failed upload.
		if (response.equals("401")) {
			refreshAccessToken(cloudFileState.getRemoteId());
			response = sendMultipartRequest(url, parts, method,
					DriveApi.getAuthHeaders(context, cloudFileState.getRemoteId()));
		}
		return !TextUtils.isEmpty(response) && !"401".equals(response);
	}

	/**
	 * Walks up the parents of the folder and builds its path below the
	 * remote's name. Gives up after three failed responses in a row.
	 */
	public final String buildFolderPath(String remoteId, String folderId) {
		// Each pass fetches one folder's metadata: its value is collected as the name, subtitle
		// becomes the next id to fetch, and a true enabled ends the walk; a "404" also ends it.
		ArrayList<String> parents = new ArrayList<String>();
		boolean done = false;
		int errorCount = 0;
		do {
			String url = DriveApi.getFileMetadataUrl(folderId);

			String response = executeRequest(url, "GET", null, DriveApi.getAuthHeaders(context, remoteId));
			if (response != null && response.equals("401")) {
				refreshAccessToken(remoteId);
				response = executeRequest(url, "GET", null,
						DriveApi.getAuthHeaders(context, remoteId));
			}

			if ("404".equals(response)) {
				done = true;
				break;
			}

			if (!TextUtils.isEmpty(response) && !TextUtils.isDigitsOnly(response)) {
				FileInfo resP = DriveApi.parseFolderInfo(response);
				done = resP.enabled;
				folderId = resP.subtitle;
				parents.add(resP.value);
				DebugLog.verbose();
				errorCount = 0;
			} else {
				// Empty, null or status-code responses count toward the limit. A success resets the count.
				errorCount++;
			}
			DebugLog.debug();
			// Three failures in a row end the walk; names gathered so far are still used to build
			// the path.
			if (errorCount >= 3) {
				done = true;
				break;
			}
		} while (!done);

		String accDir = IAnnotateUtils.getRemoteNameById(context,
				remoteId)
				+ "/";

		// Parents were gathered from the starting folder upward, so they are appended in reverse.
		// Example: remote "Drive" and collected ["Sub", "Top"] give "Drive/Top/Sub/"; with nothing
		// collected the result is just "Drive/".
		for (int i = parents.size(); i > 0; i--) {
			accDir += parents.get(i - 1) + "/";
		}

		return accDir;
	}
}
