/*
 * Starts a com.sun HttpServer on loopback before each test and stops it after. Its one handler
 * records the method, path, X-Test header, Content-Type and body of each request in seen. It
 * answers a path ending in /denied with 401 and a failure JSON, and any other path with 200 and a
 * name. Two tests drive HTTPTransport through RequestExecutor and NameCodec and check both what
 * arrived and what came back. The third calls HTTPUtils.convertStreamToString directly on a long
 * multi-byte reply.
 */
package com.dorvidex.android.library.whistle.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.JSONCodec;
import com.dorvidex.android.library.whistle.codec.StringPayload;
import com.dorvidex.android.library.whistle.executor.RequestExecutor;
import com.dorvidex.android.library.whistle.model.BaseRequest;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.ErrorDetail;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A request goes out through HTTPTransport to a local HTTP server and its reply comes back through
 * a JSON codec, or, for a rejected status, as a failure that keeps the reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HTTPTransportTest {

    /**
     * Carries the name parsed from the reply, so a test can see that the codec's result became the
     * response.
     */
    static final class NameResponse extends BaseResponse {
        String name;
        NameResponse(Request request) { super(request); }
    }

    static final class NameCodec extends JSONCodec {
        @Override
        public EncodingResult doEncoding() throws Exception {
            // The body is {"ask":<request name>}; the name "who" gives {"ask":"who"}, which the
            // first test expects in seen.
            return new StringPayload(new JSONObject().put("ask", getRequest().getName()).toString());
        }

        @Override
        public Response doParsing(JSONObject result) throws Exception {
            NameResponse response = new NameResponse(getRequest());
            // getString throws when the reply has no "name".
            response.name = result.getString("name");
            return response;
        }
    }

    /**
     * Adds the single header X-Test: yes to each request, which the server copies into seen, and
     * supplies no HttpParams.
     */
    static final HTTPPropertiesProvider HEADERS = new HTTPPropertiesProvider() {
        public Header[] getHeaders(HTTPTransport transport) { return new Header[] { new BasicHeader("X-Test", "yes") }; }
        public HttpParams getHttpParams(HTTPTransport transport) { return null; }
    };

    private HttpServer server;
    private String seen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and url() reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads the request body to its end before any reply is sent.
            for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            // Joins the fields with spaces, so a single string comparison checks method, path,
            // custom header, content type and body together.
            seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
            // Chooses the status and body by path alone: /api/denied gets 401 and
            // {"success":false,...}, any other path gets 200 and {"name":"answered"}.
            boolean denied = exchange.getRequestURI().getPath().endsWith("/denied");
            byte[] reply = (denied ? "{\"success\":false,\"message\":\"bad token\"}" : "{\"name\":\"answered\"}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length sent is exactly the reply's byte count, and closing the output stream
            // ends the exchange.
            exchange.sendResponseHeaders(denied ? 401 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) stops the server at once rather than waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void replyIsDecodedByTheCodec() {
        HTTPTransport transport = new HTTPTransport(url("/api/names"), HTTPTransport.HttpMethod.POST, HEADERS);
        Response response = new RequestExecutor(new BaseRequest("who"), new NameCodec(), transport).execute(null);
        // HEADERS sets only X-Test, so the application/json Content-Type the server saw comes from
        // the transport's own handling of the codec's string payload.
        assertEquals("POST /api/names yes application/json {\"ask\":\"who\"}", seen);
        assertEquals(200, response.getResponseCode());
        // The response name comes from the request, while the name field comes from the decoded
        // reply.
        assertEquals("who", response.getName());
        assertEquals("answered", ((NameResponse) response).name);
    }

    @Test
    public void rejectedStatusComesBackAsFailureWithTheReply() {
        // The 401 body has no "name", yet the expected note is TRANSPORT_ERROR rather than
        // DECODING_ERROR, so a rejected status must be reported before the codec parses anything.
        HTTPTransport transport = new HTTPTransport(url("/api/denied"), HTTPTransport.HttpMethod.GET, HEADERS);
        Response response = new RequestExecutor(new BaseRequest("who"), new NameCodec(), transport).execute(null);
        assertTrue(response instanceof FailureResponse);
        assertEquals(401, response.getResponseCode());
        ErrorDetail detail = ((FailureResponse) response).getErrorDetail();
        assertEquals(ErrorDetail.ErrorNote.TRANSPORT_ERROR, detail.getErrorNote());
        // The reply text, including "bad token", stays reachable through the failure's
        // StringTransportResult.
        assertTrue(((StringTransportResult) detail.getTransportResult()).getResponse().contains("bad token"));
    }

    @Test
    public void longReplyTextIsReadWhole() throws Exception {
        // 2-byte characters from offset 9, so a 1024-byte read ends inside one of them.
        StringBuilder name = new StringBuilder();
        // With the 9-byte prefix {"name":" and the closing "}, 600 two-byte characters give 9 +
        // 1200 + 2 = 1211 bytes in all.
        for (int i = 0; i < 600; i++) name.append('\u00e9');
        byte[] reply = ("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
        // The expected text comes from decoding the whole array in one go, so the character split
        // across the 1024-byte boundary has to come out intact.
        assertEquals(new String(reply), HTTPUtils.convertStreamToString(new ByteArrayInputStream(reply)));
    }
}
