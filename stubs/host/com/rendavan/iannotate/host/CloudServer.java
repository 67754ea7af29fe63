// Stand-in for the cloud drives the app calls over HTTP: Box (cloud/BoxWebService, BoxTokenTask,
// ExportUploadTask), Google Drive v2 (cloud/DriveApi, DriveClient, GDUtils, IAGDWrapper, and the
// Google token-info request of the sign-in), OneDrive (Graph in cloud/OneDriveApi and
// OneDriveClient, the Live API in cloud/WebServiceClient and service/CloudFileUploadService), and
// Dropbox through the SDK stand-in in stubs/java/com/dropbox/client2. Written from those callers:
// one small in-memory file store per (service, account), with only the requests they send (list a
// folder, search, file info, download, upload, token refresh and code exchange). The OAuth pages
// are not rebuilt: token(...) and code(...) hand out what the sign-in page would have given.
// Services are named as the app's remotes name them: box, gdrive, skydrive, dropbox.
package com.rendavan.iannotate.host;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer extends LocalServer {
    static final class Node {
        String id, name, mime;
        Node parent;
        boolean folder;
        byte[] bytes = new byte[0];
        long created = System.currentTimeMillis(), modified = created;
        int version = 1;
        final List<Node> children = new ArrayList<>();
    }

    static final class Drive {
        String service, email, owner;
        Node root = new Node();
        final Map<String, Node> byId = new HashMap<>();

        Node node(String id) {
            return id == null || id.equals(root.id) || id.equals("root") || id.equals("folder." + owner) ? root : byId.get(id);
        }

        /** The node at a slash-separated path, or null. */
        Node at(String path) {
            Node n = root;
            for (String name : path.split("/"))
                if (!name.isEmpty() && n != null)
                    n = child(n, name);
            return n;
        }
    }

    private final Map<String, Drive> drives = new HashMap<>(), refresh = new HashMap<>(), access = new HashMap<>(), codes = new HashMap<>();
    private int ids = 100;
    private final List<String> requests = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void handle(Call c) throws Exception {
        String p = c.path, auth = c.header("Authorization");
        requests.add(c.method + " " + p);
        if (p.endsWith("/token") || p.endsWith("/oauth20_token.srf")) {
            Map<String, String> f = form(c.text());
            Drive d = "authorization_code".equals(f.get("grant_type")) ? codes.remove(f.get("code")) : refresh.get(f.get("refresh_token"));
            if (d == null)
                c.send(400, map("error", "invalid_grant"));
            else {
                String r = f.containsKey("code") ? newToken(refresh, d) : f.get("refresh_token");
                // Unlike the real services, whose access tokens lapse after the hour that
                // expires_in reports, tokens handed out here stay valid until expireAccessTokens
                // clears them.
                c.send(200, map("access_token", newToken(access, d), "refresh_token", r, "token_type", "Bearer", "expires_in", 3600));
            }
            return;
        }
        Drive d = access.get(auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : c.query.get("access_token"));
        String service = p.startsWith("/1/") ? "dropbox" : p.contains("/2.0/") ? "box" : p.contains("/drive/v2/") || p.contains("/tokeninfo") ? "gdrive" : "skydrive";
        if (d == null || !d.service.equals(service)) {
            c.send(p.endsWith("/tokeninfo") ? 400 : 401, map("error", "invalid_token"));
            return;
        }
        List<String> seg = new ArrayList<>();
        for (String s : p.substring(1).split("/"))
            seg.add(decode(s));
        String last = seg.get(seg.size() - 1);
        if (p.endsWith("/tokeninfo"))
            c.send(200, map("issued_to", "app", "audience", "app", "user_id", d.owner, "scope", "email drive", "email", d.email, "verified_email", true));
        else if (service.equals("box")) {
            Node n = d.node(seg.get(seg.size() - (last.equals("content") || last.equals("items") ? 2 : 1)));
            if (c.method.equals("POST")) {
                List<Object[]> parts = multipart(c);
                byte[] bytes = (byte[]) parts.get(parts.size() - 1)[1];
                if (p.endsWith("/files/content")) {
                    Map<String, Object> meta = GSON.fromJson(new String((byte[]) parts.get(0)[1], "UTF-8"), Map.class);
                    Node parent = d.node((String) ((Map<String, Object>) meta.getOrDefault("parent", Map.of())).get("id"));
                    String name = (String) meta.get("name");
                    n = parent == null || child(parent, name) != null ? null : write(d, parent, name, bytes, null);
                } else if (n != null)
                    n = write(d, n, null, bytes, null);
                c.send(n == null ? 409 : 201, n == null ? map("type", "error", "status", 409, "code", "item_name_in_use") : map("total_count", 1, "entries", List.of(box(n))));
            } else if (last.equals("search")) {
                List<Object> found = new ArrayList<>();
                for (Node f : all(d.root, new ArrayList<>()))
                    if (!f.folder && f.name.toLowerCase().contains(c.query.get("query").toLowerCase())
                            && List.of(c.query.getOrDefault("file_extensions", ext(f)).split(",")).contains(ext(f)))
                        found.add(box(f));
                c.send(200, map("total_count", found.size(), "entries", found));
            } else if (n == null)
                c.send(404, map("type", "error", "status", 404, "code", "not_found"));
            else if (last.equals("items")) {
                List<Object> items = new ArrayList<>();
                int from = Integer.parseInt(c.query.getOrDefault("offset", "0")), limit = Integer.parseInt(c.query.getOrDefault("limit", "100"));
                for (Node f : n.children.subList(Math.min(from, n.children.size()), Math.min(from + limit, n.children.size())))
                    items.add(box(f));
                c.send(200, map("total_count", n.children.size(), "entries", items));
            } else if (last.equals("content"))
                c.sendBytes(200, n.bytes, n.mime);
            else
                c.send(200, box(n));
        } else if (service.equals("gdrive")) {
            Node n = d.node(last);
            if (!c.method.equals("GET")) {
                List<Object[]> parts = multipart(c);
                Map<String, Object> meta = GSON.fromJson(new String((byte[]) parts.get(0)[1], "UTF-8"), Map.class);
                List<Map<String, Object>> parents = (List<Map<String, Object>>) meta.get("parents");
                n = c.method.equals("POST") ? d.node(parents == null ? null : (String) parents.get(0).get("id")) : n;
                if (n == null) {
                    c.send(404, map("error", map("code", 404, "message", "File not found")));
                    return;
                }
                n = write(d, n, c.method.equals("POST") ? (String) meta.get("title") : null, (byte[]) parts.get(parts.size() - 1)[1], (String) meta.get("mimeType"));
                n.name = (String) meta.getOrDefault("title", n.name);
                c.send(200, gdrive(n));
            } else if (last.equals("files")) {
                String q = c.query.getOrDefault("q", "");
                // Only the "in parents", "title contains" and mimeType= clauses are read from q;
                // any other clause, such as trashed = false, and any not or or, is ignored, where
                // Drive evaluates the whole query.
                Matcher parent = Pattern.compile("'([^']*)' in parents").matcher(q), title = Pattern.compile("title contains '(.*?)'( and|$)").matcher(q);
                List<String> mimes = new ArrayList<>();
                for (Matcher m = Pattern.compile("mimeType='([^']*)'").matcher(q); m.find(); )
                    mimes.add(m.group(1));
                boolean inFolder = parent.find(), search = title.find();
                Node in = inFolder ? d.node(parent.group(1)) : d.root;
                List<Object> items = new ArrayList<>();
                for (Node f : in == null ? List.<Node>of() : inFolder ? in.children : all(d.root, new ArrayList<>()))
                    if ((mimes.isEmpty() || mimes.contains(f.mime)) && (!search || f.name.toLowerCase().contains(title.group(1).toLowerCase()))
                            && items.size() < Integer.parseInt(c.query.getOrDefault("maxResults", "100")))
                        items.add(gdrive(f));
                // No nextPageToken is ever sent, so items beyond maxResults cannot be reached,
                // unlike Drive, which pages its file list.
                c.send(200, map("kind", "drive#fileList", "items", items));
            } else if (n == null)
                c.send(404, map("error", map("code", 404, "message", "File not found")));
            else if ("media".equals(c.query.get("alt")))
                c.sendBytes(200, n.bytes, n.mime);
            else
                c.send(200, gdrive(n));
        } else if (p.startsWith("/v5.0/")) {
            Node n = d.node(seg.get(1));
            if (n != null && c.method.equals("POST")) {
                Object[] file = multipart(c).get(0);
                Node old = child(n, partValue(file, "filename"));
                n = write(d, old != null ? old : n, old != null ? null : partValue(file, "filename"), (byte[]) file[1], null);
                c.send(201, map("id", n.id, "name", n.name, "source", url() + "/v1.0/me/drive/items/" + n.id + "/content"));
            } else if (n != null)
                c.send(200, live(d, n));
            else
                c.send(404, map("error", map("code", "resource_not_found")));
        } else if (service.equals("skydrive")) {
            int i = seg.indexOf("items");
            Node n = d.node(i < 0 ? "root" : seg.get(i + 1));
            String token = auth != null ? auth.substring(7) : c.query.get("access_token");
            if (n == null)
                c.send(404, map("error", map("code", "itemNotFound")));
            else if (c.method.equals("PUT")) {
                // Graph's PUT to a name that already exists in the folder replaces that file's
                // content by default; this stub instead stores a new file under a numbered name
                // from unique.
                String name = unique(n, seg.get(seg.size() - 2));
                c.send(201, graph(write(d, n, name, c.body, null), token));
            } else if (last.equals("children")) {
                List<Object> items = new ArrayList<>();
                for (Node f : n.children)
                    if (items.size() < Integer.parseInt(c.query.getOrDefault("top", "200")))
                        items.add(graph(f, token));
                // Graph pages long listings with @odata.nextLink; here nothing past top is ever
                // returned and no link is sent.
                c.send(200, map("value", items));
            } else if (last.equals("content"))
                c.sendBytes(200, n.bytes, n.mime);
            else
                c.send(200, graph(n, token));
        } else {
            String op = seg.get(1), path = p.startsWith("/1/fileops/") ? c.query.get("path") : "/" + String.join("/", seg.subList(Math.min(3, seg.size()), seg.size()));
            Node n = d.at(path);
            if (op.equals("files_put")) {
                int cut = path.lastIndexOf('/');
                Node parent = d.root;
                for (String s : path.substring(0, cut).split("/"))
                    if (!s.isEmpty())
                        parent = child(parent, s) != null ? child(parent, s) : write(d, parent, s, null, null);
                String name = path.substring(cut + 1);
                // Dropbox's files_put overwrites by default when overwrite is absent; here an
                // existing file is replaced only for overwrite=true or a matching parent_rev, and
                // otherwise a numbered copy is made beside it.
                boolean replace = n != null && ("true".equals(c.query.get("overwrite")) || Integer.toHexString(n.version).equals(c.query.get("parent_rev")));
                n = replace ? write(d, n, null, c.body, null) : write(d, parent, unique(parent, name), c.body, null);
                c.send(200, dropbox(n, false));
            } else if (op.equals("search")) {
                List<Object> found = new ArrayList<>();
                for (Node f : n == null ? List.<Node>of() : all(n, new ArrayList<>()))
                    if (f.name.toLowerCase().contains(c.query.get("query").toLowerCase()))
                        found.add(dropbox(f, false));
                c.send(200, found);
            } else if (n == null)
                c.send(404, map("error", "Path '" + path + "' not found"));
            else if (op.equals("fileops")) {
                n.parent.children.remove(n);
                for (Node f : all(n, new ArrayList<>(List.of(n))))
                    d.byId.remove(f.id);
                Map<String, Object> e = dropbox(n, false);
                e.put("is_deleted", true);
                c.send(200, e);
            } else if (op.equals("files")) {
                c.exchange.getResponseHeaders().set("x-dropbox-metadata", GSON.toJson(dropbox(n, false)));
                c.sendBytes(200, n.bytes, n.mime);
            } else
                c.send(200, dropbox(n, "true".equals(c.query.get("list"))));
        }
    }

    private static Node child(Node folder, String name) {
        for (Node n : folder.children)
            if (n.name.equals(name))
                return n;
        return null;
    }

    private static List<Node> all(Node from, List<Node> into) {
        for (Node n : from.children) {
            into.add(n);
            all(n, into);
        }
        return into;
    }

    /** name, or "name (1).ext", "name (2).ext", ... when the folder already holds it. */
    private static String unique(Node folder, String name) {
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        String next = name;
        for (int i = 1; child(folder, next) != null; i++)
            next = name.substring(0, dot) + " (" + i + ")" + name.substring(dot);
        return next;
    }

    /** With a name: a new file (or folder, for null bytes) in folder n. Without: new content for file n. */
    private Node write(Drive d, Node n, String name, byte[] bytes, String mime) {
        if (name != null) {
            Node f = new Node();
            f.id = String.valueOf(++ids);
            f.name = name;
            f.parent = n;
            f.folder = bytes == null;
            n.children.add(f);
            d.byId.put(f.id, f);
            n = f;
        } else
            n.version++;
        n.bytes = bytes == null ? new byte[0] : bytes;
        n.modified = System.currentTimeMillis();
        String guess = URLConnection.guessContentTypeFromName(n.name);
        n.mime = n.folder ? (d.service.equals("gdrive") ? "application/vnd.google-apps.folder" : null)
                : mime != null ? mime : guess != null ? guess : "application/octet-stream";
        return n;
    }

    private static String ext(Node n) {
        return n.name.substring(n.name.lastIndexOf('.') + 1).toLowerCase();
    }

    private static String path(Node n) {
        return n.parent == null ? "" : path(n.parent) + "/" + n.name;
    }

    private static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    private static Map<String, Object> box(Node n) {
        List<Object> up = new ArrayList<>();
        for (Node a = n.parent; a != null; a = a.parent)
            up.add(0, map("type", "folder", "id", a.id, "name", a.name));
        return map("type", n.folder ? "folder" : "file", "id", n.id, "name", n.name, "size", n.bytes.length, "etag", String.valueOf(n.version),
                "item_status", "active", "modified_at", iso(n.modified), "parent", n.parent == null ? null : up.get(up.size() - 1),
                "path_collection", map("total_count", up.size(), "entries", up));
    }

    private Map<String, Object> gdrive(Node n) {
        return map("kind", "drive#file", "id", n.id, "title", n.name, "mimeType", n.mime, "fileSize", n.folder ? null : String.valueOf(n.bytes.length),
                "fileExtension", n.folder ? null : ext(n), "downloadUrl", n.folder ? null : url() + "/drive/v2/files/" + n.id + "?alt=media",
                "createdDate", iso(n.created), "modifiedDate", iso(n.modified), "editable", true,
                "labels", map("starred", false, "hidden", false, "restricted", false, "trashed", false),
                "parents", n.parent == null ? List.of() : List.of(map("id", n.parent.id, "isRoot", n.parent.parent == null)));
    }

    private Map<String, Object> graph(Node n, String token) {
        return map("id", n.id, "name", n.name, "size", n.bytes.length, "createdDateTime", iso(n.created), "lastModifiedDateTime", iso(n.modified),
                "folder", n.folder ? map("childCount", n.children.size()) : null, "file", n.folder ? null : map("mimeType", n.mime),
                "@microsoft.graph.downloadUrl", n.folder ? null : url() + "/v1.0/me/drive/items/" + n.id + "/content?access_token=" + token,
                "parentReference", n.parent == null ? null : map("id", n.parent.id, "path", "/drive/root:" + path(n.parent)));
    }

    private Map<String, Object> live(Drive d, Node n) {
        String id = n.parent == null ? "folder." + d.owner : n.id;
        return map("id", id, "name", n.name, "type", n.folder ? "folder" : "file", "size", n.bytes.length,
                "parent_id", n.parent == null ? null : n.parent.parent == null ? "folder." + d.owner : n.parent.id, "from", map("id", d.owner, "name", d.email),
                "upload_location", url() + "/v5.0/" + id + "/files/", "created_time", iso(n.created), "updated_time", iso(n.modified));
    }

    private static Map<String, Object> dropbox(Node n, boolean list) {
        Map<String, Object> e = map("bytes", n.bytes.length, "is_dir", n.folder, "path", n.parent == null ? "/" : path(n), "mime_type", n.mime,
                "rev", Integer.toHexString(n.version), "modified", iso(n.modified));
        if (list && n.folder) {
            List<Object> contents = new ArrayList<>();
            for (Node f : n.children)
                contents.add(dropbox(f, false));
            e.put("contents", contents);
        }
        return e;
    }

    private static String newToken(Map<String, Drive> into, Drive d) {
        String t = UUID.randomUUID().toString().replace("-", "");
        into.put(t, d);
        return t;
    }

    private Drive drive(String service, String email) {
        return drives.computeIfAbsent(service + " " + email.toLowerCase(), k -> {
            Drive d = new Drive();
            d.service = service;
            d.email = email.toLowerCase();
            d.owner = String.valueOf(++ids);
            d.root.id = service.equals("box") ? "0" : "root";
            d.root.name = service.equals("box") ? "All Files" : service.equals("gdrive") ? "My Drive" : "";
            d.root.folder = true;
            d.root.mime = service.equals("gdrive") ? "application/vnd.google-apps.folder" : null;
            return d;
        });
    }

    // For tests: what the OAuth sign-in pages would hand out, and the files on each drive.

    /** A refresh token for the account's drive (for dropbox: the access token the app stores). */
    public synchronized String token(String service, String email) {
        return newToken(service.equals("dropbox") ? access : refresh, drive(service, email));
    }

    public synchronized String accessToken(String service, String email) {
        return newToken(access, drive(service, email));
    }

    /** An authorization code, as the sign-in page's redirect carries it. */
    public synchronized String code(String service, String email) {
        return newToken(codes, drive(service, email));
    }

    /** Makes every access token given out so far invalid; clients must refresh. */
    public synchronized void expireAccessTokens() {
        access.clear();
    }

    /** The account a Google access token belongs to, or null. */
    public synchronized String googleEmail(String accessToken) {
        Drive d = accessToken == null ? null : access.get(accessToken);
        return d != null && d.service.equals("gdrive") ? d.email : null;
    }

    /** Writes a file at a path such as "Docs/a.pdf", making the folders; returns the file's id. */
    public synchronized String put(String service, String email, String path, byte[] bytes) {
        Drive d = drive(service, email);
        Node n = d.root;
        String[] names = path.replaceAll("^/+", "").split("/");
        for (int i = 0; i < names.length; i++) {
            Node c = child(n, names[i]);
            n = c != null && i < names.length - 1 ? c : c != null ? write(d, c, null, bytes, null) : write(d, n, names[i], i < names.length - 1 ? null : bytes, null);
        }
        return n.id;
    }

    /** The requests received so far, as "METHOD /path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** A file's bytes, or null. */
    public synchronized byte[] read(String service, String email, String path) {
        Node n = drive(service, email).at(path);
        return n == null || n.folder ? null : n.bytes;
    }

    /** The names in a folder ("" for the top), or null. */
    public synchronized List<String> list(String service, String email, String folder) {
        Node n = drive(service, email).at(folder);
        List<String> names = new ArrayList<>();
        for (Node c : n == null ? List.<Node>of() : n.children)
            names.add(c.name);
        return n == null ? null : names;
    }
}
