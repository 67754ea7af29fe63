// Stand-in support, not a server of its own: the common part of the local replacements for the
// app's outside servers (SyncServer, AccountServer, CloudServer). Each is a JDK HttpServer on
// 127.0.0.1 started in-process; requests are handled one at a time under the server's lock, so the
// getters that tests use see a settled state. stop() keeps the state and start() binds the same
// port again, so the app's stored server address stays valid.
package com.rendavan.iannotate.host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LocalServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    /** One request: what was sent, and the reply to send. */
    protected static final class Call {
        public final String method, path;
        public final Map<String, String> query = new HashMap<>();
        public final byte[] body;
        final HttpExchange exchange;
        int status = 200;
        byte[] reply = new byte[0];
        String type = "application/json";

        Call(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            // The raw form, since a path such as "//api/v1/..." would otherwise read as a host name.
            String uri = ex.getRequestURI().toString();
            int q = uri.indexOf('?');
            path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/{2,}", "/");
            if (q >= 0)
                query.putAll(form(uri.substring(q + 1)));
            body = ex.getRequestBody().readAllBytes();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object (an empty map when there is none). */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            Map<String, Object> m = body.length == 0 ? null : GSON.fromJson(text(), Map.class);
            return m == null ? new LinkedHashMap<>() : m;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public void send(int status, Object json) {
            this.status = status;
            reply = (json instanceof String ? (String) json : GSON.toJson(json)).getBytes(StandardCharsets.UTF_8);
        }

        public void sendBytes(int status, byte[] bytes, String type) {
            this.status = status;
            reply = bytes;
            this.type = type;
        }
    }

    /** The parts of a multipart/form-data body: {headers, bytes} each. */
    static List<Object[]> multipart(Call c) {
        List<Object[]> parts = new ArrayList<>();
        String type = c.header("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!m.find())
            return parts;
        byte[] b = c.body, start = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1),
                next = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, start, 0);
        while (i >= 0 && i + start.length + 2 <= b.length && b[i + start.length] != '-') {
            int h = i + start.length + 2, e = indexOf(b, "\r\n\r\n".getBytes(), h), end = e < 0 ? -1 : indexOf(b, next, e + 4);
            if (end < 0)
                break;
            parts.add(new Object[] {new String(b, h, e - h, StandardCharsets.UTF_8), Arrays.copyOfRange(b, e + 4, end)});
            i = end + 2;
        }
        return parts;
    }

    /** A value from a part's headers, such as name="..." or filename="...". */
    static String partValue(Object[] part, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher((String) part[0]);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++)
                if (b[i + j] != p[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (pair.length() > 0)
                m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A map from alternating keys and values. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    protected abstract void handle(Call c) throws Exception;

    /** Starts on the port used before, or on a free one the first time. */
    public synchronized void start() throws IOException {
        start(port);
    }

    public synchronized void start(int port) throws IOException {
        if (server != null)
            return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            try {
                Call c = new Call(ex);
                synchronized (this) {
                    try {
                        handle(c);
                    } catch (Exception e) {
                        c.send(500, map("success", false, "error", String.valueOf(e), "message", String.valueOf(e)));
                    }
                }
                ex.getResponseHeaders().set("Content-Type", c.type);
                ex.sendResponseHeaders(c.status, c.reply.length == 0 ? -1 : c.reply.length);
                ex.getResponseBody().write(c.reply);
            } finally {
                ex.close();
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    public int port() {
        return port;
    }

    /** The base address, with no trailing slash: http://127.0.0.1:port */
    public String url() {
        return "http://127.0.0.1:" + port;
    }
}
