/*
 * Builds Drive v2 REST URLs and OAuth form bodies, turns Drive JSON replies into GDFile, GDFolder
 * and token objects, and prepares local download paths and multipart upload bodies. The auth flow
 * runs from getAuthorizationCodeUrl to a code, then getRefreshTokenPostData, then
 * pareseRefreshTokenResponse. Later requests get their header from getAuthenticationHeader, which
 * reads the token kept in the persisted "remote_connections" list. Listings and searches go
 * through parseFileListResponse, which hands each item to getGdFile. Downloads land at
 * getDownloadFilePath, and uploads pair constructUploadData with the create or upload URL. The
 * class keeps no state of its own: each token helper reloads the stored list on every call.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.LoadFilesResponse;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.GDFolder;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GDUtils {

	private static final String TAG = GDUtils.class.getSimpleName();
	/**
	 * Each base URL can be overridden through a JVM system property, falling back to the public
	 * endpoint. ACCESS_TOKEN_URL reads the same property as GOOGLE_BASE_URL, so the two always
	 * change together.
	 */
	public static final String GOOGLE_BASE_URL = System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/");
	public static final String AUTHENTICATION_BASE_URL = System.getProperty("iannotate.google.accounts.url", "https://accounts.google.com/o/oauth2/");
	public static final String ACCESS_TOKEN_URL = System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "oauth2/v3/token";
	/**
	 * The same value is sent by getAuthorizationCodeUrl and getRefreshTokenPostData; OAuth token
	 * endpoints reject a code exchange whose redirect_uri differs from the one used to obtain the
	 * code.
	 */
	public static final String REDIRECT_URI = "http://localhost";
	public static final CharSequence ACCESS_DENIED = "//localhost/?error=access_denied";
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	/**
	 * Space-separated scope list, appended raw into the authorization URL by
	 * getAuthorizationCodeUrl.
	 */
	public static final String GOOGLE_DRIVE_SCOPES = "https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/drive";

    /**
     * getGdFile compares against this same folder literal to set the folder flag and to keep
     * folders that have no download link.
     */
    public static final String GD_MIMETYPE_DIRECTORY = "application/vnd.google-apps.folder";
    public static final String GD_MIMETYPE_DOC = "application/vnd.google-apps.document";
    public static final String GD_MIMETYPE_SHEET = "application/vnd.google-apps.spreadsheet";
    public static final String GD_MIMETYPE_PPT = "application/vnd.google-apps.presentation";

	/**
	 * response_type=code makes the redirect carry a one-time code, which is then passed to
	 * getRefreshTokenPostData and posted to getRefreshTokenUrl.
	 */
	public static String getAuthorizationCodeUrl() {

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(AUTHENTICATION_BASE_URL);
		urlBuilder.append("auth?scope=").append(GOOGLE_DRIVE_SCOPES);
		urlBuilder.append("&redirect_uri=").append(REDIRECT_URI);
		urlBuilder.append("&response_type=code");
		urlBuilder.append("&client_id=").append(CLIENT_ID);

		return urlBuilder.toString();
	}

	/**
	 * With the default accounts base this ends in "o/oauth2/token"; the bodies built by the next
	 * two methods are posted here.
	 */
	public static String getRefreshTokenUrl() {
		return AUTHENTICATION_BASE_URL + "token";
	}

	/**
	 * Form body that exchanges the one-time code for tokens; the reply is parsed by
	 * pareseRefreshTokenResponse. Values are appended as given, with no form encoding.
	 */
	public static String getRefreshTokenPostData(String code) {
		StringBuilder postDataBuilder = new StringBuilder();
		postDataBuilder.append("code=").append(code);
		postDataBuilder.append("&client_id=").append(CLIENT_ID);
		postDataBuilder.append("&client_secret=").append(CLIENT_SECRET);
		postDataBuilder.append("&redirect_uri=").append(REDIRECT_URI);
		postDataBuilder.append("&grant_type=authorization_code");
		return postDataBuilder.toString();
	}

	/**
	 * Form body for the refresh grant, trading a stored refresh token for a new access token that
	 * callers can save with updateAccessToken.
	 */
	public static String getAccessTokenPostData(String refreshToken) {
		StringBuilder postDataBuilder = new StringBuilder();
		postDataBuilder.append("client_id=").append(CLIENT_ID);
		postDataBuilder.append("&client_secret=").append(CLIENT_SECRET);
		postDataBuilder.append("&refresh_token=").append(refreshToken);
		postDataBuilder.append("&grant_type=refresh_token");
		return postDataBuilder.toString();
	}

	/**
	 * Lists the direct, untrashed children of one folder, at most 100 per page; further pages come
	 * from the nextLink that parseFileListResponse stores.
	 */
	public static String getFileListUrl(String folderId) {
		AppLog.d(TAG, "folderId: "+folderId);
		StringBuilder urlBuilder = new StringBuilder();

		// Already URL-encoded (%3D is '=', %2F is '/', '+' is a space); ORs together PDF, folder,
		// Google Docs/Sheets/Slides, Office, RTF and common image types, the same types getGdFile
		// maps to a file type.
		String extentionQuery = "+and+(mimeType%3D'application%2Fpdf'"
				+ "+or+mimeType%3D'application%2Fvnd.google-apps.folder'"
				+ "+or+mimeType%3D'application%2Fvnd.google-apps.document'"
				+ "+or+mimeType%3D'application%2Fvnd.google-apps.presentation'"
				+ "+or+mimeType%3D'application%2Fvnd.google-apps.spreadsheet'"
				+ "+or+mimeType%3D'application%2Fvnd.ms-excel'"
				+ "+or+mimeType%3D'application%2Fvnd.ms-powerpoint'"
				+ "+or+mimeType%3D'application%2Fmsword'"
				+ "+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.spreadsheetml.sheet'"
				+ "+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.presentationml.presentation'"
				+ "+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.wordprocessingml.document'"
				+ "+or+mimeType%3D'application%2Frtf'"
				+ "+or+mimeType%3D'image%2Fpng'"
				+ "+or+mimeType%3D'image%2Ftiff'"
				+ "+or+mimeType%3D'image%2Fjpeg'"
				+ "+or+mimeType%3D'image%2Fgif'"
				+ "+or+mimeType%3D'image%2Fbmp')";

		// The folder id is quoted and inserted as is; for folder "root" the query reads 'root' in
		// parents and trashed=false followed by the type group.
		urlBuilder.append(GOOGLE_BASE_URL).append("drive/v2/files?maxResults=100&q=").append("'").append(folderId)
				.append("'+in+parents+and+trashed%3Dfalse")
				.append(extentionQuery);

		return urlBuilder.toString();
	}

	public static String getFileInfoUrl(String fileId) {
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append(GOOGLE_BASE_URL).append("drive/v2/files/").append(fileId);

		return urlBuilder.toString();
	}

    /**
     * Replaces the content of an existing file by id; pairs with the PUT branch of getJsonRequest,
     * which puts that id into the metadata part.
     */
    public static String getFileUploadUrl(String fileId) {
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(GOOGLE_BASE_URL).append("upload/drive/v2/files/").append(fileId).append("?uploadType=multipart");

        return urlBuilder.toString();
    }

    /**
     * Creates a new file; pairs with POST, where the metadata may carry a parents array.
     */
    public static String getFileCreateUrl() {
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(GOOGLE_BASE_URL).append("upload/drive/v2/files?uploadType=multipart");

        return urlBuilder.toString();
    }

	/**
	 * Searches by title substring across the whole drive instead of one folder, returning at most
	 * 300 results.
	 */
	public static String getNameSearchUrl(String fileName) {
		StringBuilder urlBuilder = new StringBuilder();

		// After escaping, the name is URL-encoded, so O'Neil becomes O%5C%27Neil. If encoding
		// throws, the escaped but unencoded name is used.
		try {
			// escape backslashes and quotes so the name stays inside the query literal
			fileName = URLEncoder.encode(fileName.replace("\\", "\\\\").replace("'", "\\'"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		    AppLog.w(TAG, "Exception ["+e+"]");
		}
		// Unlike the folder listing, this group leaves out the folder type, so a search returns
		// files only.
		String extentionQuery = "+and+(mimeType%3D'application%2Fpdf'"
                + "+or+mimeType%3D'application%2Fvnd.google-apps.document'"
                + "+or+mimeType%3D'application%2Fvnd.google-apps.presentation'"
                + "+or+mimeType%3D'application%2Fvnd.google-apps.spreadsheet'"
				+ "+or+mimeType%3D'application%2Fvnd.ms-excel'"
				+ "+or+mimeType%3D'application%2Fvnd.ms-powerpoint'"
				+ "+or+mimeType%3D'application%2Fmsword'"
				+ "+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.spreadsheetml.sheet'"
				+ "+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.presentationml.presentation'"
				+ "+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.wordprocessingml.document'"
                + "+or+mimeType%3D'application%2Frtf'"
                + "+or+mimeType%3D'image%2Fpng'"
                + "+or+mimeType%3D'image%2Ftiff'"
                + "+or+mimeType%3D'image%2Fjpeg'"
                + "+or+mimeType%3D'image%2Fgif'"
                + "+or+mimeType%3D'image%2Fbmp'"
				+ ")";

		urlBuilder.append(GOOGLE_BASE_URL).append("drive/v2/files?q=title+contains+'").append(fileName)
				.append("'").append(extentionQuery).append("+and+trashed%3Dfalse")
				.append("&maxResults=300");

		return urlBuilder.toString();
	}

	/**
	 * The fields list limits the reply to what getGdFile and parseParentInfo read, including
	 * parents, so one call gives an item's first parent and whether that parent is the root.
	 */
	public static String getRelativePathUrl(String fileId) {
		StringBuilder urlBuilder = new StringBuilder();

		urlBuilder.append(GOOGLE_BASE_URL).append("drive/v2/files/").append(fileId)
				.append("?acknowledgeAbuse=true")
				.append("&fields=id%2Ctitle%2CmimeType%2CfileSize%2CcreatedDate%2CmodifiedDate%2CdownloadUrl%2CexportLinks%2Ceditable%2Cparents");

		return urlBuilder.toString();
	}

	/**
	 * Returns null only when the text is not valid JSON; a missing field becomes an empty string
	 * through optString, so callers must check the tokens for emptiness as well as for null.
	 */
	public static RefreshTokenResponse pareseRefreshTokenResponse(String response) {
		RefreshTokenResponse tokenResponse = null;
		try {

			JSONObject responseJson = new JSONObject(response);

			String accessToken = responseJson.optString("access_token");
			String refreshToken = responseJson.optString("refresh_token");

			tokenResponse = new RefreshTokenResponse();
			tokenResponse.setAccessToken(accessToken);
			tokenResponse.setRefreshToken(refreshToken);

		} catch (JSONException e) {
		    AppLog.w(TAG, "Exception ["+e+"]");
		}

		return tokenResponse;
	}

	/**
	 * Reloads the persisted list on each call and returns the first remote whose name equals
	 * driveName. Returns null when no list is stored or nothing matches.
	 */
	public static Remote getGdRemote(Context context, String driveName) {
		Remote gd = null;

		ArrayList<Remote> remoteList = (ArrayList<Remote>) Utils.retrieveObject(
                context, "remote_connections");
		if (remoteList == null) {
			return null;
		}

		for (Remote remote : remoteList) {

			if (remote.getName().equals(driveName)) {
				gd = remote;
				break;
			}

		}
		
		return gd;
	}

    /**
     * Matches on remote id and returns the value held in the remote's obj slot, the slot
     * updateAccessToken overwrites.
     */
    public static String getAccessToken(Context context, String remoteId) {

        String accessToken = null;

        ArrayList<Remote> remoteList = (ArrayList<Remote>) Utils.retrieveObject(
                context, "remote_connections");
        if (remoteList != null) {
            for (Remote remote : remoteList) {
                if (remote.getRemoteId().equals(remoteId)) {
                    accessToken = (String) remote.getObj();
                    break;
                }
            }
        }

        return accessToken;
    }

    /**
     * Same lookup as getAccessToken, but reads the Remote's getAccessToken field, so the two
     * tokens sit in different slots of Remote.
     */
    public static String getRefreshToken(Context context, String remoteId) {

        String refreshToken = null;

        ArrayList<Remote> remoteList = (ArrayList<Remote>) Utils.retrieveObject(
                context, "remote_connections");
        if (remoteList != null) {
            for (Remote remote : remoteList) {
                if (remote.getRemoteId().equals(remoteId)) {
                    refreshToken = remote.getAccessToken();
                    break;
                }
            }
        }

        return refreshToken;
    }

    /**
     * Loads the whole list, edits one entry in place and saves the list back. The save also runs
     * when no id matched, rewriting the list unchanged, and nothing happens when no list is
     * stored. Overlapping calls each load their own copy, so the last save wins.
     */
    public static void updateAccessToken(Context context, String remoteId, String accessToken) {
        ArrayList<Remote> remoteList = (ArrayList<Remote>) Utils.retrieveObject(
                context, "remote_connections");
        if (remoteList != null) {
            for (Remote remote : remoteList) {
                if (remote.getRemoteId().equals(remoteId)) {
                    remote.setObj(accessToken);
                    break;
                }
            }
            Utils.storeObject(context, "remote_connections", remoteList);
        }
    }

    /**
     * Returns null, not an empty map, when there is no usable token (no matching remote, or a null
     * or empty value). Callers must check for null before using the headers.
     */
    public static HashMap<String, String> getAuthenticationHeader(Context context, String remoteId) {

        HashMap<String, String> headers = null;
        String accessToken = getAccessToken(context, remoteId);
        if (!TextUtils.isEmpty(accessToken)) {
            headers = new HashMap<String, String>();

            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    public static LoadFilesResponse parseFileListResponse(Context context, String response,
                                                          String remoteId) {

        LoadFilesResponse fileResponse = new LoadFilesResponse(null);

        // The drive name is resolved once and stamped on every file of the page.
        String driveName = Utils.getRemoteName(context, remoteId);

        try {
            JSONObject responseJson = new JSONObject(response);

            // optString gives an empty string when nextLink is absent, which marks the last page.
            String nextLink = responseJson.optString("nextLink");

            fileResponse.setNextPageLink(nextLink);

            if (responseJson.has("items")) {
                JSONArray itemsJson = responseJson.getJSONArray("items");
                for (int i = 0; i < itemsJson.length(); i++) {
                    JSONObject itemJson = itemsJson.getJSONObject(i);
                    // Items that getGdFile rejects come back null and are skipped. A JSON error
                    // part way through keeps the files already added.
                    GDFile file = getGdFile(context, itemJson, driveName, remoteId);

                    if (file != null) {
                        fileResponse.addFile(file);
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.w(TAG, "Exception [" + e + "]");
        }

        return fileResponse;
    }

    /**
     * Entry point for a single-item reply, such as one from getFileInfoUrl. Returns null on
     * malformed JSON or when the private overload rejects the item.
     */
    public static GDFile getGdFile(Context context, String response, String driveName, String remoteId) {
        GDFile gdFile = null;
        try {
            JSONObject itemJson = new JSONObject(response);
            gdFile = getGdFile(context, itemJson, driveName, remoteId);

        } catch (JSONException e) {
            AppLog.w(TAG, "Exception [" + e + "]");
        }
        return gdFile;
    }

    /**
     * Maps one Drive item to a GDFile. Returns null when labels or parents is missing, when a
     * Google-native item lacks its Office export link, or when an item that is not a folder has no
     * download link.
     */
    private static GDFile getGdFile(Context context, JSONObject itemJson, String driveName, String remoteId) {

        GDFile file = null;

        try {
            String kind = itemJson.optString("kind");
            String id = itemJson.optString("id");
            String title = itemJson.optString("title");
            String mimeType = itemJson.optString("mimeType");
            String downloadUrl = itemJson.optString("downloadUrl");
            String extention = itemJson.optString("fileExtension");
            String fileSize = itemJson.optString("fileSize");
            String modifiedDate = itemJson.optString("modifiedDate");

            // getJSONObject throws when "labels" is absent, so such items go to the catch and
            // yield null.
            JSONObject labelsJson = itemJson.getJSONObject("labels");
            boolean starred = labelsJson.optBoolean("starred");
            boolean hidden = labelsJson.optBoolean("hidden");
            boolean restricted = labelsJson.optBoolean("restricted");
            boolean trashed = labelsJson.optBoolean("trashed");

            file = new GDFile();
            file.setKind(kind);
            file.setId(id);
            file.setName(title);
            file.setMimeType(mimeType);
            file.setDownloadUrl(downloadUrl);
            file.setFileExtension(extention);
            file.setStarred(starred);
            file.setHidden(hidden);
            file.setRestricted(restricted);
            file.setTrashed(trashed);
            // Folders and Google-native items carry no fileSize, so their size falls back to 0.
            if (!TextUtils.isEmpty(fileSize)) {
                long sizeLong = Long.parseLong(fileSize);
                file.setFileSize(sizeLong);
            } else {
                file.setFileSize(0L);
            }
            file.setModifiedDate(modifiedDate);
            file.setDriveName(driveName);
            file.setRemoteId(remoteId);

            boolean isRoot = false;
            // getJSONArray throws when parents is absent, which also sends the item to the catch.
            // Every parent id is collected, but only the first sets parentId and the root flag.
            // For example, parents [A with isRoot false, B with isRoot true] gives parentId A and
            // inRoot false.
            JSONArray parentsJsonArray = itemJson.getJSONArray("parents");
            if (parentsJsonArray != null) {
                for (int k = 0; k < parentsJsonArray.length(); k++) {

                    JSONObject parentJson = parentsJsonArray.getJSONObject(k);
                    String parentId = parentJson.optString("id");
                    file.addParentId(parentId);

                    if (k == 0) {
                        file.setParentId(parentId);
                        isRoot = parentJson.optBoolean("isRoot");
                    }
                }
            }
            file.setInRoot(isRoot);

            // Exact mime matches are checked first; any other type containing "image" becomes IMG,
            // and everything else gets an empty type.
            if (mimeType.equals("application/pdf")) {
                file.setFileType("PDF");
            } else if (mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                file.setFileType("DOCX");
            } else if (mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                file.setFileType("XLSX");
            } else if (mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                file.setFileType("PPTX");
            } else if (mimeType.equals("application/msword")) {
                file.setFileType("DOC");
            } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
                file.setFileType("PPT");
            } else if (mimeType.equals("application/vnd.ms-excel")) {
                file.setFileType("XLS");
            } else if (mimeType.equals("application/vnd.google-apps.document")) {
                file.setFileType("GDOC");
            } else if (mimeType.equals("application/vnd.google-apps.spreadsheet")) {
                file.setFileType("GSHEET");
            } else if (mimeType.equals("application/vnd.google-apps.presentation")) {
                file.setFileType("GSLIDE");
            } else if (mimeType.equals("application/rtf")) {
                file.setFileType("RTF");
            } else if (mimeType.equals("image/bmp")) {
                file.setFileType("BMP");
            } else if (mimeType.equals("image/gif")) {
                file.setFileType("GIF");
            } else if (mimeType.equals("image/jpeg")) {
                file.setFileType("JPG");
            } else if (mimeType.equals("image/png")) {
                file.setFileType("PNG");
            } else if (mimeType.equals("image/tiff")) {
                file.setFileType("TIFF");
            } else if(mimeType.contains("image")){
                file.setFileType("IMG");
            } else {
                file.setFileType("");
            }

            // Google-native items have exportLinks instead of downloadUrl, and the matching Office
            // export is chosen, so a Doc downloads as DOCX. getString throws when that format is
            // missing, which drops the item.
            if (TextUtils.isEmpty(downloadUrl)) {
                if (itemJson.has("exportLinks")) {
                    JSONObject exportJson = itemJson.getJSONObject("exportLinks");

                    if (mimeType.equals("application/vnd.google-apps.document")) {
                        downloadUrl = exportJson.getString("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                    } else if (mimeType.equals("application/vnd.google-apps.spreadsheet")) {
                        downloadUrl = exportJson.getString("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    } else if (mimeType.equals("application/vnd.google-apps.presentation")) {
                        downloadUrl = exportJson.getString("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    }

                    // For any other type that has exportLinks, downloadUrl stays empty here, so
                    // the check below drops the item unless it is a folder.
                    file.setDownloadUrl(downloadUrl);
                }
            }

            if(mimeType.equals("application/vnd.google-apps.folder")) {
                file.setFolder(true);
            }

            AppLog.d(TAG, title+" is folder ["+file.isFolder()+"]");

            // only folders and downloadable files are returned
            if (TextUtils.isEmpty(downloadUrl) && !mimeType.equals("application/vnd.google-apps.folder")) {
                file = null;
            }

        } catch (JSONException e) {
            AppLog.w(TAG, "Exception [" + e + "]");
            file = null;
        }

        return file;

    }

    /**
     * Returns null when the drive directory neither exists nor can be created. Otherwise it tries
     * index 0, 1, 2 and so on until getFilePath names a file that is not on disk.
     */
    public static String getDownloadFilePath(Context context, String driveName, String fileName) {
        String filePath = null;

        File directory = new File(getDirectoryPath(context, driveName));
        if (directory.exists() || directory.mkdirs()) {
            boolean exists;
            int i = 0;
            // If report.pdf and report(1).pdf already exist, the loop stops at index 2 and returns
            // the path for report(2).pdf.
            do {
                filePath = getFilePath(context, driveName, fileName, i);
                File file = new File(filePath);
                exists = file.exists();
                i++;
            } while (exists);

            AppLog.d(TAG, "filePath: "+filePath);
        }

        return filePath;
    }

    /**
     * Slashes and the platform separator become underscores, so the name cannot reach into
     * subdirectories. An index above 0 is inserted before ".pdf" or appended, and every result
     * ends in ".pdf". For example, "notes.docx" at index 1 becomes "notes.docx(1).pdf".
     */
    private static String getFilePath(Context context, String driveName, String fileName, int index) {

        String filePath;
        fileName = fileName.replace('/', '_').replace(File.separatorChar, '_');
        if (index > 0) {
            if (fileName.endsWith(".pdf")) {
                int lIndex = fileName.lastIndexOf(".pdf");
                String name = fileName.substring(0, lIndex);
                fileName = name + "(" + index + ").pdf";
            } else {
                fileName += "(" + index + ")";
            }
        }

        if(!fileName.endsWith(".pdf")) {
            fileName += ".pdf";
        }
        
        AppLog.d(TAG, "fileName: "+fileName);

        filePath = getDirectoryPath(context, driveName) + "/" + fileName;
        
        return filePath;
    }

    /**
     * The layout is the app's external files directory, then "cloud", then the login email, then
     * the remote id, so each signed-in user and each remote gets a separate folder. It relies on a
     * user being stored.
     */
    private static String getDirectoryPath(Context context, String driveName) {

        User user = Utils.getUser(context);
        String loginEmail = user.getEmail();
        String remoteId = Utils.getRemoteId(context, driveName);

        String path = context.getExternalFilesDir(null).getPath()
                +"/cloud/"+loginEmail+"/"+remoteId;

        return path;
    }

    /**
     * Neither stream is closed here; the caller owns both. A failure is logged and handed on to
     * the caller, so a cut-short copy is not taken for a whole one.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {

        AppLog.d(TAG, "copyStream");

        // Copies in 1 KB chunks until read returns -1. Only the count actually read is written,
        // since the last chunk is usually shorter than the buffer.
        try {
            byte[] buf = new byte[1024];
            for (;;) {
                int bytesRead = in.read(buf, 0, buf.length);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buf, 0, bytesRead);
            }
        } catch (IOException ex) {
            AppLog.w(TAG, "Exception ["+ex+"]");
            throw ex;
        }
    }

    /**
     * Builds a two-part body for a PDF: JSON metadata first, then the whole file read into memory,
     * labelled application/pdf and named after the GDFile. The method decides the metadata: PUT
     * adds the id, POST may add a parent.
     */
    public static Part[] constructUploadData(String docPath, GDFile file, String method, String parentId) {

        AppLog.d(TAG, "docPath: "+docPath);

        ArrayList<Part> parts = new ArrayList<Part>();

        StringPart stringPart = new StringPart("Request", getJsonRequest(file, method, parentId));
        stringPart.setContentType("application/json; charset=UTF-8");

        File f = new File(docPath);
        byte[] result = convertFileToByteArray(f);

        FilePart filePart = new FilePart(file.getName()
                , new ByteArrayPartSource(file.getName(), result));
        filePart.setContentType("application/pdf");

        parts.add(stringPart);
        parts.add(filePart);

        // The list is copied in order, so the metadata part stays at index 0 ahead of the content.
        Part[] partsArr = new Part[parts.size()];
        for (int i=0; i<parts.size(); i++) {
            partsArr[i] = parts.get(i);
        }
        return partsArr;
    }

    /**
     * Same two-part shape for any type. The given mime type labels the byte part and, when not
     * empty, is also written into the metadata.
     */
    public static Part[] constructUploadData(String docPath, String filename, String mimeType, String method,
                                             String parentId) {

        AppLog.d(TAG, "docPath: "+docPath);
        AppLog.d(TAG, "mimeType: "+mimeType);

        ArrayList<Part> parts = new ArrayList<Part>();

        StringPart stringPart = new StringPart("Request", getJsonRequest(filename, method, parentId, mimeType));
        stringPart.setContentType("application/json; charset=UTF-8");

        File f = new File(docPath);
        byte[] result = convertFileToByteArray(f);

        FilePart filePart = new FilePart(filename
                , new ByteArrayPartSource(filename, result));
        filePart.setContentType(mimeType);

        parts.add(stringPart);
        parts.add(filePart);

        Part[] partsArr = new Part[parts.size()];
        for (int i=0; i<parts.size(); i++) {
            partsArr[i] = parts.get(i);
        }
        return partsArr;
    }

    /**
     * PUT writes the file's id, and POST with a non-empty parentId writes a one-element parents
     * array; any other method gets only the title. For POST with parent "p1" and name "a.pdf", the
     * JSON holds parents [{"id":"p1"}] and title "a.pdf".
     */
    private static String getJsonRequest(GDFile file, String method, String parentId) {

        JSONObject reqJson = new JSONObject();

        try {
            if (method.equals("PUT")) {
                reqJson.put("id", file.getId());
            } else {
                if (method.equals("POST") && !TextUtils.isEmpty(parentId)) {
                    JSONArray parentsJson = new JSONArray();
                    JSONObject parentJson = new JSONObject();
                    parentJson.put("id", parentId);
                    parentsJson.put(parentJson);
                    reqJson.put("parents", parentsJson);
                }
            }
            reqJson.put("title", file.getName());

        } catch (JSONException e) {
            AppLog.w(TAG, "Exception ["+e+"]");
        }

        AppLog.d(TAG, "Request: "+reqJson.toString());

        return reqJson.toString();

    }

    /**
     * Adds parents whenever parentId is non-empty, whatever the method, then the title and, when
     * given, the mimeType.
     */
    private static String getJsonRequest(String filename, String method, String parentId, String mimeType) {

        JSONObject reqJson = new JSONObject();

        try {
            if (!TextUtils.isEmpty(parentId)) {
                JSONArray parentsJson = new JSONArray();
                JSONObject parentJson = new JSONObject();
                parentJson.put("id", parentId);
                parentsJson.put(parentJson);
                reqJson.put("parents", parentsJson);
            }
            reqJson.put("title", filename);

            if(!TextUtils.isEmpty(mimeType)) {
                reqJson.put("mimeType", mimeType);
            }
        } catch (JSONException e) {
            AppLog.w(TAG, "Exception ["+e+"]");
        }

        AppLog.d(TAG, "Request: "+reqJson.toString());

        return reqJson.toString();
    }

	/**
	 * Reads the whole file into memory in 8 KB chunks, so memory grows with file size. Returns
	 * null if opening or reading fails, and the stream is closed in the finally block either way.
	 */
	public static byte[] convertFileToByteArray(File f)
	{
		byte[] byteArray = null;
		InputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int bytesRead =0;

			while ((bytesRead = inputStream.read(b)) != -1)
			{
				bos.write(b, 0, bytesRead);
			}
			byteArray = bos.toByteArray();
		}
		catch (IOException e)
		{
            AppLog.w(TAG, "Exception ["+e+"]");
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					AppLog.w(TAG, "Exception ["+e+"]");
				}
			}
		}
		return byteArray;
	}

    /**
     * Returns the first of title, title(1), title(2) and so on that is absent from docTitles. For
     * ["a.pdf", "a(1).pdf"] and "a.pdf" it returns "a(2).pdf". The loop ends because the list is
     * finite and each count yields a distinct name.
     */
    public static String getNewTitle(ArrayList<String> docTitles, String title) {

        int count = 0;
        while (true) {
            String newTitle = getFileTitle(count, title);
            if(!docTitles.contains(newTitle)) {
                return newTitle;
            }
            count++;
        }
    }

    /**
     * Same suffix rule as getFilePath, but it neither replaces separators nor appends ".pdf".
     */
    private static String getFileTitle(int count, String title) {

        if(count>0) {
            if(title.endsWith(".pdf")) {
                int lIndex = title.lastIndexOf(".pdf");
                String name = title.substring(0, lIndex);
                title = name +"("+count+").pdf";
            } else {
                title = title + "("+count+")";
            }
        }

        AppLog.d(TAG, "title: "+title);

        return title;
    }

    /**
     * Builds one string, "oauth2:" followed by space-separated scopes, covering more scopes than
     * GOOGLE_DRIVE_SCOPES.
     */
    public static String getDriveScopes() {

        StringBuilder scopeBuilder = new StringBuilder();
        scopeBuilder.append("oauth2:");
        scopeBuilder.append("https://www.googleapis.com/auth/userinfo.email");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive.file");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive.readonly");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive.metadata.readonly");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive.appdata");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive.apps.readonly");
        scopeBuilder.append(" https://www.googleapis.com/auth/drive.scripts");

        return scopeBuilder.toString();
    }

    /**
     * Never returns null. On bad JSON the folder's fields stay unset, and with no parents only id
     * and title are filled. Only the first parent is read.
     */
    public static GDFolder parseParentInfo(String response) {
        GDFolder folder = new GDFolder();

        try {
            JSONObject responseJson = new JSONObject(response);

            String id = responseJson.optString("id");
            String title = responseJson.optString("title");

            JSONArray parentsArray = responseJson.optJSONArray("parents");

            if (parentsArray != null && parentsArray.length() > 0) {
                String parentId = parentsArray.optJSONObject(0).optString("id");
                boolean isRoot = parentsArray.optJSONObject(0).optBoolean("isRoot");
                folder.setParentId(parentId);
                folder.setRoot(isRoot);
            }

            folder.setId(id);
            folder.setTitle(title);

        } catch (JSONException e) {
            AppLog.w(TAG, "Exception [" + e + "]");
        }

        return folder;
    }
}
