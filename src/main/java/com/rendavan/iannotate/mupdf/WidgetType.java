/*
 * Lists the widget kinds a caller can tell apart, NONE included.
 */
package com.rendavan.iannotate.mupdf;

public enum WidgetType {
    NONE, TEXT, LISTBOX, COMBOBOX, SIGNATURE
}
