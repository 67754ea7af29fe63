package com.rendavan.ia4;

public interface Document {

    /**
     * Constants for the source type. path() is absolute and can reopen the document;
     * relativePath() is relative to the source.
     */
    public static final String SOURCE_TYPE_IMAGE = "image";
    public static final String SOURCE_TYPE_INITIAL = "initial";
    public static final String SOURCE_TYPE_CLOUD = "cloud";
    public static final String SOURCE_TYPE_OPEN_IN = "openIn";

    public String sourceType();
    public String sourceIdentifier();
    /** The absolute value by which this document may be reopened later. */
    public String path();
    /** The path, relative to the source. */
    public String relativePath();

    /** The last path element of this documents' identity, or for non-path documents, the name to give it
     * on the server.*/
    public String name();
    /** The mime type for this document. */
    public String mimeType();
    /** The server (and session) identifier for this document. */
    public String identifier();

}
