/*
 * Declares an empty public interface; implementers take on no methods.
 */
package com.rendavan.iannotate.colorpicker;

public interface ColorPickerListener {

} // ColorPickerListener
