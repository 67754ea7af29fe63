/*
 * Maps a stamp-image row onto CoreObject's key/value map. The column-name constants also serve as
 * map keys, so the base class's getData() yields ContentValues whose keys match CREATE_TABLE, with
 * stamp_image put as a byte array for the BLOB column.
 */
package com.rendavan.iannotate.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class StampAnnotation extends CoreObject {

	public static final String TABLE_NAME = "iAnnotate_stamp_images";
	public static final String ID = "id"; // ID
	public static final String STAMP_IMAGE_NAME = "stamp_image_name"; // STAMP
																		// IMAGE
																		// NAME
																		// (optional)
	public static final String STAMP_IMAGE = "stamp_image"; // STAMP IMAGE
															// RESOURCE
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + ID + " VARCHAR(15) PRIMARY KEY,"
			+ STAMP_IMAGE_NAME + " VARCHAR(25),"
			+ STAMP_IMAGE + " BLOB)";
	
	/**
	 * Projection that names all three columns in table order.
	 */
	private static final String[] FIELDS ={ ID, STAMP_IMAGE_NAME, STAMP_IMAGE };

	public String getStampImageName() {
		return getStringValue(STAMP_IMAGE_NAME);
	}

	public void setStampImageName(String name) {
		setValue(STAMP_IMAGE_NAME, name);
	}

	/**
	 * STAMP_IMAGE must be set first, because data.length is read without a null check;
	 * BitmapFactory returns null for bytes it cannot decode.
	 */
	public Bitmap getStampBitmap() {
		Bitmap bmp = null;
		byte[] data = getImageByteValue(STAMP_IMAGE);
		bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bmp;
	}

	public void setStampImage(byte[] stampImage) {
		setValue(STAMP_IMAGE, stampImage);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public static String[] getFields() {
		return FIELDS;
	}

}
