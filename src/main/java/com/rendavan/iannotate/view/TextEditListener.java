/*
 * An interface with no methods. AnnotationEditPopup holds one but calls nothing on it.
 */
package com.rendavan.iannotate.view;

public interface TextEditListener 
{
}
