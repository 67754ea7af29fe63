/*
 * Wraps a single IAnnotateFile in a mutable public field that starts null.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

public class FileConversionCompleted {
    public IAnnotateFile iAnnotateFile;
}
