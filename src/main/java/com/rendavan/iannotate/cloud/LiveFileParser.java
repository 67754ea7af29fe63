/*
 * Turns the JSON text for one drive item into a OneDriveFile, copying each key it recognizes into
 * the matching setter and leaving absent keys untouched, with a second helper that pulls only the
 * "id". Both methods build a JSONObject from the raw text and catch JSONException, so malformed
 * input does not reach the caller. On a failure the file variant returns whatever fields were
 * filled before it, and the id variant returns null.
 */
package com.rendavan.iannotate.cloud;

import com.rendavan.iannotate.model.OneDriveFile;
import com.rendavan.iannotate.util.DebugLog;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFileParser {

    public static final String TAG = LiveFileParser.class.getSimpleName();

    /**
     * Permission scope names kept as a fixed list; Arrays.asList gives a fixed-size list, so
     * adding or removing entries at run time throws.
     */
    public final static Iterable SCOPES = Arrays.asList("wl.signin", "wl.basic", "wl.offline_access", "wl.photos", "wl.skydrive_update");

    public static OneDriveFile parseFile(String content) {
        OneDriveFile file = new OneDriveFile();

        try {

            JSONObject json = new JSONObject(content);

            if (json.has("id")) {
                file.setId(json.getString("id"));
            }

            if (json.has("from")) {
                // The owner's id is wrapped as "folder.<id>", so an owner id of "abc" yields the
                // root id "folder.abc".
                file.setRootId(String.format("folder.%s", json.getJSONObject("from").getString("id")));
            }
            if (json.has("name")) {
                file.setName(json.getString("name"));
            }
            if (json.has("upload_location")) {
                file.setUploadLocation(json.getString("upload_location"));
            }
            if (json.has("updated_time")) {
                file.setUpdatedTime(json.getString("updated_time"));
            }
            if (json.has("type")) {
                file.setType(json.getString("type"));
                // Only these four type values set the folder flag; any other type string leaves it
                // as the new object had it.
                if (file.getType().equals("folder") || file.getType().equals("album")) {
                    file.setFolder(true);
                } else if (file.getType().equals("file") || file.getType().equals("photo")) {
                    file.setFolder(false);
                }
            }

            // getLong needs a value readable as a number; otherwise it throws, which ends parsing
            // and keeps only the fields set above.
            if (json.has("size")) {
                file.setSize(json.getLong("size"));
            }
            if (json.has("parent_id")) {
                file.setParentId(json.getString("parent_id"));
            }
            if (json.has("link")) {
                file.setLink(json.getString("link"));
            }
            if (json.has("is_embeddable")) {
                file.setEmbeddable(json.getBoolean("is_embeddable"));
            }
            if (json.has("description")) {
                file.setDescription(json.getString("description"));
            }
            if (json.has("created_time")) {
                file.setCreatedTime(json.getString("created_time"));
            }
            if (json.has("count")) {
                file.setCount(json.getString("count"));
            }
            if (json.has("comments_enabled")) {
                file.setCommentsEnabled(json.getBoolean("comments_enabled"));
            }
            if (json.has("comments_count")) {
                file.setCommentsCount(json.getString("comments_count"));
            }
            if (json.has("client_updated_time")) {
                file.setClientUpdatedTime(json.getString("client_updated_time"));
            }
        } catch (JSONException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.f();
        }

        return file;
    }

    /**
     * Returns the "id" value, or null when the key is absent or the text is not a JSON object.
     */
    public static String parseFileId(String content) {
        String fileId = null;
        try {
            JSONObject json = new JSONObject(content);

            if (json.has("id")) {
                fileId = json.getString("id");
            }
        } catch (JSONException e) {
            new StringBuilder("Exception [").append(e).append("]");
            DebugLog.f();
        }
        return fileId;
    }

}
