// Stand-in for the app's sync backend (the server that com.rendavan.bfserver.Connection talks to,
// AppData.BACKEND_PROD; address from the system property "iannotate.backend.url"). Written from the
// client code: "<base>/<request>?v=6&auth=<token>", POST with a JSON body (PUT raw bytes for
// "doc", GET for "cdoc"), every reply with a JSON body. It keeps, in memory, the sign-ins, the
// workspaces ("containers": metadata, objects by server id, modification revision, assets,
// permissions and activity) and the uploaded documents by SHA-1. A document that is no PDF is rendered
// (host/Renderer, a renderer stand-in) into the PDF asset the app reads, once both its upload and its object are in.
package com.rendavan.iannotate.host;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SyncServer extends LocalServer {
    /** One workspace. Object i has server id i; object 0 is the root. */
    static final class Space {
        final String cid, owner;
        final Map<String, Object> meta = new LinkedHashMap<>();
        final List<Map<String, Object>> objects = new ArrayList<>(), assets = new ArrayList<>(),
                perms = new ArrayList<>(), activity = new ArrayList<>();
        final List<Integer> changedAt = new ArrayList<>();
        int mod, rev;

        Space(String cid, String owner) {
            this.cid = cid;
            this.owner = owner;
            perms.add(map("entityType", "user", "email", owner, "p", 15));
            meta.put("created", now());
        }

        int access(String email) {
            int p = 0;
            for (Map<String, Object> e : perms)
                if (email.equals(e.get("email")) || "all".equals(e.get("entityType")))
                    p |= ((Number) e.get("p")).intValue();
            return email.equals(owner) ? 15 : p;
        }
    }

    /** When set, ao/uo/share/proxyLogin are checked against the account server's sign-ins. */
    public AccountServer accounts;
    /** Clients that send a protocol version below this are told that an update is required. */
    public int minVersion;
    private final Map<String, String> sessions = new HashMap<>();
    /** Each account's live-update channel (given at proxyLogin); changes by others are delivered there. */
    private final Map<String, String> channels = new HashMap<>();
    private final Map<String, Space> spaces = new LinkedHashMap<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Map<String, Object>> events = new ArrayList<>();
    private int docrefs, activityIds;

    @Override
    protected void handle(Call c) throws Exception {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        requests.add(name);
        if (name.equals("proxyLogin")) {
            Map<String, Object> b = c.json();
            String email = (String) b.get("email");
            if (email == null || accounts != null && !accounts.isSignedIn(email, (String) b.get("token"))) {
                c.send(401, map("error", "invalid credentials"));
                return;
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, email);
            channels.putIfAbsent(email, "user-" + (channels.size() + 1));
            c.send(200, map("auth", token, "channel", channels.get(email)));
            return;
        }
        String email = sessions.get(c.query.get("auth"));
        if (email == null)
            c.send(401, map("error", "not signed in"));
        else if (name.equals("doc")) {
            String hash = c.query.get("hash");
            if (!sha1(c.body).equals(hash))
                c.send(400, map("error", "checksum mismatch"));
            else {
                blobs.put(hash, c.body);
                c.send(200, map("uid", hash));
            }
        } else if (name.equals("cdoc")) {
            Space s = spaces.get(c.query.get("cid"));
            Map<String, Object> asset = null;
            if (s != null && s.access(email) != 0)
                for (Map<String, Object> a : s.assets)
                    if (a.get("docref").toString().equals(c.query.get("id")))
                        asset = a;
            if (asset == null)
                c.send(404, map("error", "no such document"));
            else
                c.sendBytes(200, blobs.get(asset.get("hash")), "application/octet-stream");
        } else {
            Map<String, Object> r = call(email, name, c.json());
            c.send(r.containsKey("error") ? ((Number) r.remove("status")).intValue() : 200, r);
        }
    }

    /** Runs one JSON request as the given account, as if sent by a signed-in client. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> call(String email, String name, Map<String, Object> b) {
        switch (name) {
            case "ping":
                return map("updateRequired", num(b.get("v")) < minVersion ? 1 : 0);
            case "a":
                events.add(b);
                return map();
            case "containers": {
                List<Object> list = new ArrayList<>();
                int docs = 0;
                long bytes = 0;
                for (Space s : spaces.values())
                    if (s.access(email) != 0) {
                        list.add(head(s));
                        if (s.owner.equals(email))
                            for (Map<String, Object> a : s.assets) {
                                docs++;
                                bytes += blobs.get(a.get("hash")).length;
                            }
                    }
                return map("email", email, "usage", map("docs", docs, "mb", (bytes + (1 << 20) - 1) >> 20), "containers", list);
            }
            case "createContainer": {
                String cid = "c" + (spaces.size() + 1) + "-" + UUID.randomUUID().toString().substring(0, 8);
                spaces.put(cid, new Space(cid, email));
                return map("id", cid);
            }
            case "check":
                return map("uid", blobs.containsKey(b.get("hash")) ? b.get("hash") : "");
        }
        if (!List.of("c", "cc", "assets", "ao", "uo", "addAsset", "deleteContainer", "access", "share", "unshare", "unshareAll", "activity").contains(name))
            return map("status", 404, "error", "unknown request " + name);
        Space s = spaces.get(name.equals("deleteContainer") ? b.get("id") : b.get("cid"));
        int p = s == null ? 0 : s.access(email);
        if (p == 0)
            return name.equals("deleteContainer") ? map("success", 1) : map("status", 404, "error", "no such container");
        Map<String, Object> payload = (Map<String, Object>) b.get("payload");
        switch (name) {
            case "c":
            case "cc": {
                Map<String, Object> r = head(s);
                if (name.equals("c"))
                    r.put("objects", new ArrayList<>(s.objects));
                else {
                    Map<String, Object> changed = new LinkedHashMap<>();
                    for (int i = 0; i < s.objects.size(); i++)
                        if (i >= num(b.get("object")) || s.changedAt.get(i) > num(b.get("mod")))
                            changed.put(String.valueOf(i), s.objects.get(i));
                    r.put("objects", changed);
                }
                if (!s.assets.isEmpty())
                    r.put("assets", new ArrayList<>(s.assets));
                return r;
            }
            case "assets":
                return map("assets", new ArrayList<>(s.assets));
            case "ao":
            case "uo": {
                if ((p & 6) == 0)
                    return map("status", 403, "error", "no write access");
                int id = name.equals("ao") ? s.objects.size() : num(b.get("object"));
                if (id >= s.objects.size() && name.equals("uo"))
                    return map("status", 404, "error", "no such object");
                if (name.equals("ao")) {
                    s.objects.add(payload);
                    s.changedAt.add(s.mod);
                } else {
                    s.objects.set(id, payload);
                    s.changedAt.set(id, ++s.mod);
                }
                if (id == 0) {
                    s.meta.putAll(payload);
                    s.meta.put("owner", s.owner);
                }
                s.meta.put("modified", now());
                Object type = payload.get("type");
                if ("annotation".equals(type) || "comment".equals(type))
                    log(s, email, (name.equals("ao") ? "add" : "update") + (type.equals("comment") ? "Comment" : "Annotation"), id,
                            payload.containsKey("text") ? payload.get("text") : payload.get("contents"), null);
                publish(s, email, name.equals("ao") ? "object" : "mod", List.of());
                if (name.equals("ao") && "asset".equals(type) && num(payload.get("anchor")) == 1)
                    render(s, id, payload);
                return name.equals("ao") ? map("object", id) : map("mod", s.mod);
            }
            case "addAsset": {
                if (!blobs.containsKey(payload.get("hash")))
                    return map("status", 400, "error", "document not uploaded");
                s.assets.add(map("docref", ++docrefs, "hash", payload.get("hash"), "ext", payload.get("ext")));
                int docref = docrefs;
                // the document's object may have come first: render it now
                for (int i = 0; i < s.objects.size(); i++) {
                    Map<String, Object> o = s.objects.get(i);
                    final int original = i;
                    if ("asset".equals(o.get("type")) && num(o.get("anchor")) == 1 && payload.get("hash").equals(o.get("checksum"))
                            && s.objects.stream().noneMatch(r -> Integer.valueOf(original).equals(r.get("original"))))
                        render(s, i, o);
                }
                return map("docref", docref);
            }
            case "deleteContainer":
                if (s.owner.equals(email))
                    spaces.remove(s.cid);
                else
                    s.perms.removeIf(e -> email.equals(e.get("email")));
                return map("success", 1);
            case "access":
                return map("perms", new ArrayList<>(s.perms), "rev", s.rev);
            case "share":
            case "unshare":
            case "unshareAll": {
                Collection<?> users = name.equals("share") ? ((Map<String, Object>) b.get("users")).keySet()
                        : name.equals("unshare") ? (List<Object>) b.get("users") : List.of();
                if ((p & 8) == 0 && !(name.equals("unshare") && users.size() == 1 && users.contains(email)))
                    return map("status", 403, "error", "no manage access");
                if (name.equals("unshareAll"))
                    s.perms.removeIf(e -> !s.owner.equals(e.get("email")));
                for (Object u : users) {
                    s.perms.removeIf(e -> !s.owner.equals(u) && (u.equals(e.get("email")) || u.equals("all") && "all".equals(e.get("entityType"))));
                    int bits = name.equals("share") ? num(((Map<String, Object>) b.get("users")).get(u)) : 0;
                    if (bits != 0 && !s.owner.equals(u))
                        s.perms.add(u.equals("all") ? map("entityType", "all", "p", bits) : map("entityType", "user", "email", u, "p", bits));
                }
                s.rev++;
                log(s, email, name, 0, null, name.equals("unshareAll") ? List.of("all") : new ArrayList<>(users));
                publish(s, email, "share", users);
                return map("perms", new ArrayList<>(s.perms), "rev", s.rev);
            }
            case "activity": {
                List<Map<String, Object>> recent = new ArrayList<>(s.activity.subList(Math.max(0, s.activity.size() - 50), s.activity.size()));
                java.util.Collections.reverse(recent);
                return map("last", s.activity.isEmpty() ? 0 : s.activity.get(s.activity.size() - 1).get("id"), "activity", recent);
            }
        }
        return map();
    }

    /** A document that is no PDF is rendered (host/Renderer) as the backend does: the PDF joins the workspace as an asset
     * flagged renderable, linked by "original" to the document's asset object, and everyone who can see it is told. */
    private void render(Space s, int original, Map<String, Object> payload) {
        for (Map<String, Object> a : new ArrayList<>(s.assets))
            if (a.get("hash").equals(payload.get("checksum")) && !"pdf".equals(a.get("ext")))
                try {
                    byte[] pdf = Renderer.render(blobs.get(a.get("hash")), String.valueOf(payload.get("name")));
                    String hash = sha1(pdf);
                    blobs.put(hash, pdf);
                    s.assets.add(map("docref", ++docrefs, "hash", hash, "ext", "pdf"));
                    s.objects.add(map("type", "asset", "checksum", hash, "renderable", 1, "original", original, "pageCount", 1));
                    s.changedAt.add(s.mod);
                    publish(s, "", "object", List.of());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
    }

    /** Tells the other accounts that can see the workspace (or were just named in a share) of a change. */
    private void publish(Space s, String email, String type, Collection<?> named) {
        for (Map.Entry<String, String> e : channels.entrySet())
            if (!e.getKey().equals(email) && (s.access(e.getKey()) != 0 || named.contains(e.getKey())))
                com.pubnub.api.Pubnub.deliver(e.getValue(), new org.json.JSONObject(map("type", type, "cid", s.cid, "object", s.objects.size() - 1, "mod", s.mod, "rev", s.rev)));
    }

    private void log(Space s, String email, String type, int object, Object text, List<Object> targets) {
        s.activity.add(map("id", ++activityIds, "object", object, "activityType", type, "description", text == null ? type : text,
                "stamp", (long) now(), "user", email, "aggregate", 0, "target", targets));
    }

    /** The metadata and revisions of a workspace, as listed and pulled. */
    private static Map<String, Object> head(Space s) {
        Map<String, Object> m = new LinkedHashMap<>(s.meta);
        m.putAll(map("cid", s.cid, "owner", s.owner, "perms", new ArrayList<>(s.perms), "object", s.objects.size(), "mod", s.mod, "rev", s.rev));
        return m;
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : o == null ? 0 : Integer.parseInt(o.toString());
    }

    private static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    static String sha1(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(data))
            sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // What reached the server, for tests.

    /** The cids of all workspaces, in order of creation. */
    public synchronized List<String> cids() {
        return new ArrayList<>(spaces.keySet());
    }

    /** A workspace's metadata with its revisions and permissions, as the containers list gives it. */
    public synchronized Map<String, Object> container(String cid) {
        return spaces.containsKey(cid) ? head(spaces.get(cid)) : null;
    }

    public synchronized List<Map<String, Object>> objects(String cid) {
        return new ArrayList<>(spaces.get(cid).objects);
    }

    public synchronized List<Map<String, Object>> assets(String cid) {
        return new ArrayList<>(spaces.get(cid).assets);
    }

    public synchronized List<Map<String, Object>> permissions(String cid) {
        return new ArrayList<>(spaces.get(cid).perms);
    }

    public synchronized List<Map<String, Object>> activity(String cid) {
        return new ArrayList<>(spaces.get(cid).activity);
    }

    public synchronized byte[] document(String sha1) {
        return blobs.get(sha1);
    }

    /** The names of all requests received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The analytics ("a") requests received. */
    public synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    /** The account a sign-in token belongs to, or null. */
    public synchronized String account(String token) {
        return sessions.get(token);
    }
}
