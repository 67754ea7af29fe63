/*
 * Base JSON codec: encode stores the request and hands off to the subclass's encodeBody, and
 * decode parses the text of a StringTransportResult into a JSONObject for the subclass's
 * parseResponse. Any exception during parsing becomes a BaseFailureResponse marked DECODING_ERROR.
 * decode reads the request stored by encode for its log line and failure response, so encode must
 * run first on the same instance.
 */
package com.dorvidex.android.library.whistle.codec;

import com.dorvidex.android.library.whistle.util.Logger;
import com.dorvidex.android.library.whistle.model.ErrorDetail.ErrorNote;
import com.dorvidex.android.library.whistle.model.BaseErrorDetail;
import com.dorvidex.android.library.whistle.model.BaseFailureResponse;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract implementation of a whistle codec.
 * 
 */
public abstract class AbstractCodec implements Codec {

    public Request request;
    public String tag;

    public AbstractCodec() {
        // The tag is the runtime subclass's simple name, so log lines name the concrete codec.
        tag = getClass().getSimpleName();
    }

    @Override
    public final Payload encode(Request request) throws JSONException {
        // Stored so that encodeBody and the error path of decode can both reach the request.
        this.request = request;
        return encodeBody();
    }

    public abstract Payload encodeBody() throws JSONException;

    @Override
    public Response decode(TransportResult result) {
        Response response = null;
        // Any other result type skips parsing entirely, and decode returns null.
        if (result instanceof StringTransportResult) {
            StringTransportResult textResult = (StringTransportResult) result;
            String responseData = textResult.getResponse();
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                // The catch below covers both malformed JSON and any exception thrown by
                // parseResponse.
                response = parseResponse(jsonObject);
            } catch (Exception e) {
                Logger.e(tag, "JSON parsing failed for the request [id = " + request.getId() + ", name = " + request.getName() + "]", e);
                BaseFailureResponse errorResponse = new BaseFailureResponse(request);
                BaseErrorDetail errorDetail = (BaseErrorDetail) errorResponse.getErrorDetail();
                errorDetail.setThrowable(e);
                errorDetail.setTransportResult(result);
                errorDetail.setErrorNote(ErrorNote.DECODING_ERROR);
                errorDetail.setErrorSummary("Decoding error");
                response = errorResponse;
            }
            // Status code and message are copied onto both parsed and error responses when they
            // are transport responses.
            if (response instanceof BaseResponse) {
                BaseResponse transportResponse = (BaseResponse) response;
                transportResponse.setResponseCode(result.getResponseCode());
                transportResponse.setResponseMessage(result.getResponseMessage());
            }
        }

        return response;
    }

    public abstract Response parseResponse(JSONObject json) throws JSONException;
}
