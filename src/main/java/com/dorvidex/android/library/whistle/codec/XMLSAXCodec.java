/*
 * Base for codecs that decode a string transport reply by running a SAX parse with the codec
 * itself as the content handler. encode stores the request and calls doEncoding. During decode,
 * startElement, characters and endElement track the current tag name, a running count of start
 * tags and the current element's text in tagValue. Once the parse finishes, decode returns
 * getResponse. Subclasses override the handler methods to build their result, and any exception
 * becomes a BaseFailureResponse that names the last start tag. encode is final, so every subclass
 * stores the request the same way.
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

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLSAXCodec extends DefaultHandler implements Codec {

    /**
     * Static, so it holds the class name of whichever instance was constructed most recently,
     * shared across all subclasses.
     */
    protected static String TAG;

    /**
     * One factory is created when the class loads; each decode asks it for a new parser.
     */
    private static SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

    public XMLSAXCodec() {
        TAG = getClass().getName();
    }

    /**
     * The qualified name of the most recent start tag, reported in failure messages.
     */
    private String tag;

    private int count;
    /**
     * Text of the current element so far; endElement resets it to null.
     */
    protected String tagValue;
    /**
     * Replaced at every startElement, so text gathers per element from its start tag onward.
     */
    private StringBuffer tagValueBuffer;
    private Request request;


    @Override
    public final EncodingResult encode(Request request) throws Exception {
        this.request = request;
        return doEncoding();
    }

    @Override
    public Response decode(final TransportResult result) {
        Response response = null;
        if (result instanceof StringTransportResult) {
            final StringTransportResult stringResult = (StringTransportResult) result;
            final String strResult = stringResult.getResponse();
            try {
                SAXParser parser = saxParserFactory.newSAXParser();
                // The string is read as characters, so no charset conversion takes place.
                parser.parse(new InputSource(new StringReader(strResult)), this);
                // getResponse runs only after the parse has consumed the whole document without an
                // exception.
                response = getResponse();
            } catch (Exception e) {
                Logger.w(TAG, "XML parsing failed for the request [id = " + request.getId() + ", name = " + request.getName() + "] while processing the tag [" + tag + ", " + count + "]", e);
                response = new BaseFailureResponse(request);
                BaseErrorDetail baseErrorDetail = (BaseErrorDetail) ((BaseFailureResponse) response).getErrorDetail();
                baseErrorDetail.setThrowable(e);
                baseErrorDetail.setTransportResult(stringResult);
                baseErrorDetail.setErrorNote(ErrorDetail.ErrorNote.DECODING_ERROR);
                baseErrorDetail.setErrorSummary("Decoding error at [tag: " + tag + "]. Request: [" + request.getName() + ", " + request.getId() + "]");

            }
        }
        return response;
    }

    // external entities are never loaded
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) throws SAXException {
        tag = qName;
        tagValueBuffer = new StringBuffer();
        count++;
        super.startElement(namespaceUri, localName, qName, attributes);
    }


    public void endElement(String uri, String localName, String qName) throws SAXException {
        // It is cleared after the element's text has been available to subclasses, so an
        // overriding endElement must read tagValue before calling super.
        tagValue = null;
        super.endElement(uri, localName, qName);
    }


    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // SAX may split one text run over several calls; chunks "ab" then "cd" leave tagValue as
        // "abcd".
        tagValueBuffer.append(new String(ch, start, length));
        tagValue = tagValueBuffer.toString();
    }

    public Request getRequest() {
        return request;
    }


    public abstract Response getResponse();

    public abstract EncodingResult doEncoding() throws Exception;

}
