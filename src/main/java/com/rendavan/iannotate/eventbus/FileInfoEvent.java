package com.rendavan.iannotate.eventbus;

/**
 * file info event
 */
public final class FileInfoEvent
{
	/**
	 * All three strings stay null unless the poster assigns them.
	 */
	public String path, title, mimeType;
}
