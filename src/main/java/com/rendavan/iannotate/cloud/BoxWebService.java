/*
 * Talks to the Box REST API for one signed-in app user: builds the OAuth authorize URL and token
 * bodies, lists and searches folders, downloads files into a per-user cache, and uploads files as
 * multipart posts. Each API call goes through executeRequest or sendMultipart, which return the
 * body on success and the HTTP status code as a string otherwise. Callers watch for "401", call
 * refreshAccessToken once and retry with fresh headers from DriveApi. Listings and uploads are
 * turned into BoxFileItem objects by parseFileItem, which drops files whose extensions
 * CloudManager does not support.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.BoxFileItem;
import com.rendavan.iannotate.model.CloudFileState;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.Constants;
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.HttpException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * BoxWebService handles various communications with Box.
 * 
 */
public class BoxWebService {
	private static final String TAG = BoxWebService.class.getSimpleName();

	// the "access_denied" phrase in the OAuth server error code.
	public static final CharSequence accessDeniedError = "error=access_denied";

	/**
	 * Lazily created shared instance; its context is replaced on every getInstance call.
	 */
	private static BoxWebService instance;
	/**
	 * Context used by every instance method for cached tokens, the current user and stored
	 * objects; it is whatever getInstance last received.
	 */
	public Context context;

	private final static HostnameVerifier hostnameVerifier = new AcceptAllHostnames();

	/**
	 * Returns the builder unbuilt so callers can add parameters. The state value is a new random
	 * UUID on every call, so two calls never produce the same URL.
	 */
	public static Uri.Builder buildAuthorizeUrl() {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme("https")
		.authority("app.box.com")
		.appendPath("api")
		.appendPath("oauth2")
		.appendPath("authorize")
		.appendQueryParameter("response_type", "code")
		.appendQueryParameter("client_id", "YOUR_BOX_CLIENT_ID")
		.appendQueryParameter("redirect_uri", "")
		.appendQueryParameter("state", UUID.randomUUID().toString());

		return builder;
	}

	public static BoxWebService getInstance(Context inContext) {
		if (instance == null) {
			instance = new BoxWebService();
		}
		// Set on every call, not only on creation, so the singleton always uses the most recent
		// caller's context.
		instance.context = inContext;

		return instance;
	}

