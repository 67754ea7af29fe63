/*
 * Wraps the app's single SQLite database. getInstance hands out one shared DatabaseManager, and
 * its nested SQLiteOpenHelper creates the stamp-image table on first use and rebuilds it when
 * DATABASE_VERSION rises. Callers must call open() before any record method, because every insert,
 * query, update, delete and table drop goes through the db field, which stays null until open()
 * fills it. Each record method passes its table, where clause and arguments straight to
 * SQLiteDatabase and returns the row id or count that SQLiteDatabase gives back.
 */
package com.rendavan.iannotate.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rendavan.iannotate.util.AppLog;

public class DatabaseManager {

	public static final String TAG = DatabaseManager.class.getSimpleName();
	private static final String DATABASE_NAME = "IANNOTATE_DATABASE";
	private static final int DATABASE_VERSION = 1;
	private final Context ctx;

	private SGDbHelper DBHelper;
	public SQLiteDatabase db;

	private static DatabaseManager instance;

	/**
	 * The Context given here is kept for as long as the shared instance lives.
	 */
	private DatabaseManager(Context ctx) {
		this.ctx = ctx;
		DBHelper = new SGDbHelper(this.ctx, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	/**
	 * Only the first call builds the instance, so the Context passed to later calls is ignored.
	 */
	public static DatabaseManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DatabaseManager(ctx);
		}
		return instance;
	}

	private static class SGDbHelper extends SQLiteOpenHelper {

		public SGDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory cursorFactory, int version) {
			super(context, name, cursorFactory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			AppLog.d(TAG, "onCreate");
			db.execSQL(StampAnnotation.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			AppLog.d(TAG, "Upgrading from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// An upgrade discards every stored stamp row: the table is dropped and then recreated
			// empty by onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + StampAnnotation.TABLE_NAME);
			onCreate(db);
		}
	}

	public void open() throws SQLException {
		// Reuses a connection that is still open, and reopens one only when none was ever opened
		// or after close().
		if (db == null || !db.isOpen()) {
			db = DBHelper.getWritableDatabase();
		}
	}

	public void close() {
		DBHelper.close();
	}

	public long insertRecord(String table, ContentValues initialValues) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected.
		long row = db.insert(table, null, initialValues);
		return row;
	}

	public Cursor getRecords(String table, String[] FIELDS, String whereClause,
			String[] ARGUMENTS, String groupBy) {
		// having and orderBy are passed as null, so no row order is requested.
		Cursor c = db.query(table, FIELDS, whereClause, ARGUMENTS, groupBy,
				null, null);
		return c;
	}

	public int updateRecords(String table, ContentValues initialValues,
			String whereClause, String[] ARGUMENTS) {
		int row = db.update(table, initialValues, whereClause, ARGUMENTS);
		return row;
	}

	public int deleteRecord(String table, String whereClause, String[] ARGUMENTS) {
		int row = db.delete(table, whereClause, ARGUMENTS);
		return row;
	}

	public void deleteTableFromDatabase(String tableName) {
		AppLog.e(TAG, "deleting table: " + tableName);
		String deleteQuery = "DROP TABLE IF EXISTS " + tableName;
		db.execSQL(deleteQuery);
	}
}
