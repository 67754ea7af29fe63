/*
 * Public mutable holder with one field referencing a TypeWriterView, and no behavior.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.view.TypeWriterView;

public class AccessoryViewEvent {
    public TypeWriterView typeWriterView;
}
