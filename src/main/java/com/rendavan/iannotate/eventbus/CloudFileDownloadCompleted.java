/*
 * Groups a file reference, an int state and two boolean flags; unset booleans default to false.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

public class CloudFileDownloadCompleted {
    public IAnnotateFile iAnnotateFile;
    public int fileState;
    public boolean notifyFileBrowser;
    public boolean isDownloadSuccess;
}
