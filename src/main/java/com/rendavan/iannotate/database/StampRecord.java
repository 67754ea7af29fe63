/*
 * Names the stamp image table and its columns; toContentValues in ContentDictionary stores the
 * image column's value as bytes and every other value as a string.
 */
package com.rendavan.iannotate.database;

/**
 * StampRecord defines a stamp image record
 */
public final class StampRecord extends ContentDictionary
{	public static final String TABLE = "iAnnotate_stamp_images";
	
	public static final String ID_COLUMN = "id";

	public static final String STAMP_NAME_COLUMN = "stamp_image_name";
 
	public static final String STAMP_COLUMN = "stamp_image";
      
    private static final String[] COLUMNS = { ID_COLUMN, STAMP_NAME_COLUMN, STAMP_COLUMN };
}
