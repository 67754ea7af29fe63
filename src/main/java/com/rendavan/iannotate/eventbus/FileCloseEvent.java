/*
 * Mutable holder carrying one IAnnotateFile reference, null until assigned.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

/**
 * file close event
 */
public final class FileCloseEvent
{
	public IAnnotateFile file;
}
