// Stand-in for the app's account REST server (IAnnotateUtils.getServerUrl; address from the
// system property "iannotate.server.url", with a trailing slash). Written from the client code
// (util/Constants, the parser/*Handler codecs, SignInFragment, CreateAccountFragment,
// MyPlanFragment, PurchaseService, cloud/CloudManager): it creates accounts from what it is sent
// (POST api/v1/users, or a sign-in with a well-formed new email), signs a kept account in with its password or its Google token and refuses
// anything else (401, or 409 for the other sign-in method), keeps each user's cloud connections
// (api/v1/remotes), and answers payments as unpaid: no purchase is ever verified, every account
// stays on the free plan. Replies are {"success":true,...}; errors are {"success":false,"message"}.
package com.rendavan.iannotate.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountServer extends LocalServer {
    /** When set, Google sign-ins are checked against the tokens this cloud stand-in gave out. */
    public CloudServer cloud;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> remotes = new LinkedHashMap<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();
    private int userIds, remoteIds;

    @Override
    @SuppressWarnings("unchecked")
    protected void handle(Call c) {
        String path = c.path.replaceFirst("^.*?/api/v1/", "");
        Map<String, Object> body = body(c), in = (Map<String, Object>) body.getOrDefault(path.startsWith("remotes") ? "remote" : "user", body);
        if (path.equals("user/login")) {
            Map<String, Object> u = users.get(lower(in.get("email")));
            String password = (String) in.get("password"), token = (String) in.get("access_token");
            boolean google = password == null || password.isEmpty();
            if (u == null && !google && lower(in.get("email")).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                addUser((String) in.get("name"), lower(in.get("email")), password);
            u = users.get(lower(in.get("email")));
            if (u == null || google && (token == null || cloud != null && !lower(in.get("email")).equals(cloud.googleEmail(token))))
                fail(c, 401, "Invalid email or password");
            else if (google != "google".equals(u.get("auth_provider")))
                fail(c, 409, google ? "This account signs in with a password" : "This account signs in with Google");
            else if (!google && !password.equals(u.get("password")))
                fail(c, 401, "Invalid email or password");
            else
                c.send(200, map("success", true, "user", userJson(u)));
        } else if (path.equals("users")) {
            String email = lower(in.get("email")), provider = (String) in.getOrDefault("auth_provider", "rendavan");
            String password = (String) in.get("password"), confirmation = (String) in.get("password_confirmation");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                fail(c, 422, "Email is invalid");
            else if (users.containsKey(email))
                fail(c, 409, "An account with this email already exists");
            else if ("google".equals(provider) ? cloud != null && !email.equals(cloud.googleEmail((String) in.get("access_token")))
                    : password == null || password.isEmpty() || confirmation != null && !confirmation.equals(password))
                fail(c, 422, "google".equals(provider) ? "Google token is not valid" : "Password is invalid");
            else
                c.send(201, map("success", true, "user", userJson(addUser((String) in.get("name"), email, "google".equals(provider) ? null : password))));
        } else if (path.equals("user/password_reset")) {
            if (users.containsKey(lower(in.get("email"))))
                c.send(200, map("success", true));
            else
                fail(c, 404, "No account with this email");
        } else {
            Map<String, Object> u = signedIn(c.header("Authorization"));
            if (u == null) {
                fail(c, 401, "Not signed in");
                return;
            }
            List<Map<String, Object>> list = remotes.get(u.get("email"));
            Map<String, Object> remote = null;
            for (Map<String, Object> r : list)
                if (path.equals("remotes/" + r.get("id")))
                    remote = r;
            if (path.equals("user/identity"))
                c.send(200, map("success", true, "user", userJson(u)));
            else if (path.equals("remotes") && c.method.equals("GET"))
                c.send(200, map("success", true, "remotes", list));
            else if (path.equals("remotes") && c.method.equals("POST")) {
                remote = map("id", String.valueOf(++remoteIds), "user_id", String.valueOf(u.get("id")), "created_at", stamp(), "default_cloud", false);
                remote.putAll(in);
                remote.put("updated_at", stamp());
                list.add(remote);
                c.send(201, map("success", true, "remote", remote));
            } else if (remote != null && c.method.equals("PUT")) {
                remote.putAll(in);
                remote.put("updated_at", stamp());
                c.send(200, map("success", true, "remote", remote));
            } else if (remote != null && c.method.equals("DELETE")) {
                list.remove(remote);
                c.send(200, map("success", true));
            } else if (path.equals("payments.json")) {
                Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) body.getOrDefault("payment", body));
                p.put("email", u.get("email"));
                payments.add(p);
                fail(c, 402, "The purchase could not be verified");
            } else if (path.equals("payments/verify.json"))
                c.send(200, map("success", true, "payment", map("tier", u.get("tier"), "receipt", map()), "user", userJson(u)));
            else
                fail(c, 404, "Not found");
        }
    }

    /** The request body: JSON, or a form with user[field]=value pairs. */
    private static Map<String, Object> body(Call c) {
        String t = c.text().trim();
        if (t.startsWith("{"))
            return c.json();
        Map<String, Object> user = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : form(t).entrySet())
            user.put(e.getKey().replaceAll("^\\w+\\[(\\w+)\\]$", "$1"), e.getValue());
        return user;
    }

    private static void fail(Call c, int status, String message) {
        c.send(status, map("success", false, "message", message));
    }

    private static String lower(Object s) {
        return s == null ? "" : s.toString().trim().toLowerCase();
    }

    private static String stamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** The account named by an "Authorization: Token token="...", email="..."" header. */
    private Map<String, Object> signedIn(String header) {
        Matcher t = Pattern.compile("token=\"([^\"]*)\"").matcher(header == null ? "" : header),
                e = Pattern.compile("email=\"([^\"]*)\"").matcher(header == null ? "" : header);
        Map<String, Object> u = t.find() && e.find() ? users.get(lower(e.group(1))) : null;
        return u != null && t.group(1).equals(u.get("auth_token")) ? u : null;
    }

    private static Map<String, Object> userJson(Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        return m;
    }

    // For tests: accounts made as a sign-up would make them, and what reached the server.

    /** Keeps a new free account; a null password makes it a Google account. Returns its user JSON. */
    public synchronized Map<String, Object> addUser(String name, String email, String password) {
        Map<String, Object> u = map("id", ++userIds, "name", name == null ? "" : name, "email", email.toLowerCase(),
                "auth_token", UUID.randomUUID().toString(), "tier", "free", "active", false, "used_free_trial", false,
                "auth_provider", password == null ? "google" : "rendavan", "password", password);
        users.put(email.toLowerCase(), u);
        remotes.put(email.toLowerCase(), new ArrayList<>());
        return userJson(u);
    }

    /** Changes a password, as from another device; the account's old sign-in token stops working. */
    public synchronized void setPassword(String email, String password) {
        users.get(email.toLowerCase()).putAll(map("password", password, "auth_token", UUID.randomUUID().toString()));
    }

    public synchronized Map<String, Object> user(String email) {
        return users.containsKey(email.toLowerCase()) ? userJson(users.get(email.toLowerCase())) : null;
    }

    public synchronized boolean isSignedIn(String email, String token) {
        Map<String, Object> u = users.get(lower(email));
        return u != null && u.get("auth_token").equals(token);
    }

    public synchronized List<Map<String, Object>> remotes(String email) {
        return new ArrayList<>(remotes.get(email.toLowerCase()));
    }

    /** The payments that were sent (each with the account's "email"); none was accepted. */
    public synchronized List<Map<String, Object>> payments() {
        return new ArrayList<>(payments);
    }
}
