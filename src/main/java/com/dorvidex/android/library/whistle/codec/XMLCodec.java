/*
 * Base for codecs that decode a string transport reply by walking it with an XML pull parser and
 * handing each event of a registered type to the subclass. encode stores the request and calls
 * doEncoding. decode steps the parser from START_DOCUMENT through END_DOCUMENT, calling
 * eventOccurred for registered events, then asks getResponse for the result built up by those
 * callbacks. Any exception becomes a BaseFailureResponse that names the last start tag and how
 * many start tags had been seen. One namespace-aware pull parser factory is created lazily and
 * shared by every instance.
 */
package com.dorvidex.android.library.whistle.codec;

import com.dorvidex.android.library.whistle.model.BaseErrorDetail;
import com.dorvidex.android.library.whistle.model.BaseFailureResponse;
import com.dorvidex.android.library.whistle.model.ErrorDetail;
import com.dorvidex.android.library.whistle.model.Request;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.transport.StringTransportResult;
import com.dorvidex.android.library.whistle.transport.TransportResult;
import com.dorvidex.android.library.whistle.util.Logger;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XMLCodec implements Codec {

    /**
     * All five event types the decode loop can report, used by the no-argument constructor so the
     * subclass sees every event.
     */
    protected static final int[] DEFAULT_EVENTS = {XmlPullParser.START_DOCUMENT, XmlPullParser.START_TAG, XmlPullParser.TEXT, XmlPullParser.END_TAG, XmlPullParser.END_DOCUMENT};
    protected String TAG = getClass().getSimpleName();

    /**
     * Created on the first decode under the class lock, then reused by all instances to make a new
     * parser per decode.
     */
    private static XmlPullParserFactory factory = null;
    private int[] registeredEvents;
    private Request request;

    public XMLCodec() {
        this(DEFAULT_EVENTS);
    }

    public XMLCodec(int[] events) {
        // The array is stored as given, so later changes to it change which events are delivered.
        this.registeredEvents = events;
    }

    public int[] getRegisteredEvents() {
        return registeredEvents;
    }

    public void setRegisteredEvents(int[] registeredEvents) {
        this.registeredEvents = registeredEvents;
    }


    public abstract EncodingResult doEncoding() throws Exception;

    public abstract Response getResponse();

    /**
     * Called with the parser positioned on the event, so the subclass can read its name, text or
     * attributes before the loop advances.
     */
    public abstract void eventOccurred(int eventType, XmlPullParser parser);

    @Override
    public EncodingResult encode(Request request) throws Exception {
        this.request = request;
        return doEncoding();
    }

    @Override
    public Response decode(final TransportResult result) {
        Response response = null;
        if (result instanceof StringTransportResult) {
            final StringTransportResult stringResult = (StringTransportResult) result;
            final String strResult = stringResult.getResponse();
            int count = 0;
            String tag = null;
            try {
                synchronized (XMLCodec.class) {
                    if (factory == null) {
                        XmlPullParserFactory newFactory = XmlPullParserFactory.newInstance();
                        newFactory.setNamespaceAware(true);
                        // The factory is assigned only after it is made namespace-aware, so no
                        // decode sees an unconfigured shared factory.
                        factory = newFactory;
                    }
                }
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(strResult));
                int eventType = xpp.getEventType();
                while (true) {
                    // count numbers start tags in document order; for <a><b/></a>, a failure after
                    // b reports tag b and count 2.
                    if (eventType == XmlPullParser.START_TAG) {
                        count++;
                        tag = xpp.getName();
                    }
                    if (isRegistered(eventType)) {
                        eventOccurred(eventType, xpp);
                    }
                    // END_DOCUMENT is delivered to eventOccurred, if registered, before the loop
                    // stops, and next is never called past it.
                    if (eventType == XmlPullParser.END_DOCUMENT) break;
                    eventType = xpp.next();
                }
                // getResponse is asked only after the whole document has been walked without an
                // exception.
                response = getResponse();
            } catch (Exception e) {
                Logger.w(TAG, "XML parsing failed for the request [id = " + request.getId() + ", name = " + request.getName() + "] while processing the tag [" + tag + ", " + count + "]", e);
                response = new BaseFailureResponse(request);
                BaseErrorDetail baseErrorDetail = (BaseErrorDetail) ((BaseFailureResponse) response).getErrorDetail();
                baseErrorDetail.setThrowable(e);
                baseErrorDetail.setTransportResult(stringResult);
                baseErrorDetail.setErrorNote(ErrorDetail.ErrorNote.DECODING_ERROR);
                baseErrorDetail.setErrorSummary("Decoding error at [tag: " + tag + ", position: " + count + "]. Request: [" + request.getName() + ", " + request.getId() + "]");
            }
        }
        return response;
    }

    // registeredEvents need not be sorted, so every entry is checked
    private boolean isRegistered(int eventType) {
        for (int event : registeredEvents) {
            if (event == eventType) return true;
        }
        return false;
    }

    public Request getRequest() {
        return request;
    }

}
