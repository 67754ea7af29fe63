/*
 * Holds one mutable subtool id whose initial value is -1.
 */
package com.rendavan.iannotate.mupdf;

public class AnnotationMeta {
    public int subtoolId = -1;
}
