/*
 * Builds the OAuth request URLs and form bodies for the Microsoft Graph drive service and parses
 * its folder-listing JSON into a FileListResponse. The redirect from getAuthorizeUrl to
 * REDIRECT_URI carries a code that buildAuthCodeBody exchanges, and buildRefreshTokenBody later
 * renews the token; all three send the same redirect URI and scope list. getChildrenUrl and
 * getUploadUrl read the base host from the "iannotate.graph.url" system property, falling back to
 * the public Graph host.
 */
package com.rendavan.iannotate.cloud;

import android.text.TextUtils;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.util.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveApi {
    public static final String TAG = OneDriveApi.class.getSimpleName();
    /** Where the sign-in page sends the browser back; AuthWebViewClient waits for this address. */
    public static final String REDIRECT_URI = "https://oauth.example/oauthfinish";

    /**
     * The continuation link goes into response.name, as an empty string when absent because
     * optString defaults to "". Each entry that is a folder or has a supported extension becomes a
     * OneDriveFile tagged with the given drive id and name. response.files is assigned only after
     * the whole array is read, so a JSONException midway drops every entry of the page but keeps
     * the link.
     */
    public static FileListResponse parseFileList(String content, String driveId, String driveName) {

        FileListResponse response = new FileListResponse(null);

        try {
            JSONObject object = new JSONObject(content);
            response.name = object.optString("@odata.nextLink");
            DebugLog.e();

            JSONArray values = object.optJSONArray("value");
            if (values != null) {
                ArrayList fileList = new ArrayList<>();
                new StringBuilder("@@@@@values.length: ").append(values.length());
                DebugLog.e();

                for (int i = 0; i < values.length(); i++) {
                    JSONObject fileObj = values.getJSONObject(i);

                    String name = fileObj.optString("name");
                    // Text after the last dot is the extension: "scan.pdf" gives "pdf", while a
                    // name without a dot gives lastIndexOf -1, so the whole name is used, e.g.
                    // "README".
                    String ext = name.substring(name.lastIndexOf(".")+1, name.length());

                    OneDriveFile file = new OneDriveFile();
                    String id = fileObj.optString("id");
                    String downloadUrl = "";
                    boolean isFolder;

                    JSONObject folderObj = fileObj.optJSONObject("folder");

                    new StringBuilder("@@@@@folderObj: ").append(folderObj);
                    DebugLog.e();

                    // An item counts as a folder only when it carries a "folder" object; folders
                    // keep an empty download link, since only files are asked for one.
                    if(folderObj != null)
                        isFolder = true;
                    else
                        isFolder = false;
                    file.setFolder(isFolder);
                    if(!file.isFolder())
                        downloadUrl = fileObj.optString("@microsoft.graph.downloadUrl");

                    DebugLog.e();
                    new StringBuilder("@@@@@isFolder: ").append(isFolder);
                    DebugLog.e();

                    // Matching is done in upper case, so "Scan.PDF" and "scan.pdf" both match an
                    // entry "PDF" in the supported set.
                    if(CloudManager.SUPPORTED_EXTENSIONS.contains(ext.toUpperCase()) || isFolder) {

                        JSONObject parentRefObj = fileObj.optJSONObject("parentReference");
                        String parentId = parentRefObj.optString("id");
                        String parentPath= parentRefObj.optString("path");

                        file.setName(name);
                        file.setId(id);
                        file.setDownloadLink(downloadUrl);
                        file.setParentId(parentId);
                        file.setParentPath(parentPath);
                        file.setFileType(ext.toUpperCase());
                        file.setDriveId(driveId);
                        file.setDriveName(driveName);
                        new StringBuilder("@@@@@Name: ").append(file.getName());
                        DebugLog.e();

                        fileList.add(file);
                    }
                }
                response.files = fileList;
            }
        } catch (JSONException e) {
            new StringBuilder("@@@@@: ").append(e.getMessage());
            DebugLog.c();
        }
        return response;
    }

    public static String getAuthorizeUrl () {

        StringBuilder builder = new StringBuilder();
        // response_mode=query returns the code as a query parameter on the redirect, and
        // offline_access in the scope also asks for a refresh token.
        builder.append("https://login.microsoftonline.com/common/oauth2/v2.0/authorize");
        builder.append("?client_id=YOUR_CLIENT_ID");
        builder.append("&response_type=code");
        builder.append("&redirect_uri=" + REDIRECT_URI);
        builder.append("&response_mode=query");
        builder.append("&scope=https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.Read offline_access");

        return builder.toString();
    }

    public static String buildAuthCodeBody(String code) {

        StringBuilder builder = new StringBuilder();
        builder.append("client_id=YOUR_CLIENT_ID");
        // The token endpoint requires the same redirect URI as the authorize request that produced
        // the code.
        builder.append("&redirect_uri=" + REDIRECT_URI);
        builder.append("&client_secret=YOUR_CLIENT_SECRET");
        builder.append("&code=" + code);
        builder.append("&grant_type=authorization_code");
        builder.append("&scope=https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.Read offline_access");

        new StringBuilder("@@@@@request: ").append(builder.toString());
        DebugLog.e();

        return builder.toString();
    }

    public static String getChildrenUrl(final String id, final int pageSize) {
		String url;
		// A null, empty or "/drive/root" id means the root folder: with pageSize 50 this gives
		// <base>/v1.0/me/drive/root/children?top=50. Any other id goes into the
		// items/<id>/children path.
		if (TextUtils.isEmpty(id) || id.equals("/drive/root")) {
			url =  System.getProperty("iannotate.graph.url", "https://graph.microsoft.com") + "/v1.0/me/drive/root/children?top=" + pageSize + "";
		} else {
			url =  String.format(System.getProperty("iannotate.graph.url", "https://graph.microsoft.com") + "/v1.0/me/drive/items/%s/children?top=" + pageSize + "", id);
		}

        return url;
    }

    public static String getUploadUrl (String id, String fileName) {

        if (id.equals("/drive/root"))
            id = "root";

        try {
            // URLEncoder uses form encoding, which turns spaces into '+', so the replace below
            // makes them %20 for a path segment: "My Notes.pdf" becomes "My%20Notes.pdf". A
            // literal plus is already %2B and is unaffected. If encoding throws, the name is used
            // unencoded.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            new StringBuilder("@@@@@: ").append(e.getMessage());
            DebugLog.e();
        }

        // conflictBehavior=rename makes the service store the upload under a new name rather than
        // replace a same-named file; a "/drive/root" id was mapped to "root" above.
        String url = String.format(System.getProperty("iannotate.graph.url", "https://graph.microsoft.com") + "/v1.0/me/drive/items/%s/children/%s/content?@name.conflictBehavior=rename", id, fileName.replace("+", "%20"));

        return url;
    }

    /**
     * Form body that trades a stored refresh token for a new access token.
     */
    public static String buildRefreshTokenBody(String refreshToken) {

        StringBuilder builder = new StringBuilder();
        builder.append("client_id=YOUR_CLIENT_ID");
        builder.append("&redirect_uri=" + REDIRECT_URI);
        builder.append("&client_secret=YOUR_CLIENT_SECRET");
        builder.append("&refresh_token=" + refreshToken);
        builder.append("&grant_type=refresh_token");
        builder.append("&scope=https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/User.Read offline_access");

        new StringBuilder("@@@@@request: ").append(builder.toString());
        DebugLog.e();

        return builder.toString();
    }

}
