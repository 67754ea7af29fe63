/*
 * Groups a name, path, count and export type for one export.
 */
package com.rendavan.iannotate.model;

import com.rendavan.iannotate.fragment.ExportFragment.ExportTypes;

public final class ExportRequest
{
	public String name;
	public String path;
	public int count;
	public ExportTypes exportType;
}
