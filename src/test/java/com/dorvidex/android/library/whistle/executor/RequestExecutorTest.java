/*
 * Each test builds a RequestExecutor from a BaseRequest, the VCodec and a fake Transport made by
 * sending(), runs execute(null) and unwraps the resulting FailureResponse with failure() to check
 * which step is named, which throwable or reply is kept and which status code is carried. The fake
 * transport never reads its Context, which is why execute can be given null here.
 */
package com.dorvidex.android.library.whistle.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import com.dorvidex.android.library.whistle.codec.EncodingResult;
import com.dorvidex.android.library.whistle.codec.JSONCodec;
import com.dorvidex.android.library.whistle.codec.StringPayload;
import com.dorvidex.android.library.whistle.exception.NoNetworkException;
import com.dorvidex.android.library.whistle.model.BaseRequest;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.ErrorDetail;
import com.dorvidex.android.library.whistle.model.ErrorDetail.ErrorNote;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.Transport;
import com.dorvidex.android.library.whistle.transport.TransportResult;
import java.util.concurrent.Callable;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each step of a request that fails (encode, send, decode) comes back as a failure naming that step. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestExecutorTest {

    /** Sends "{}" (a request named "bad" can't be encoded) and needs "v" in the reply. */
    static final class VCodec extends JSONCodec {
        /**
         * Throws before any payload exists, so with the name "bad" the executor fails at encoding
         * and never calls the transport; the test then expects the message "no body" to survive as
         * the failure's throwable.
         */
        public EncodingResult doEncoding() {
            if (getRequest().getName().equals("bad")) throw new IllegalStateException("no body");
            return new StringPayload("{}");
        }
        /**
         * getString throws a JSONException when "v" is missing, and that is what has to surface as
         * a decoding failure; the value itself is thrown away.
         */
        public Response doParsing(JSONObject json) throws Exception {
            json.getString("v");
            return new BaseResponse(getRequest());
        }
    }

    /**
     * The Callable decides, on each send, whether the transport returns a result or throws.
     * downloadImage is never reached by these tests.
     */
    static Transport sending(Callable<TransportResult> send) {
        return new Transport() {
            public TransportResult send(EncodingResult data, Context c) throws Exception { return send.call(); }
            public TransportResult downloadImage(Context c) { return null; }
        };
    }

    /**
     * The cast is unchecked, so a success returned where a failure was expected ends the test with
     * a ClassCastException.
     */
    static ErrorDetail failure(Response r) {
        return ((FailureResponse) r).getErrorDetail();
    }

    @Test
    public void anEncodingOrSendingFailureIsNamedAndKeepsItsCause() {
        StringTransportResult ok = new StringTransportResult(200, "OK", "{\"v\":1}");
        // The transport would return a valid reply here, so encoding is the only step that can
        // fail.
        ErrorDetail encoding = failure(new RequestExecutor(new BaseRequest("bad"), new VCodec(), sending(() -> ok)).execute(null));
        assertEquals(ErrorNote.ENCODING_ERROR, encoding.getErrorNote());
        assertEquals("no body", encoding.getThrowable().getMessage());

        NoNetworkException down = new NoNetworkException("No network connection"); // the screens' "no network" toast needs it
        // The executor is kept in a variable so its busy flag can be read after the failed send.
        RequestExecutor executor = new RequestExecutor(new BaseRequest("who"), new VCodec(), sending(() -> { throw down; }));
        ErrorDetail sent = failure(executor.execute(null));
        assertEquals(ErrorNote.TRANSPORT_ERROR, sent.getErrorNote());
        assertSame(down, sent.getThrowable());
        // busy is false once execute has returned from a thrown transport error.
        assertFalse(executor.busy);
    }

    @Test
    public void replyThatIsNotTheExpectedJsonIsADecodingFailureKeepingTheReply() {
        // An HTML body that is not JSON, JSON without "v", and a null body must each become a
        // decoding failure that still has status 200 and keeps the very same reply object.
        for (String body : new String[] {"<html>busy</html>", "{\"w\":1}", null}) {
            StringTransportResult reply = new StringTransportResult(200, "OK", body);
            Response r = new RequestExecutor(new BaseRequest("who"), new VCodec(), sending(() -> reply)).execute(null);
            assertEquals(ErrorNote.DECODING_ERROR, failure(r).getErrorNote());
            assertEquals(200, r.getResponseCode());
            assertSame(reply, failure(r).getTransportResult());
        }
    }
}