	/**
	 * Parses a Box listing or search body into a FileListResponse. Entries rejected by
	 * parseFileItem (unsupported file types) are counted instead of added. total_count ends up in
	 * page and that count in total. A null body or a JSON error yields an empty response rather
	 * than null.
	 */
	private static FileListResponse parseFileList(Context context,
			String response, String remoteId) {
		FileListResponse fileListResponse = new FileListResponse(null);
		int subFolders = 0;
		String serviceName = IAnnotateUtils.getRemoteNameById(context, remoteId);
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				JSONArray jsonfilelist;
				BoxFileItem fileItem;
				int totalRecords = json.optInt("total_count");
				if (json.has("entries")) {
					jsonfilelist = json.getJSONArray("entries");
					for (int i = 0; i < jsonfilelist.length(); i++) {
						JSONObject jsonItem = jsonfilelist.getJSONObject(i);
						fileItem = parseFileItem(jsonItem, serviceName, remoteId);
						if (fileItem != null) {
							fileListResponse.addFile(fileItem);
						} else {
							subFolders++;
						}
					}
				}

				fileListResponse.page = totalRecords;
				fileListResponse.total = subFolders;
			} catch (JSONException e) {
				new StringBuilder("Exception [").append(e).append("]");
				DebugLog.f();
			}
		}
		return fileListResponse;
	}

	/**
	 * Builds a BoxFileItem from one Box entry. It returns null for non-folder items whose
	 * extension is not in CloudManager.SUPPORTED_EXTENSIONS. Folders are always kept.
	 */
	private static BoxFileItem parseFileItem(JSONObject jsonItem, String serviceName, String remoteId) {
		BoxFileItem fileItem = null;
		if (jsonItem == null) {
			return fileItem;
		}
		fileItem = new BoxFileItem();
		String id = jsonItem.optString("id");
		String type = jsonItem.optString("type");
		String filename = jsonItem.optString("name");
		Long size = jsonItem.optLong("size");
		String eTag = jsonItem.optString("etag");
		String itemStatus = jsonItem.optString("item_status");
		JSONObject parent = jsonItem.optJSONObject("parent");
		// Relative path starts with the remote's display name. With path entries [All Files, Docs,
		// Reports] and service name "MyBox" the loop below yields "MyBox/Docs/Reports/".
		String boxName = serviceName + "/";
		
		JSONObject pathCollection = jsonItem.optJSONObject("path_collection");
		
		if (pathCollection != null) {
			JSONArray entries = pathCollection.optJSONArray("entries");
			// the first entry of the path collection is the root folder and is skipped
			for (int i = 0; i < entries.length(); i++) {
				if (i != 0) {
					JSONObject jsonEntries = entries.optJSONObject(i);
					if (jsonEntries != null) {
						String entryName = jsonEntries.optString("name") + "/";
						boxName += entryName;
					}
				}
			}
		}
		if (parent != null) {
			String parentId = parent.optString("id");
			String parentName = parent.optString("name");
			fileItem.setParentId(parentId);
			fileItem.setParentName(parentName);
		}
		
		// Takes the text after the last dot: "notes.v2.pdf" gives "pdf". A name with no dot gives
		// lastIndexOf -1, so the whole name is used as the type.
		String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
		fileItem.setIsFolder(("folder").equals(type));
		if (!fileItem.isFolder()) {
			// The check is case-insensitive on the file side because the extension is upper-cased
			// first, so "pdf" and "PDF" both match "PDF".
			if (!CloudManager.SUPPORTED_EXTENSIONS.contains(fileType.toUpperCase())) {
				return null;
			} else {
				fileItem.setFileType(fileType.toUpperCase());
			}
		}
		
		fileItem.setId(id);
		fileItem.setFileSize(size);
		fileItem.seteTag(eTag);
		fileItem.setItemStatus(itemStatus);
		fileItem.setName(filename);
		fileItem.setBoxName(serviceName);
		fileItem.setBoxId(remoteId);
		fileItem.setRelativePath(boxName);
		return fileItem;
	}

	/**
	 * Reads the whole stream as text and appends a newline after every line, including the last.
	 * On a read error it returns whatever was read so far. The stream is closed in every case.
	 */
	private static String readStream(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		}
		catch (IOException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e) {
				new StringBuilder("Exception [").append(e).append("]");
				DebugLog.f();
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the response stream to <cache>/<remoteId>/<bookId>/<name>. Callers pass the item's
	 * parent id as bookId, so files are grouped by Box folder. Returns the written path, or null
	 * if writing fails; the partial file is deleted in that case.
	 */
	private String saveDownloadedFile(InputStream is, String remoteId,
			String filename, String bookId, String extension) {
		String downloadedFilePath = null;
		String buildFileName;
		File bookDir = new File(buildCacheFilePath(this.context, remoteId, bookId));
		if (bookDir.exists() || bookDir.mkdirs()) {
			// Adds the extension only when the name lacks it, compared case-insensitively:
			// "report" with "PDF" becomes "report.pdf", while "Report.PDF" with "pdf" stays
			// unchanged.
			if (!filename.toLowerCase().endsWith("." + extension.toLowerCase())) {
				buildFileName = filename + "." + extension.toLowerCase();
			} else {
				buildFileName = filename;
			}
			DebugLog.e();
			downloadedFilePath = buildCacheFilePath(this.context, remoteId, bookId) + "/" + buildFileName;
	        File file = new File(downloadedFilePath);
	        DebugLog.e();
		}
		DebugLog.e();

		File mFile = new File(downloadedFilePath);
		try {
			OutputStream output = new FileOutputStream(mFile);
			try {
				new StringBuilder("size: ").append(is.available());
				DebugLog.e();

				IAnnotateUtils.copyStream(is, output);
			} finally {
				output.close();
			}
		} catch (FileNotFoundException e) {
			downloadedFilePath = null;
			mFile.delete();
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		} catch (IOException e) {
			downloadedFilePath = null;
			mFile.delete();
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		} catch (IOError e) {
			downloadedFilePath = null;
			mFile.delete();
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		}
		return downloadedFilePath;
	}

	/**
	 * Fetches a file's content from Box and saves it locally. The result is the saved path on HTTP
	 * 200, the status code as a string for other responses (for example "404"), or null on
	 * connection or save failure. Callers must tell these apart by value.
	 */
	public final String downloadFile(final BoxFileItem fileItem, final HashMap headers) {
		HttpURLConnection c = null;
		String downloadedFilePath = null;
		int status = -1;
		String url = String.format(System.getProperty("iannotate.box.api.url", "https://api.box.com") + "/2.0/files/%s/content", fileItem.getId());
		try {
			c = openConnection(url);
			c.setRequestMethod("GET");
			c.setRequestProperty("Connection", "keep-alive");
			c.setDoInput(true);
			c.setUseCaches(true);
			c.setReadTimeout(30000);
			c.setConnectTimeout(30000);
			applyHeaders(c, headers);
			c.connect();

			if (c != null) {
				status = c.getResponseCode();
			}
			DebugLog.e();

			if (status == HttpURLConnection.HTTP_OK) {
				try {
					InputStream is = c.getInputStream();
					// Box may gzip the body, so the stream is unwrapped before saving; otherwise
					// compressed bytes would be written to disk.
					if ("gzip".equals(c.getContentEncoding())) {
						is = new GZIPInputStream(is);
					}
					downloadedFilePath = saveDownloadedFile(is,
							fileItem.getRemoteId(), fileItem.getName(),
							fileItem.getParentId(), fileItem.getFileType());
					DebugLog.e();
				} catch (Exception e) {
					new StringBuilder("Exception [").append(e).append("]");
					DebugLog.f();
				}
			} else {
				downloadedFilePath = String.valueOf(status);
			}

		} catch (ConnectTimeoutException cte) {
			new StringBuilder("Exception [").append(cte).append("]");
			DebugLog.f();
		} catch (IOException ioe) {
			new StringBuilder("Exception [").append(ioe).append("]");
			DebugLog.f();
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		return downloadedFilePath;
	}

	/**
	 * Central HTTP helper used by every JSON call in this class. It returns the body text on 200,
	 * the status code as a string for any other status, and null when the connection or stream
	 * fails. For example, an expired token yields "401", which listing, search and file-info
	 * callers check for.
	 */
	public final String executeRequest(final String url, final String method,
			final String postData, final HashMap headers) {
		HttpURLConnection c = null;
		int responseCode = -1;
		String msg = null;
		String responsebuffer = null;
		InputStream is = null;
		try {
			c = openConnection(url);
			DebugLog.e();
			DebugLog.e();
			DebugLog.c();
			c.setRequestMethod(method);
			c.setRequestProperty("Connection", "keep-alive");
			c.setDoInput(true);
			c.setUseCaches(true);
			c.setReadTimeout(30000);
			c.setConnectTimeout(30000);
			applyHeaders(c, headers);
			// The body must be written before getResponseCode is read. getOutputStream connects on
			// its own, so the later connect call is harmless.
			if (method.equals("POST")) {
				c.setDoOutput(true);
				OutputStream os = c.getOutputStream();
				if (os != null) {
					os.write(postData.getBytes());
					os.flush();
				}
			}
			c.connect();
			if (c != null) {
				responseCode = c.getResponseCode();
				msg = c.getResponseMessage();
			}
			
			new StringBuilder("Response Code: ").append(responseCode).append("  Response message:").append(msg);
			DebugLog.e();
			// Only exactly 200 counts as success; a 201 or 204 is returned as "201" or "204"
			// instead of its body.
			if (responseCode == 200) {
				try {
					is = c.getInputStream();
					if ("gzip".equals(c.getContentEncoding())) {
						is = new GZIPInputStream(is);
					}
					responsebuffer = readStream(is);
				} catch (Exception e) {
					new StringBuilder("Exception [").append(e).append("]");
					DebugLog.f();
				}
			} else {
				responsebuffer = String.valueOf(responseCode);
			}
		} catch (ConnectTimeoutException cte) {
			DebugLog.g();
		} catch (IOException ioe) {
			DebugLog.g();
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
		DebugLog.e();
		return responsebuffer;
	}

	/**
	 * Form body for exchanging an authorization code for tokens. The code is appended as-is
	 * without URL encoding, and the redirect_uri is left empty to match buildAuthorizeUrl.
	 */
	public static String buildTokenRequestBody(String oauth2Code) {
		StringBuilder result = new StringBuilder();
		result.append("code=").append(oauth2Code);
		result.append("&client_id=").append("YOUR_BOX_CLIENT_ID");
		result.append("&client_secret=").append("YOUR_BOX_CLIENT_SECRET");
		result.append("&redirect_uri=");
		result.append("&grant_type=").append("authorization_code");
		return result.toString();
	}

	/**
	 * Searches the user's Box by name for supported document types, capped at 100 results. If no
	 * cached token object exists, the token is refreshed before the first request; a "401"
	 * triggers one more refresh and a single retry.
	 */
	public final FileListResponse searchFiles(String remoteId, String query) {
		FileListResponse fileListResponse = null;
		if (DriveApi.getRemoteObj(context, remoteId) == null) { // call refresh Access Token
			refreshAccessToken(remoteId);
		}
		HashMap requestHeaders = DriveApi.getAuthHeaders(context, remoteId);
		// Uri.encode makes the query URL-safe: "tax report" is sent as "tax%20report".
		String searchUrl = String.format(
				System.getProperty("iannotate.box.api.url", "https://api.box.com") + "/2.0/search?query=%s&content_types=name&type=file&file_extensions=pdf,doc,docx,xls,xlsx,ppt,pptx,rtf,jpg,png,tif,gif,bmp&limit=100",
				Uri.encode(query));
		String response = executeRequest(searchUrl, "GET", null, requestHeaders);
		if (!TextUtils.isEmpty(response)) {
			if (response.equals("401")) {
				refreshAccessToken(remoteId);
				requestHeaders = DriveApi.getAuthHeaders(this.context, remoteId);
				response = executeRequest(searchUrl, "GET", null, requestHeaders);
			}
		}
		fileListResponse = parseFileList(context, response, remoteId);
		ArrayList<BoxFileItem> files = fileListResponse.files;
		// Marks which returned files are already downloaded; the same call follows folder listing
		// so both screens show consistent states.
		CloudManager.getInstance(context).updateDownloadStates(5, files, context);
		return fileListResponse;
	}

	/**
	 * Lists one page of a Box folder, with offset and limit passed straight into the URL. For
	 * offset 0 and limit 100 the URL ends in
	 * "items?fields=name,size,owned_by,parent&offset=0&limit=100". Token handling matches
	 * searchFiles.
	 */
	public final FileListResponse listFolderItems(String remoteId, String folderId, int offset, int limit) {
		FileListResponse fileListResponse = null;
		if (DriveApi.getRemoteObj(context, remoteId) == null) { // call refresh Access Token
			DebugLog.b();
			refreshAccessToken(remoteId);
		}
		String fields = "name,size,owned_by,parent";
		String itemsUrl = String.format(System.getProperty("iannotate.box.api.url", "https://api.box.com") + "/2.0/folders/%s/items?fields=%s&offset=%s&limit=%s",
				folderId, fields, offset, limit);
		String response = executeRequest(itemsUrl, DriveApi.getAuthHeaders(this.context, remoteId));
		if (!TextUtils.isEmpty(response)) {
			if (response.equals("401")) {
				refreshAccessToken(remoteId);
				response = executeRequest(itemsUrl, DriveApi.getAuthHeaders(this.context, remoteId));
			}
		}
		fileListResponse = parseFileList(context, response, remoteId);
		ArrayList<BoxFileItem> files = fileListResponse.files;
		CloudManager.getInstance(context).updateDownloadStates(5, files, context);
		return fileListResponse;
	}

	private String executeRequest(final String url, final HashMap requestHeaders) {
		return executeRequest(url, "GET", null, requestHeaders);
	}

	/**
	 * Posts multipart parts with Apache Commons HttpClient. A 401 status is returned as "401"
	 * whatever the body is, so callers can use the same check as with executeRequest. Otherwise it
	 * returns the body, or "" if the request threw.
	 */
	public static String sendMultipart(String url, org.apache.commons.httpclient.methods.multipart.Part[] parts, HashMap headers) {
		DebugLog.e();
		org.apache.commons.httpclient.methods.PostMethod postMethod = new org.apache.commons.httpclient.methods.PostMethod(url);
		if (headers != null) {
			for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
				new StringBuilder().append(entry.getKey()).append(" = ").append(entry.getValue());
				DebugLog.e();
				postMethod.addRequestHeader((String) entry.getKey(), (String) entry.getValue());
			}
		}
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		client.getHttpConnectionManager().getParams().setConnectionTimeout(30000);
		postMethod.setRequestEntity(new org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity(parts, postMethod.getParams()));
		String response = "";
		try {
			client.executeMethod(postMethod);
			response = postMethod.getResponseBodyAsString();
		} catch (HttpException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		} catch (IOException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		} finally {
			postMethod.releaseConnection();
		}
		return postMethod.getStatusLine() != null && postMethod.getStatusLine().getStatusCode() == 401 ? "401" : response;
	}

	/**
	 * Copies each header entry onto the connection; keys and values must be Strings or the casts
	 * fail. A null map adds nothing.
	 */
	private static void applyHeaders(URLConnection connection, HashMap headers) {
		if (headers != null) {
			Set<Map.Entry> mapSet = headers.entrySet();
			for (Map.Entry entry : mapSet) {
				new StringBuilder().append(entry.getKey()).append(" = ").append(entry.getValue());
				DebugLog.e();
				connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
			}
		} 
	}
	
	/**
	 * Returns an HttpsURLConnection for https URLs and a plain one otherwise. A malformed URL or
	 * open failure is an IOException here and yields null.
	 */
	private HttpURLConnection openConnection(String urlString) {
		URL url;
		HttpURLConnection conn = null;
		try {
			url = new URL(urlString);
			String protocol = url.getProtocol().toLowerCase(Locale.getDefault());
			if (protocol.equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
		} catch (IOException e) {
			new StringBuilder("Exception in WebService Client:").append(e);
			conn = null;
			DebugLog.f();
		}
		return conn;
	}

	/**
	 * Builds a refresh_token grant from the token DriveApi has stored for this remote, then posts
	 * it to the Box token endpoint. The result uses the same body-or-status-string rule as
	 * executeRequest.
	 */
	private String postRefreshToken(String remoteId, HashMap headers) {
		String body = null;
		String refreshToken = DriveApi.getAccessToken(context, remoteId);
		StringBuilder tokenPart = new StringBuilder();
		tokenPart.append("refresh_token=").append(refreshToken);
		tokenPart.append("&client_id=").append("YOUR_BOX_CLIENT_ID");
		tokenPart.append("&client_secret=").append("YOUR_BOX_CLIENT_SECRET");
		tokenPart.append("&grant_type=").append("refresh_token");
		body = tokenPart.toString();
		String response = executeRequest(System.getProperty("iannotate.box.api.url", "https://api.box.com") + "/oauth2/token", "POST", body, headers);
		return response;
	}

	/**
	 * Gets a new access token for a remote. On "400" it reloads remote connections from the app
	 * server and retries, up to three token posts in all. On a parsed response it caches the
	 * access token, saves the new refresh token into remote_connections and starts the background
	 * refresh service. It returns "" when no token could be parsed.
	 */
	public final String refreshAccessToken(String remoteId) {
		String accessToken = "";
		DebugLog.b();
		String response = null;
		HashMap headers = new HashMap();
		headers.put("Content-Type", "application/x-www-form-urlencoded");
		response = postRefreshToken(remoteId, headers);
		if (!TextUtils.isEmpty(response)) {
			if (response.equals("400")) {
				// fetch the latest refresh token from the server and retry
				refreshRemoteTokens();
				response = postRefreshToken(remoteId, headers);
				if (!TextUtils.isEmpty(response)) {
					if (response.equals("400")) {
						// try to fetch the last refresh token from server
						refreshRemoteTokens();
						response = postRefreshToken(remoteId, headers);
					}
				}
			}
		}
		if (!TextUtils.isEmpty(response)) {
			RefreshTokenResponse refreshTokenResponse = DriveApi.parseRefreshToken(response);
			if (refreshTokenResponse != null) {
				accessToken = refreshTokenResponse.getAccessToken();
				String rt = refreshTokenResponse.getRefreshToken();
				DriveApi.setRemoteObj(context, remoteId, accessToken);
				updateRemoteAccessToken(remoteId, rt);
				CloudManager.startTokenRefreshService(context, IAnnotateUtils.getRemoteNameById(context, remoteId), remoteId, "box", rt);
			}
		}
		return accessToken;
	}

	/**
	 * Rewrites the stored remote list so the matching remote carries the new refresh token; the
	 * first id match wins. Nothing is written if no list has been stored yet.
	 */
	private void updateRemoteAccessToken(String remoteId, String rt) {
		ArrayList<Remote> remotes = (ArrayList<Remote>) IAnnotateUtils
				.loadObject(context, "remote_connections");
		if (remotes != null) {
			for (Remote remote : remotes) {
				if (remote.getRemoteId().equals(remoteId)) {
					remote.setAccessToken(rt);
					break;
				}
			}
			IAnnotateUtils.storeObject(context, "remote_connections", remotes);
		}
	}

	/**
	 * Uploads a local file to Box. When preSignedUrlNeeded is true it posts a new file with an
	 * attributes part naming the file and its parent folder. Otherwise it uploads a new version to
	 * the existing file id. On success the returned id and etag are copied into fileState, which
	 * is saved into the "Open Cloud Files" map under its local path.
	 */
	public final boolean uploadFile(String filePath,
			final BoxFileItem boxFileItem, boolean preSignedUrlNeeded, final CloudFileState fileState) {
		boolean uploaded = false;
		String shareFileURL = System.getProperty("iannotate.box.upload.url", "https://upload.box.com") + "/api/2.0/files/content";

		if (!preSignedUrlNeeded) {
			shareFileURL = String.format(System.getProperty("iannotate.box.upload.url", "https://upload.box.com") + "/api/2.0/files/%s/content", boxFileItem.getId());
		}
		String parentId = fileState.getBoxFileParentId();
		DebugLog.e();
		ArrayList partList = new ArrayList();
		// the attributes part is only sent when the file is uploaded without an existing id
		if (preSignedUrlNeeded) {
			org.apache.commons.httpclient.methods.multipart.StringPart stringPart = new org.apache.commons.httpclient.methods.multipart.StringPart("attributes",
					buildFolderRequestJson(boxFileItem.getName(), parentId));
			stringPart.setContentType("application/json; charset=UTF-8");
			partList.add(stringPart);
		}
		// The whole file is read into memory, so the same parts array can be passed again on the
		// 401 retry below.
		byte bytes[] = DriveApi.readFileBytes(new File(filePath));
		org.apache.commons.httpclient.methods.multipart.FilePart filePart = new org.apache.commons.httpclient.methods.multipart.FilePart("file",
				new org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource(boxFileItem.getName(), bytes));
		filePart.setContentType("application/pdf");
		partList.add(filePart);
		org.apache.commons.httpclient.methods.multipart.Part[] parts = new org.apache.commons.httpclient.methods.multipart.Part[partList.size()];
		for (int j = 0; j < partList.size(); j++) {
			parts[j] = (org.apache.commons.httpclient.methods.multipart.Part) partList.get(j);
		}
		String response = sendMultipart(shareFileURL, parts, DriveApi.getAuthHeaders(context, fileState.getRemoteId()));
		DebugLog.e();
		if (response.equals("401")) {
			refreshAccessToken(fileState.getRemoteId());
			response = sendMultipart(shareFileURL, parts, DriveApi.getAuthHeaders(context, fileState.getRemoteId()));
		}
		try {
			JSONObject json = new JSONObject(response);
			// Box answers uploads with an entries array; only the first entry is used. The upload
			// counts as successful only if parseFileItem accepts it, so an unsupported extension
			// returns false even after a successful upload.
			if (json.has("entries")) {
				JSONArray jsonArray = json.getJSONArray("entries");
				BoxFileItem fileItem = parseFileItem(jsonArray.getJSONObject(0), fileState.getCloudName(), fileState.getRemoteId());
				if (fileItem != null) {
					uploaded = true;
					fileState.setFileId(fileItem.getId());
					fileState.setBoxETag(fileItem.geteTag());
					CloudManager cloudManager = CloudManager.getInstance(context);
					String localFilePath = fileState.getLocalFilePath();
					HashMap openCloudFiles = (HashMap) IAnnotateUtils.loadObject(cloudManager.context, "Open Cloud Files");
					// The open-files map is only updated if one was already stored; no new map is
					// created here.
					if (openCloudFiles != null) {
						openCloudFiles.put(localFilePath, fileState);
						IAnnotateUtils.storeObject(cloudManager.context, "Open Cloud Files", openCloudFiles);
					}
				}
			}
		} catch (JSONException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		}
		return uploaded;
	}

	/**
	 * Builds the two-part body for a new-file upload: the JSON attributes first, then the file
	 * bytes under the given MIME type. This order matches uploadFile when it sends attributes.
	 */
	public static org.apache.commons.httpclient.methods.multipart.Part[] buildMultipartParts(String filePath, String parentId, String fileName, String mimeType) {
		DebugLog.e();
		ArrayList partList = new ArrayList();
		org.apache.commons.httpclient.methods.multipart.StringPart stringPart = new org.apache.commons.httpclient.methods.multipart.StringPart("attributes",
				buildFolderRequestJson(fileName, parentId));
		stringPart.setContentType("application/json; charset=UTF-8");
		partList.add(stringPart);

		File file = new File(filePath);
		byte bytes[] = DriveApi.readFileBytes(file);
		org.apache.commons.httpclient.methods.multipart.FilePart filePart = new org.apache.commons.httpclient.methods.multipart.FilePart("file", 
				new org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource(fileName, bytes));
		filePart.setContentType(mimeType);
		partList.add(filePart);
		org.apache.commons.httpclient.methods.multipart.Part[] parts = new org.apache.commons.httpclient.methods.multipart.Part[partList.size()];
		for (int j = 0; j < partList.size(); j++) {
			parts[j] = (org.apache.commons.httpclient.methods.multipart.Part) partList.get(j);
		}
		return parts;
	}
	/**
	 * Fetches metadata for one file, retrying once after a "401". Null or empty responses give a
	 * placeholder item flagged as an error. Any other non-200 status string such as "404" is not
	 * JSON, so parsing fails and null is returned.
	 */
	public final BoxFileItem getFileInfo(String remoteId, String fileId) {
		new StringBuilder("remoteId:").append(remoteId).append(" file id:").append(fileId);
		DebugLog.b();
		BoxFileItem fileItem = null;
		String fileUrl = String.format(System.getProperty("iannotate.box.api.url", "https://api.box.com") + "/2.0/files/%s", fileId);
		String serviceName = IAnnotateUtils.getRemoteNameById(context, remoteId);
		String response = executeRequest(fileUrl, "GET", null, DriveApi.getAuthHeaders(context, remoteId));
		if (response != null && response.equals("401")) {
			refreshAccessToken(remoteId);
			response = executeRequest(fileUrl, "GET", null, DriveApi.getAuthHeaders(context, remoteId));
		}
		try {
			if (response != null && !TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				fileItem = parseFileItem(json, serviceName, remoteId);
			} else {
				fileItem = new BoxFileItem();
				fileItem.setId(fileId);
				fileItem.setBoxId(remoteId);
				fileItem.setBoxName(serviceName);
				fileItem.setErrorOccured(true);
			}
		} catch (JSONException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		}
		return fileItem;
	}

	/**
	 * Builds Box attributes such as {"name":"a.pdf","parent":{"id":"0"}}. The parent object is
	 * omitted when parentId is null or empty.
	 */
	private static String buildFolderRequestJson(String name, String parentId) {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(parentId)) {
				JSONObject parent = new JSONObject();
				parent.put("id", parentId);
				json.put("parent", parent);
			}
			json.put("name", name);
		} catch (JSONException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		}
		new StringBuilder("Request: ").append(json.toString());
		DebugLog.e();
		return json.toString();
	}

	/**
	 * Path layout is <external files dir>/cloud/<user email>/<remoteId>/<fileName>, which keeps
	 * caches separate per app user and per remote.
	 */
	private static String buildCacheFilePath(Context context, String remoteId, String fileName) {
		User user = IAnnotateUtils.getCurrentUser(context);
		String email = user.getEmail();
		return context.getExternalFilesDir(null).getPath() + "/cloud/" + email + "/" + remoteId + "/" + fileName;
	}

	/**
	 * Downloads the user's remote connections from the app server and merges them into the local
	 * list. Dropbox remotes get their token saved and their session re-initialised. It is used
	 * when Box rejects a refresh token with 400, before the token post is retried.
	 */
	private void refreshRemoteTokens() {
		DebugLog.b();
		String url = Constants.remotesUrl;
		String authString = null;
		HashMap headers = new HashMap();
		User user = IAnnotateUtils.getCurrentUser(context);
		// The app server authenticates with a header of the form Token token="<auth token>",
		// email="<email>".
		authString = "Token token=" + "\"" + user.getAuthToken() + "\"" + ", email=" + "\"" + user.getEmail() + "\"";
		headers.put("Authorization", authString);
		String response = executeRequest(url, "GET", null, headers);
		if (!TextUtils.isEmpty(response)) {
			ArrayList<Remote> remotes = parseRemotes(response);
			if (remotes != null && !remotes.isEmpty()) {
				ArrayList<Remote> mergedList = IAnnotateUtils.mergeRemoteConnections(context, remotes);
				for (int i = 0; i < mergedList.size(); i++) {
					Remote remote = mergedList.get(i);
					if (remote.getServiceType().equals("dropbox")) {
						DropboxManager.getInstance(context).setPrefsName(remote.getRemoteId());
						DropboxManager.getInstance(context).saveAccessToken(context, "oauth2:", remote.getAccessToken());
						DropboxManager.getInstance(context).initSession(context);
					}
				}
			}
		}
	}
	/**
	 * Converts the server's "remotes" array into Remote objects, copying only the keys present. If
	 * parsing fails before the array is read the result is null; a failure partway returns the
	 * remotes parsed so far.
	 */
	private static ArrayList<Remote> parseRemotes(String responsebuffer) {
		ArrayList<Remote> remotes = null;
		try {
			JSONObject object = new JSONObject(responsebuffer);
			JSONArray remotesArray = object.getJSONArray("remotes");
			remotes = new ArrayList<Remote>();
			for (int i = 0; i < remotesArray.length(); i++) {
				JSONObject jremote = remotesArray.getJSONObject(i);
				Remote remote = new Remote();
				if (jremote.has("id")) {
					remote.setRemoteId(jremote.getString("id"));
				}
				if (jremote.has("name")) {
					remote.setName(jremote.getString("name"));
				}
				if (jremote.has("service_type")) {
					remote.setServiceType(jremote.getString("service_type"));
				}
				if (jremote.has("access_token")) {
					remote.setAccessToken(jremote.getString("access_token"));
				}
				if (jremote.has("user_id")) {
					remote.setUserId(jremote.getString("user_id"));
				}
				if (jremote.has("created_at")) {
					remote.setCreatedAt(jremote.getString("created_at"));
				}
				if (jremote.has("updated_at")) {
					remote.setUpdatedAt(jremote.getString("updated_at"));
				}
				if (jremote.has("default_cloud")) {
					// The value is read as a string, so only "true" in any letter case sets the
					// flag; anything else leaves it false.
					boolean defaultCloud = Boolean.parseBoolean(jremote.getString("default_cloud"));
					remote.setDefaultCloud(defaultCloud);
				}
				remotes.add(remote);
			}
		} catch (JSONException e) {
			new StringBuilder("Exception [").append(e).append("]");
			DebugLog.f();
		}
		return remotes;
	}
}
