/*
 * Keeps a Uri fixed at construction, since it has no setter, alongside an IAnnotateFile that
 * callers attach afterward.
 */
package com.rendavan.iannotate.eventbus;

import android.net.Uri;

import com.rendavan.iannotate.model.IAnnotateFile;

public class FileSelectedEvent {

    private Uri fileUri;
    private IAnnotateFile iAnnotateFile;

    public FileSelectedEvent(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    /**
     * Returns null until setiAnnotateFile has run.
     */
    public IAnnotateFile getiAnnotateFile() {
        return iAnnotateFile;
    }

    public void setiAnnotateFile(IAnnotateFile iAnnotateFile) {
        this.iAnnotateFile = iAnnotateFile;
    }
}
