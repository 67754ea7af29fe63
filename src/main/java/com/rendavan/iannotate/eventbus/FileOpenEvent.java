/*
 * Mutable holder with a single public IAnnotateFile field and no behavior.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

/**
 * file open event
 */
public final class FileOpenEvent
{
	public IAnnotateFile file;
}
