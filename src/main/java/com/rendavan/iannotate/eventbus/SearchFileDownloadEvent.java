/*
 * Wraps a single CloudFile reference in a public field that is initially null.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.CloudFile;

public class SearchFileDownloadEvent {
    public CloudFile cloudFile;
}
