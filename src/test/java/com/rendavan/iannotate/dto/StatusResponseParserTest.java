/*
 * Checks that a refused reply becomes a StatusResponse with success false, whose message is the
 * JSON body's "message" field, or null when the body is not JSON.
 */
package com.rendavan.iannotate.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A refused request's reply (TaskFragment's failures) is read into the StatusResponse whose message BaseActivity.showError shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusResponseParserTest {
    /**
     * A fresh parser is used per call, with a SignInRequest and a transport result carrying the
     * given status, a fixed reason phrase and the raw body.
     */
    static StatusResponse refused(int code, String body) {
        return (StatusResponse) new StatusResponseParser().makeFailureResponse(new SignInRequest(), new StringTransportResult(code, "Refused", body));
    }

    @Test
    public void refusalCarriesTheServersMessageOrNone() {
        StatusResponse r = refused(422, "{\"success\":false,\"message\":\"Email already taken\"}");
        assertFalse(r.success);
        assertEquals("Email already taken", r.message);
        // An HTML page, an empty string and a null body each give a null message, not an
        // exception.
        for (String body : new String[] {"<html>Bad gateway</html>", "", null})
            assertNull(refused(502, body).message);
    }
}
