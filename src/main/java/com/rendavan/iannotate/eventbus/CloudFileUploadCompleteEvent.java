/*
 * Wraps one IAnnotateFile reference in a public field that is null until set.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

public class CloudFileUploadCompleteEvent {
    public IAnnotateFile iAnnotateFile;


}
