/*
 * Holds a title, subtitle, value and enabled flag as public fields.
 */
package com.rendavan.iannotate.model;

public final class FileInfo
{
	public String title;
	public String subtitle;
	public String value;
	public boolean enabled;
}
