/*
 * Read-only description of a resource: identifiers, name, MIME type, source and paths.
 */
package com.rendavan.annotation;

public interface ResourceInfo {

    String identifier();

    String mimeType();

    String name();

    String relativePath();

    String sourceType();

    String sourceIdentifier();

    String path();
}
