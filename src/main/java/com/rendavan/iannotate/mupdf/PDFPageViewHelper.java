/*
 * Empty marker interface declaring no methods, so implementing it adds no obligations.
 */
package com.rendavan.iannotate.mupdf;

public interface PDFPageViewHelper {
}
