/*
 * Mutable holder wrapping one IAnnotateFile reference, public and unset by default.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

/**
 * file save event
 */
public final class FileSaveEvent
{
	public IAnnotateFile file;
}
