/*
 * Base for codecs that read a string transport reply as JSON and turn it into a Response. encode
 * stores the request and delegates to the subclass's doEncoding. decode parses the reply text into
 * a JSONObject and hands it to doParsing. Any exception from parsing or doParsing becomes a
 * BaseFailureResponse that carries the exception and the raw reply. The transport's response code
 * and message are then copied onto any result that is a BaseResponse.
 */
package com.dorvidex.android.library.whistle.codec;

import com.dorvidex.android.library.whistle.model.BaseErrorDetail;
import com.dorvidex.android.library.whistle.model.BaseFailureResponse;
import com.dorvidex.android.library.whistle.model.BaseResponse;
import com.dorvidex.android.library.whistle.model.ErrorDetail;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;
import com.dorvidex.android.library.whistle.util.Logger;

import org.json.JSONObject;

public abstract class JSONCodec implements Codec {

    protected String TAG = getClass().getSimpleName();

    private Request request;

    public abstract EncodingResult doEncoding() throws Exception;

    public abstract Response doParsing(JSONObject result) throws Exception;

    @Override
    public EncodingResult encode(Request request) throws Exception {
        // decode expects encode to have run first on this instance, because its error path reads
        // the id and name of this request.
        this.request = request;
        return doEncoding();
    }

    @Override
    public Response decode(final TransportResult result) {
        Response response = null;
        // Any other TransportResult type, or a null result, skips decoding and yields null.
        if (result instanceof StringTransportResult) {
            final StringTransportResult stringResult = (StringTransportResult) result;
            final String strResult = stringResult.getResponse();
            try {
                final JSONObject json = new JSONObject(strResult);
                response = doParsing(json);
            } catch (Exception e) {
                Logger.w(TAG, "JSON parsing failed for the request [id = " + request.getId() + ", name = " + request.getName() + "]", e);
                response = new BaseFailureResponse(request);
                // The cast assumes a fresh BaseFailureResponse exposes a BaseErrorDetail that can
                // be filled in here.
                BaseErrorDetail baseErrorDetail = (BaseErrorDetail) ((BaseFailureResponse) response).getErrorDetail();
                baseErrorDetail.setThrowable(e);
                baseErrorDetail.setTransportResult(stringResult);
                baseErrorDetail.setErrorNote(ErrorDetail.ErrorNote.DECODING_ERROR);
                baseErrorDetail.setErrorSummary("Decoding error");
            }

            // This runs for parsed and failure responses alike; only BaseResponse instances
            // receive the transport code and message.
            if (response instanceof BaseResponse) {
                ((BaseResponse) response).setResponseCode(result.getResponseCode());
                ((BaseResponse) response).setResponseMessage(result.getResponseMessage());
            }
        }
        return response;
    }

    public Request getRequest() {
        return request;
    }

}
