package com.dorvidex.android.library.whistle.codec;

import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.TransportResult;

import org.json.JSONException;

/**
 * Whistle codecs have to implement this interface. Helps in request encoding and response decoding. 
 * 
 */
public interface Codec {

    /**
     * Encodes the given request with appropriate scheme such as JSON.
     * 
     * @param request {@link Request} to be encoded
     * @return the encoded payload 
     * @throws JSONException thrown by JSON codecs implementation if any exception occur while JSON parsing 
     */
    public EncodingResult encode(Request request) throws Exception;

    /**
     * Decodes transport results into appropriate response objects. 
     * 
     * @param result {@link TransportResult} instance to be decoded
     * @return the response instance
     */
    public Response decode(TransportResult result);
}
