/*
 * Mutable holder with one public CloudFile field, null until assigned.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.model.CloudFile;

/**
 * cloud file event
 */
public final class CloudFileEvent
{
	public CloudFile file;
}
