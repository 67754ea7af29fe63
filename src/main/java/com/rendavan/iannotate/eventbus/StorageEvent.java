/*
 * Mutable holder wrapping one StorageOption value, null until assigned.
 */
package com.rendavan.iannotate.eventbus;

import com.rendavan.iannotate.util.StorageOption;

/**
 * storage option event
 */
public final class StorageEvent
{
	public StorageOption storage;
}
