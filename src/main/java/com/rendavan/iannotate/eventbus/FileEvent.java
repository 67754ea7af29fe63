/*
 * Mutable holder for a file with a page number and loading and failed flags, all false or zero by
 * default.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.IAnnotateFile;

/**
 * document file event
 */
public final class FileEvent
{
	public IAnnotateFile file;

	public boolean loading;

	public boolean failed;

	public int page;
}
