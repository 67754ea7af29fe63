/*
 * Carries one IAnnotateFile reference in a public field that starts null.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

public class FileStateUpdateEvent {
    public IAnnotateFile iannotateFile;
}
