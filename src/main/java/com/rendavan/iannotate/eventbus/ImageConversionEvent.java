/*
 * Has one public IAnnotateFile field that starts null, with no methods or checks.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

public class ImageConversionEvent {
    public IAnnotateFile iAnnotateFile;
}
