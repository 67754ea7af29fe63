// Stand-in for the Dropbox Android SDK v1 (not served by any registry): only the members this app
// calls. It talks HTTP to the server named by the system property "dropbox.api.url" (for example a
// local test server), sending "Authorization: Bearer <OAuth 2 token>"; without that property every
// call throws DropboxException. Requests (paths are Dropbox paths, each segment URL-encoded):
//   GET  1/metadata/auto<path>?list=&file_limit=[&hash=][&rev=]   -> entry JSON
//   GET  1/files/auto<path>[?rev=]      -> file bytes, entry JSON in header "x-dropbox-metadata"
//   PUT  1/files_put/auto<path>?overwrite=[&parent_rev=]  (body: the bytes) -> entry JSON
//   POST 1/fileops/delete?root=auto&path=                                   -> entry JSON
//   GET  1/search/auto<path>?query=&file_limit=&include_deleted=            -> JSON array of entries
// Entry JSON: {"bytes":n, "is_dir":b, "path":"/a/b.pdf", "mime_type":"...", "contents":[entries]}.
// A status other than 2xx throws DropboxException.
package com.dropbox.client2;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DropboxAPI<S extends AndroidAuthSession> {

    public static final String BASE_URL_PROPERTY = "dropbox.api.url";

    private final S session;

    public DropboxAPI(S session) {
        this.session = session;
    }

    public S getSession() {
        return session;
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        String query = "list=" + list + "&file_limit=" + fileLimit + param("hash", hash) + param("rev", rev);
        return new Entry(jsonObject(request("GET", "1/metadata/auto" + encodePath(path), query, null, 0, null)));
    }

    public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
            throws DropboxException {
        HttpURLConnection connection = open("GET", "1/files/auto" + encodePath(path), rev == null ? "" : param("rev", rev).substring(1));
        try {
            String metadata = connection.getHeaderField("x-dropbox-metadata");
            InputStream in = connection.getInputStream();
            try {
                copy(in, os, connection.getContentLength(), listener);
            } finally {
                in.close();
            }
            os.flush();
            return new DropboxFileInfo(metadata == null ? null : new Entry(jsonObject(metadata)));
        } catch (IOException e) {
            throw new DropboxException(e);
        } finally {
            connection.disconnect();
        }
    }

    public Entry putFile(String path, InputStream is, long length, String parentRev, ProgressListener listener)
            throws DropboxException {
        String query = "overwrite=false" + param("parent_rev", parentRev);
        return new Entry(jsonObject(request("PUT", "1/files_put/auto" + encodePath(path), query, is, length, listener)));
    }

    public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
            throws DropboxException {
        return new Entry(jsonObject(request("PUT", "1/files_put/auto" + encodePath(path), "overwrite=true", is, length,
                listener)));
    }

    public void delete(String path) throws DropboxException {
        request("POST", "1/fileops/delete", "root=auto" + param("path", path), null, 0, null);
    }

    public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
        String params = param("query", query).substring(1) + "&file_limit=" + fileLimit + "&include_deleted=" + includeDeleted;
        String body = request("GET", "1/search/auto" + encodePath(path), params, null, 0, null);
        try {
            JSONArray array = new JSONArray(body);
            List<Entry> entries = new ArrayList<Entry>();
            for (int i = 0; i < array.length(); i++) {
                entries.add(new Entry(array.getJSONObject(i)));
            }
            return entries;
        } catch (JSONException e) {
            throw new DropboxException(e);
        }
    }

    /** Sends the request (with the body from is, if any) and returns the response text. */
    private String request(String method, String path, String query, InputStream is, long length,
            ProgressListener listener) throws DropboxException {
        HttpURLConnection connection = open(method, path, query, is, length, listener);
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, -1, null);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DropboxException(e);
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String method, String path, String query) throws DropboxException {
        return open(method, path, query, null, 0, null);
    }

    private HttpURLConnection open(String method, String path, String query, InputStream is, long length,
            ProgressListener listener) throws DropboxException {
        // Every request goes to the server named by the dropbox.api.url system property and fails
        // with DropboxException when that property is unset or empty, unlike the SDK, which sends
        // requests to Dropbox's own API and content servers.
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.length() == 0) {
            throw new DropboxException("No Dropbox server configured (system property " + BASE_URL_PROPERTY + ")");
        }
        // Only an OAuth 2 bearer token is sent, so a session linked only by an OAuth 1
        // AccessTokenPair fails here, whereas the SDK signs such requests with OAuth 1.
        String token = session.getOAuth2AccessToken();
        if (token == null) {
            throw new DropboxException("Session is not linked with an OAuth 2 token");
        }
        try {
            URL url = new URL(base + (base.endsWith("/") ? "" : "/") + path + (query.length() == 0 ? "" : "?" + query));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (is != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(length);
                OutputStream out = connection.getOutputStream();
                try {
                    copy(is, out, length, listener);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // A status other than 2xx gives a plain DropboxException whose message has only the
            // status, method and path, where the SDK throws its DropboxServerException subclass
            // carrying the server's error details.
            if (status / 100 != 2) {
                connection.disconnect();
                throw new DropboxException("HTTP " + status + " from " + method + " " + path);
            }
            return connection;
        } catch (IOException e) {
            throw new DropboxException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onProgress(done, total);
            }
        }
    }

    private static JSONObject jsonObject(String text) throws DropboxException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new DropboxException(e);
        }
    }

    private static String param(String name, String value) {
        return value == null ? "" : "&" + name + "=" + encode(value);
    }

    private static String encodePath(String path) {
        StringBuilder encoded = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                encoded.append('/').append(encode(segment));
            }
        }
        return encoded.length() == 0 ? "/" : encoded.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reports the bytes moved so far during a transfer. */
    public abstract static class ProgressListener {
        public abstract void onProgress(long bytes, long total);
    }

    /** A file or folder. contents is set for a folder listed with its children, else null. */
    public static class Entry {
        /**
         * Only five fields are read from the entry JSON, while the SDK's Entry also carries fields
         * such as rev, hash and modified time; the other keys a server sends are ignored here.
         */
        public long bytes;
        public boolean isDir;
        public String path;
        public String mimeType;
        public List<Entry> contents;

        public Entry(JSONObject json) throws DropboxException {
            try {
                bytes = json.optLong("bytes");
                isDir = json.optBoolean("is_dir");
                path = json.optString("path", null);
                mimeType = json.optString("mime_type", null);
                JSONArray children = json.optJSONArray("contents");
                if (children != null) {
                    contents = new ArrayList<Entry>();
                    for (int i = 0; i < children.length(); i++) {
                        contents.add(new Entry(children.getJSONObject(i)));
                    }
                }
            } catch (JSONException e) {
                throw new DropboxException(e);
            }
        }
    }

    /** What a download returns: the downloaded entry's metadata. */
    public static class DropboxFileInfo {
        private final Entry metadata;

        DropboxFileInfo(Entry metadata) {
            this.metadata = metadata;
        }

        public Entry getMetadata() {
            return metadata;
        }
    }
}
