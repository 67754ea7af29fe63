/*
 * Builds the Google OAuth and Drive v2 request URLs and bodies, and turns Drive JSON responses
 * into GDFile, FileListResponse, FileInfo and RefreshTokenResponse objects. Every member is static
 * and holds no state of its own. Per-remote credentials are read from and written to the persisted
 * "remote_connections" list, which is reloaded on each call. The Drive and token base URLs can be
 * replaced through system properties. Uploads are built as a two-part body, JSON metadata first
 * and the whole file read into memory second, for the upload URLs built here.
 */
package com.rendavan.iannotate.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.rendavan.iannotate.dto.FileListResponse;
import com.rendavan.iannotate.dto.RefreshTokenResponse;
import com.rendavan.iannotate.model.FileInfo;
import com.rendavan.iannotate.model.GDFile;
import com.rendavan.iannotate.model.Remote;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriveApi
{

    private static final String TAG = DriveApi.class.getSimpleName();

    /**
     * Matches the redirect that Google sends back to the localhost redirect_uri of getAuthorizeUrl
     * when the user declines consent; as a CharSequence it can be tested with String.contains
     * against a redirect URL.
     */
    public static final CharSequence accessDeniedUrl = "//localhost/?error=access_denied";

    /**
     * Builds the browser consent URL. With setScopes false only the email scope is requested; true
     * adds full Drive access. The two scopes are joined by a literal space, and the redirect_uri
     * here must equal the one sent in buildTokenRequestBody or the code exchange is refused.
     */
    public static String getAuthorizeUrl(boolean setScopes)
    {
        StringBuilder sb = new StringBuilder("https://accounts.google.com/o/oauth2/");
        sb.append("auth");
        // Drive scope is requested only when file access is needed
        sb.append("?scope="
                + (setScopes ? "https://www.googleapis.com/auth/userinfo.email https://www.googleapis.com/auth/drive" : "https://www.googleapis.com/auth/userinfo.email"));


        String CALLBACK_URL = "http://localhost";
        sb.append("&redirect_uri=" + CALLBACK_URL);
        sb.append("&response_type=code");
        sb.append("&client_id=YOUR_CLIENT_ID.apps.googleusercontent.com");
        return sb.toString();
    }

    public static String getTokenUrl()
    {
        // The system property, when set, replaces the accounts base URL; otherwise the default is
        // used, giving ".../o/oauth2/token".
        return System.getProperty("iannotate.google.accounts.url", "https://accounts.google.com/o/oauth2/") + "token";
    }

    /**
     * Form body that exchanges the one-time authorization code for tokens. The code is appended
     * without URL encoding, so it is sent exactly as received from the redirect.
     */
    public static String buildTokenRequestBody(String code)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("code=" + code);
        sb.append("&client_id=YOUR_CLIENT_ID.apps.googleusercontent.com");
        sb.append("&client_secret=YOUR_CLIENT_SECRET");
        sb.append("&redirect_uri=http://localhost");
        sb.append("&grant_type=authorization_code");
        return sb.toString();
    }

    /**
     * Form body for trading a stored refresh token for a new access token; the JSON reply is read
     * by parseRefreshToken.
     */
    public static String buildRefreshTokenBody(String refresh_token)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("client_id=YOUR_CLIENT_ID.apps.googleusercontent.com");
        sb.append("&client_secret=YOUR_CLIENT_SECRET");
        sb.append("&refresh_token=" + refresh_token);
        sb.append("&grant_type=refresh_token");
        return sb.toString();
    }

    public static String getUploadUrl()
    {
        return System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "upload/drive/v2/files?uploadType=multipart";
    }

    /**
     * Same multipart upload endpoint as getUploadUrl, but addressed to an existing file id so the
     * content replaces that file instead of creating a new one.
     */
    public static String getUpdateUploadUrl(String fileId)
    {
        return System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "upload/drive/v2/files/" + fileId + "?uploadType=multipart";
    }

    public static String getChildrenUrl(String parentId)
    {
        DebugLog.logDebug();
        // Lists at most 100 untrashed direct children of parentId, limited to folders, PDFs,
        // Office and Google documents, RTF and common images; parentId is inserted unencoded
        // between quotes, and paging continues through the nextLink that parseFileList stores.
        return System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "drive/v2/files?maxResults=100&q='" + parentId + "'+in+parents+and+trashed%3Dfalse+and+(mimeType%3D'application%2Fpdf'+or+mimeType%3D'application%2Fvnd.google-apps.folder'+or+mimeType%3D'application%2Fvnd.google-apps.document'+or+mimeType%3D'application%2Fvnd.google-apps.presentation'+or+mimeType%3D'application%2Fvnd.google-apps.spreadsheet'+or+mimeType%3D'application%2Fvnd.ms-excel'+or+mimeType%3D'application%2Fvnd.ms-powerpoint'+or+mimeType%3D'application%2Fmsword'+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.spreadsheetml.sheet'+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.presentationml.presentation'+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.wordprocessingml.document'+or+mimeType%3D'application%2Frtf'+or+mimeType%3D'image%2Fpng'+or+mimeType%3D'image%2Ftiff'+or+mimeType%3D'image%2Fjpeg'+or+mimeType%3D'image%2Fgif'+or+mimeType%3D'image%2Fbmp')";
    }

    public static String getSearchUrl(String searchTxt)
    {
        try
        {
            // Backslashes are escaped before quotes; reversing the order would double the
            // backslash added for each quote. For example O'Brien becomes O\'Brien and is then
            // URL-encoded, so the quote cannot end the Drive query string. If encoding fails the
            // raw text is used.
            searchTxt = URLEncoder.encode(searchTxt.replace("\\", "\\\\").replace("'", "\\'"), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            DebugLog.logError();
        }
        // Searches titles across the whole Drive, not one folder, for the same document and image
        // types without folders, returning up to 300 untrashed matches.
        return System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "drive/v2/files?q=title+contains+'" + searchTxt + "'+and+(mimeType%3D'application%2Fpdf'+or+mimeType%3D'application%2Fvnd.google-apps.document'+or+mimeType%3D'application%2Fvnd.google-apps.presentation'+or+mimeType%3D'application%2Fvnd.google-apps.spreadsheet'+or+mimeType%3D'application%2Fvnd.ms-excel'+or+mimeType%3D'application%2Fvnd.ms-powerpoint'+or+mimeType%3D'application%2Fmsword'+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.spreadsheetml.sheet'+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.presentationml.presentation'+or+mimeType%3D'application%2Fvnd.openxmlformats-officedocument.wordprocessingml.document'+or+mimeType%3D'application%2Frtf'+or+mimeType%3D'image%2Fpng'+or+mimeType%3D'image%2Ftiff'+or+mimeType%3D'image%2Fjpeg'+or+mimeType%3D'image%2Fgif'+or+mimeType%3D'image%2Fbmp')+and+trashed%3Dfalse&maxResults=300";
    }

    public static String getFileUrl(String fileId) { return System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "drive/v2/files/" + fileId; }

    /**
     * Requests only the listed metadata fields, and acknowledgeAbuse=true lets Drive return files
     * it has flagged.
     */
    public static String getFileMetadataUrl(String fileId) { return System.getProperty("iannotate.google.api.url", "https://www.googleapis.com/") + "drive/v2/files/" + fileId + "?acknowledgeAbuse=true&fields=id%2Ctitle%2CmimeType%2CfileSize%2CcreatedDate%2CmodifiedDate%2CdownloadUrl%2CexportLinks%2Ceditable%2Cparents"; }

    /**
     * Returns null rather than an empty map when no token is stored, so callers such as
     * FileListTask can detect that and refresh first. The token is taken from the Remote's obj
     * value, not from getAccessToken.
     */
    public static HashMap getAuthHeaders(Context context, String remoteId)
    {
        String accessToken = getRemoteObj(context, remoteId);
        HashMap<String, String> headers = null;
        if (!TextUtils.isEmpty(accessToken))
        {
            headers = new HashMap<String, String>();
            headers.put("Authorization", "Bearer " + accessToken);
        }
        return headers;
    }

    public static String getAccessToken(Context context, String remoteId)
    {
        String accessToken = null;
        // The list is deserialized fresh on every call, and the first Remote whose id matches
        // wins; null is returned when the list or a match is missing.
        ArrayList<Remote> remotes = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        if (remotes != null)
        {
            for (Remote rem : remotes)
            {
                if (rem.getRemoteId().equals(remoteId))
                {
                    accessToken = rem.getAccessToken();
                    break;
                }
            }
        }
        return accessToken;
    }

    public static String getRemoteObj(Context context, String remoteId)
    {
        String obj = null;
        // The stored obj is cast to String, so a Remote holding any other object type would throw
        // ClassCastException here.
        ArrayList<Remote> remotes = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        if (remotes != null)
        {
            for (Remote rem : remotes)
            {
                if (rem.getRemoteId().equals(remoteId))
                {
                    obj = (String) rem.getObj();
                    break;
                }
            }
        }
        return obj;
    }

    /**
     * Updates the first matching Remote and writes the entire list back, even when no id matched;
     * when nothing is stored yet nothing is written.
     */
    public static void setRemoteObj(Context context, String remoteId, String obj)
    {
        ArrayList<Remote> remotes = (ArrayList<Remote>) IAnnotateUtils.loadObject(context, "remote_connections");
        if (remotes != null)
        {
            for (Remote rem : remotes)
            {
                if (rem.getRemoteId().equals(remoteId))
                {
                    rem.setObj(obj);
                    break;
                }
            }
            IAnnotateUtils.storeObject(context, "remote_connections", remotes);
        }
    }

    /**
     * Parses a single Drive file resource; returns null both for malformed JSON and for anything
     * fileFromJson rejects.
     */
    public static GDFile parseFile(String json, String remoteName, String remoteId)
    {
        GDFile file = null;
        try
        {
            JSONObject jsonO = new JSONObject(json);
            file = fileFromJson(jsonO, remoteName, remoteId);
        }
        catch (JSONException e)
        {
            DebugLog.logError();
        }
        return file;
    }

    /**
     * Metadata for buildUpdateMultipart. "PUT" sends the file id, "POST" sends a single parent
     * when newFolderId is non-empty, and any other method string (the comparison is
     * case-sensitive) sends only the title.
     */
    private static String buildFileRequestJson(GDFile file, String method, String newFolderId)
    {
        JSONObject jsonO = new JSONObject();
        try
        {
            if (method.equals("PUT"))
            {
                jsonO.put("id", file.getId());
            }
            else if (method.equals("POST"))
            {
                if (!TextUtils.isEmpty(newFolderId))
                {
                    JSONArray jsonAr = new JSONArray();
                    JSONObject jObj = new JSONObject();
                    jObj.put("id", newFolderId);
                    jsonAr.put(jObj);
                    jsonO.put("parents", jsonAr);
                }
            }
            jsonO.put("title", file.getName());
        }
        catch (JSONException e)
        {
            DebugLog.logError();
        }
        DebugLog.logDebug();
        return jsonO.toString();
    }

    /**
     * Metadata for a new upload. The parents array and mimeType are added only when non-empty, so
     * an empty parentId sends no parents key at all.
     */
    private static String buildCreateMetadataJson(String fileName, String parentId, String mimeType)
    {
        JSONObject jsonO = new JSONObject();
        try
        {
            if (!TextUtils.isEmpty(parentId))
            {
                JSONArray jsonAr = new JSONArray();
                JSONObject jObj = new JSONObject();
                jObj.put("id", parentId);
                jsonAr.put(jObj);
                jsonO.put("parents", jsonAr);
            }
            jsonO.put("title", fileName);
            if (!TextUtils.isEmpty(mimeType))
            {
                jsonO.put("mimeType", mimeType);
            }
        }
        catch (JSONException e)
        {
            DebugLog.logError();
        }
        DebugLog.logDebug();
        return jsonO.toString();
    }

    /**
     * Returns two parts in a fixed order, the JSON metadata named "Request" and then the file
     * bytes, because a Drive multipart upload expects metadata before media.
     */
    public static org.apache.commons.httpclient.methods.multipart.Part[] buildUploadMultipart(String filePath, String fileName, String mimeType, String folderId)
    {
        DebugLog.logDebug();
        org.apache.commons.httpclient.methods.multipart.Part[] parts = null;
        DebugLog.logDebug();
        ArrayList<org.apache.commons.httpclient.methods.multipart.Part> fileParts = new ArrayList<org.apache.commons.httpclient.methods.multipart.Part>();
        org.apache.commons.httpclient.methods.multipart.PartBase fpart1 = new org.apache.commons.httpclient.methods.multipart.StringPart("Request", buildCreateMetadataJson(fileName, folderId, mimeType));
        fpart1.setContentType("application/json; charset=UTF-8");

        File file = new File(filePath);
        // The whole file is held in memory; a missing or unreadable file yields zero bytes, so an
        // empty file is uploaded rather than an exception being raised.
        byte[] binBuffer = readFileBytes(file);
        org.apache.commons.httpclient.methods.multipart.PartBase fpart2 = new org.apache.commons.httpclient.methods.multipart.FilePart(fileName, new org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource(fileName, binBuffer));
        fpart2.setContentType(mimeType);

        fileParts.add(fpart1);
        fileParts.add(fpart2);

        parts = new org.apache.commons.httpclient.methods.multipart.Part[fileParts.size()];
        for (int i = 0; i < fileParts.size(); i++)
        {
            parts[i] = fileParts.get(i);
        }
        return parts;
    }

    /**
     * Appends "(n)" to the name (before ".pdf" if present) until it is not in the list.
     */
    public static String uniqueFileName(ArrayList<String> filesList, String fileName)
    {
        String unique = fileName;
        int count = 0;
        // Example: fileName "a.pdf" with the list holding "a.pdf" and "a(1).pdf". Pass one keeps
        // "a.pdf", which is taken; pass two tries "a(1).pdf", also taken; pass three tries
        // "a(2).pdf", which is free and is returned. The suffix test is case-sensitive, so "A.PDF"
        // becomes "A.PDF(1)".
        do
        {
            if (count > 0)
            {
                if (fileName.endsWith(".pdf"))
                {
                    // lastIndexOf keeps earlier dots, so "x.pdf.pdf" with count 1 becomes
                    // "x.pdf(1).pdf".
                    unique = fileName.substring(0, fileName.lastIndexOf(".pdf")) + "(" + count + ").pdf";
                }
                else
                {
                    unique = fileName + "(" + count + ")";
                }
            }
            DebugLog.logDebug();
            count++;
        }
        while (filesList.contains(unique.toString()));

        return unique;
    }

    /**
     * Fields are stored crosswise: the Drive id goes into title, the Drive title into value, the
     * first parent id into subtitle and that parent's isRoot flag into enabled. Bad JSON returns
     * an empty FileInfo, never null.
     */
    public static FileInfo parseFolderInfo(String json)
    {
        FileInfo fileInfo = new FileInfo();
        try
        {
            JSONObject jsonO = new JSONObject(json);
            String id = jsonO.optString("id");
            String title = jsonO.optString("title");
            JSONArray parents = jsonO.optJSONArray("parents");
            if (parents != null && parents.length() > 0)
            {
                String parentId = parents.optJSONObject(0).optString("id");
                boolean isRoot = parents.optJSONObject(0).optBoolean("isRoot");
                fileInfo.subtitle = parentId;
                fileInfo.enabled = isRoot;
            }
            fileInfo.title = id;
            fileInfo.value = title;
        }
        catch (JSONException e)
        {
            DebugLog.logError();
        }
        return fileInfo;
    }

    /**
     * Always returns a response object, empty when the JSON is malformed; items that fileFromJson
     * rejects are skipped instead of failing the whole page.
     */
    public static FileListResponse parseFileList(Context context, String json, String remoteId)
    {
        FileListResponse fileListResp = new FileListResponse(null);
        String rName = IAnnotateUtils.getRemoteNameById(context, remoteId);
        try
        {
            JSONObject jsonO = new JSONObject(json);
            // The paging link is kept in the name field; optString gives an empty string on the
            // last page.
            fileListResp.name = jsonO.optString("nextLink");
            if (jsonO.has("items"))
            {
                JSONArray items = jsonO.getJSONArray("items");
                for (int i = 0; i < items.length(); i++)
                {
                    GDFile file = fileFromJson(items.getJSONObject(i), rName, remoteId);
                    if (file != null)
                    {
                        fileListResp.addFile(file);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            DebugLog.logError();
        }
        return fileListResp;
    }

    /**
     * Returns null when labels or parents are absent, when a Google document lacks its Office
     * export link, or when a non-folder ends up with no download URL. Only folders and
     * downloadable files are kept.
     */
    private static GDFile fileFromJson(JSONObject jsonO, String remoteName, String remoteId)
    {
        GDFile file = null;
        try
        {
            String kind = jsonO.optString("kind");
            String id = jsonO.optString("id");
            String title = jsonO.optString("title");
            String mimeType = jsonO.optString("mimeType");
            String downloadUrl = jsonO.optString("downloadUrl");
            String fileExtension = jsonO.optString("fileExtension");
            String fileSize = jsonO.optString("fileSize");
            String modifiedDate = jsonO.optString("modifiedDate");

            // getJSONObject throws when labels is missing, which drops the file through the catch
            // below.
            JSONObject labels = jsonO.getJSONObject("labels");
            boolean starred = labels.optBoolean("starred");
            boolean hidden = labels.optBoolean("hidden");
            boolean restricted = labels.optBoolean("restricted");
            boolean trashed = labels.optBoolean("trashed");

            file = new GDFile();
            file.setKind(kind);
            file.setId(id);
            file.setName(title);
            file.setMimeType(mimeType);
            file.setDownloadUrl(downloadUrl);
            file.setFileExtension(fileExtension);
            file.setStarred(starred);
            file.setHidden(hidden);
            file.setRestricted(restricted);
            file.setTrashed(trashed);
            // An absent or empty fileSize is recorded as 0.
            if (!TextUtils.isEmpty(fileSize))
            {
                file.setFileSize(Long.parseLong(fileSize));
            }
            else
            {
                file.setFileSize((long) 0);
            }
            file.setModifiedDate(modifiedDate);
            file.setDriveName(remoteName);
            file.setRemoteId(remoteId);
            boolean isRoot = false;
            // Every parent is collected, but only the first one sets the primary parent id and
            // decides whether the file counts as being in root.
            JSONArray parents = jsonO.getJSONArray("parents");
            if (parents != null)
            {
                for (int i = 0; i < parents.length(); i++)
                {
                    JSONObject parent = parents.getJSONObject(i);
                    String parentId = parent.optString("id");
                    file.addParentId(parentId);

                    if (i == 0)
                    {
                        file.setParentId(parentId);
                        isRoot = parent.optBoolean("isRoot");
                    }
                }

            }
            file.setInRoot(isRoot);

            // Exact MIME types map to short type codes; any other type containing "image", for
            // example image/webp, becomes "IMG", and everything else gets an empty code.
            if (mimeType.equals("application/pdf"))
            {
                file.setFileType("PDF");
            }
            else if (mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
            {
                file.setFileType("DOCX");
            }
            else if (mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
            {
                file.setFileType("XLSX");
            }
            else if (mimeType.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation"))
            {
                file.setFileType("PPTX");
            }
            else if (mimeType.equals("application/msword"))
            {
                file.setFileType("DOC");
            }
            else if (mimeType.equals("application/vnd.ms-powerpoint"))
            {
                file.setFileType("PPT");
            }
            else if (mimeType.equals("application/vnd.ms-excel"))
            {
                file.setFileType("XLS");
            }
            else if (mimeType.equals("application/vnd.google-apps.document"))
            {
                file.setFileType("GDOC");
            }
            else if (mimeType.equals("application/vnd.google-apps.spreadsheet"))
            {
                file.setFileType("GSHEET");
            }
            else if (mimeType.equals("application/vnd.google-apps.presentation"))
            {
                file.setFileType("GSLIDES");
            }
            else if (mimeType.equals("application/rtf"))
            {
                file.setFileType("RTF");
            }
            else if (mimeType.equals("image/bmp"))
            {
                file.setFileType("BMP");
            }
            else if (mimeType.equals("image/gif"))
            {
                file.setFileType("GIF");
            }
            else if (mimeType.equals("image/jpeg"))
            {
                file.setFileType("JPG");
            }
            else if (mimeType.equals("image/png"))
            {
                file.setFileType("PNG");
            }
            else if (mimeType.equals("image/tiff"))
            {
                file.setFileType("TIFF");
            }
            else if (mimeType.contains("image"))
            {
                file.setFileType("IMG");
            }
            else
            {
                file.setFileType("");
            }

            // Google Docs files have no download URL; use the Office export link instead
            if (TextUtils.isEmpty(downloadUrl) && jsonO.has("exportLinks"))
            {
                // Each Google type takes its Office export; getString throws when that export is
                // missing, so the file is dropped. Other types keep their empty download URL here.
                JSONObject exportLinks = jsonO.getJSONObject("exportLinks");
                if (mimeType.equals("application/vnd.google-apps.document"))
                {
                    downloadUrl = exportLinks.getString("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
                }
                else if (mimeType.equals("application/vnd.google-apps.spreadsheet"))
                {
                    downloadUrl = exportLinks.getString("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                }
                else if (mimeType.equals("application/vnd.google-apps.presentation"))
                {
                    downloadUrl = exportLinks.getString("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                }
                file.setDownloadUrl(downloadUrl);
            }

            if (mimeType.equals("application/vnd.google-apps.folder"))
            {
                file.setFolder(true);
            }
            DebugLog.logDebug();

            // A folder is kept without a download URL; any other item that still has none is
            // discarded because it could not be opened.
            if (TextUtils.isEmpty(downloadUrl) && !mimeType.equals("application/vnd.google-apps.folder"))
            {
                file = null;
            }
        }
        catch (JSONException e)
        {
            DebugLog.logError();
            file = null;
        }
        return file;
    }

    /**
     * optString leaves a missing refresh_token as an empty string, so callers must not overwrite a
     * stored refresh token with it. Null is returned only for malformed JSON.
     */
    public static RefreshTokenResponse parseRefreshToken(String json)
    {
        RefreshTokenResponse rfToken = null;
        try
        {
            JSONObject jsonO = new JSONObject(json);
            String access_token = jsonO.optString("access_token");
            String new_dr_token = jsonO.optString("refresh_token");
            rfToken = new RefreshTokenResponse();
            rfToken.setAccessToken(access_token);
            rfToken.setRefreshToken(new_dr_token);
        }
        catch (JSONException e)
        {
            DebugLog.logError();
        }
        return rfToken;
    }


    /**
     * Same two-part layout as buildUploadMultipart, with metadata from buildFileRequestJson and
     * the part name taken from gdFile's name.
     */
    public static org.apache.commons.httpclient.methods.multipart.Part[] buildUpdateMultipart(String filePath, GDFile gdFile, String method, String newFolderId)
    {
        DebugLog.logDebug();
        org.apache.commons.httpclient.methods.multipart.Part[] parts = null;

        ArrayList<org.apache.commons.httpclient.methods.multipart.Part> fileParts = new ArrayList<org.apache.commons.httpclient.methods.multipart.Part>();
        org.apache.commons.httpclient.methods.multipart.PartBase fpart1 = new org.apache.commons.httpclient.methods.multipart.StringPart("Request", buildFileRequestJson(gdFile, method, newFolderId));
        fpart1.setContentType("application/json; charset=UTF-8");

        File file = new File(filePath);
        byte[] binBuffer = readFileBytes(file);
        org.apache.commons.httpclient.methods.multipart.PartBase fpart2 = new org.apache.commons.httpclient.methods.multipart.FilePart(gdFile.getName(), new org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource(gdFile.getName(), binBuffer));
        // The media part is always labelled application/pdf, whatever the file type.
        fpart2.setContentType("application/pdf");

        fileParts.add(fpart1);
        fileParts.add(fpart2);

        parts = new org.apache.commons.httpclient.methods.multipart.Part[fileParts.size()];
        for (int i = 0; i < fileParts.size(); i++)
        {
            parts[i] = fileParts.get(i);
        }

        return parts;
    }

    /**
     * Reads in 8192-byte chunks until end of stream and closes the stream in finally on both
     * paths.
     */
    public static byte[] readFileBytes(File file)
    {
        byte[] buffer = null;
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1)
            {
                out.write(buff, 0, len);
            }

            buffer = out.toByteArray();

        }
        catch (IOException e)
        {
            DebugLog.logError();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    DebugLog.logError();
                }
            }
        }
        // A failed read returns an empty array rather than null, so the multipart builders never
        // receive null bytes.
        if (buffer == null)
        {
            buffer = new byte[0];
        }
        return buffer;
    }


}
