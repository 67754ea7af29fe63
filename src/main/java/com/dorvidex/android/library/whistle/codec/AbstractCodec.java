package com.dorvidex.android.library.whistle.codec;

import com.dorvidex.android.library.whistle.log.Logger;
import com.dorvidex.android.library.whistle.model.ErrorDetail.ErrorNote;
import com.dorvidex.android.library.whistle.model.ErrorInfo;
import com.dorvidex.android.library.whistle.model.ErrorResponse;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.model.TransportResponse;
import com.dorvidex.android.library.whistle.transport.TextTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract implementation of a whistle codec.
 * 
 */
public abstract class AbstractCodec implements Codec {

    /**
     * Set by encode and read by decode's error path, so decode must follow encode on the same
     * codec instance.
     */
    public Request request;
    public String tag;

    public AbstractCodec() {
        // The simple class name of the concrete codec is used as the log tag.
        tag = getClass().getSimpleName();
    }

    @Override
    public final Payload encode(Request request) throws JSONException {
        // Encode is final, so the request is always stored before encodeBody runs and
        // parseResponse can refer to it.
        this.request = request;
        return encodeBody();
    }

    public abstract Payload encodeBody() throws JSONException;

    @Override
    public Response decode(TransportResult result) {
        // Only text results are parsed; any other result type yields null.
        Response response = null;
        if (result instanceof TextTransportResult) {
            TextTransportResult textResult = (TextTransportResult) result;
            String responseData = textResult.text;
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                response = parseResponse(jsonObject);
            } catch (Exception e) {
                Logger.error(tag, "JSON parsing failed for the request [id = " + request.getId() + ", name = " + request.getName() + "]", e);
                ErrorResponse errorResponse = new ErrorResponse(request);
                ErrorInfo errorDetail = (ErrorInfo) errorResponse.errorDetail;
                errorDetail.cause = e;
                errorDetail.transportResult = result;
                errorDetail.errorNote = ErrorNote.DECODING_ERROR;
                errorDetail.errorMessage = "Decoding error";
                response = errorResponse;
            }
            // Status code and headers are copied onto both parsed and error responses when they
            // are transport responses.
            if (response instanceof TransportResponse) {
                TransportResponse transportResponse = (TransportResponse) response;
                transportResponse.setStatusCode(result.getStatusCode());
                transportResponse.headers = result.getHeaders();
            }
        }

        return response;
    }

    public abstract Response parseResponse(JSONObject json) throws JSONException;
}
