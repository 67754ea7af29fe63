package com.rendavan.iannotate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The one stamp-image database of the app. database stays null until a caller opens it through
 * helper.
 */
public final class StampDatabase {

	public static final String TAG = StampDatabase.class.getSimpleName();

	private static final String DATABASE_NAME = "IANNOTATE_STAMP_DATABASE";

	private static StampDatabase instance;

	public final StampDatabaseHelper helper;
	public SQLiteDatabase database;

	private StampDatabase(Context context) {
		helper = new StampDatabaseHelper(context, DATABASE_NAME);
	}

	public static synchronized StampDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new StampDatabase(context.getApplicationContext());
		}
		return instance;
	}
}
