/*
 * Adapts SQLiteOpenHelper to IndexStore. matches runs statements without results. search runs
 * queries and turns each row into a list of boxed values. Failures are logged and reported as
 * false or an empty list. The helper version is fixed at 1 and onCreate and onUpgrade are empty,
 * so DatabaseStore manages the schema through its own Version table.
 */
package com.rendavan.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.rendavan.bfserver.IndexStore;
import com.rendavan.iannotate.util.DebugLog;

import java.util.LinkedList;
import java.util.List;

/**
 * An open connection to a Sqlite database.
 */
final class SqliteBackend extends SQLiteOpenHelper implements IndexStore {
	private Context context;
	private String dbName;
	final SqliteBackendFactory factory;

	SqliteBackend(SqliteBackendFactory storagefactory, Context context, String dbName) {
		super(context, dbName, null, 1);
		factory = storagefactory;
		this.context = context;
		this.dbName = dbName;
	}

	@Override
	public final String getName() {
		// placeholder for bound arguments in prepared statements
		return "?";
	}

	@Override
	public final boolean matches(String sql, String[] bindargs) {
		boolean success;
		try {
			// The null or empty check picks the execSQL overload without bound arguments.
			if (bindargs == null || bindargs.length == 0) {
				getWritableDatabase().execSQL(sql);
			} else {
				getWritableDatabase().execSQL(sql, bindargs);
			}
			success = true;
		} catch (SQLiteException e) {
			DebugLog.d();
			success = false;
		}
		return success;
	}

	@Override
	public final List search(String sql, String[] bindargs) {
		List allRows = new LinkedList();
		Cursor c = null;
		try {
			try {
				c = getReadableDatabase().rawQuery(sql, bindargs);
				if (c == null) {
					return allRows;
				}

				if (c.moveToFirst()) {
					do {
						List row = new LinkedList();
						for (int i = 0; i < c.getColumnCount(); i++) {
							// INTEGER becomes Integer, FLOAT becomes Double read through getFloat,
							// STRING stays a String, and NULL and BLOB both become null.
							switch (c.getType(i)) {
							case Cursor.FIELD_TYPE_NULL:
								row.add(null);
								break;
							case Cursor.FIELD_TYPE_INTEGER:
								row.add(new Integer(c.getInt(i)));
								break;
							case Cursor.FIELD_TYPE_FLOAT:
								row.add(new Double(c.getFloat(i)));
								break;
							case Cursor.FIELD_TYPE_STRING:
								row.add(c.getString(i));
								break;
							case Cursor.FIELD_TYPE_BLOB:
								DebugLog.c();
								row.add(null);
							}
						}

						allRows.add(row);
					} while (c.moveToNext());
				}
			} catch (SQLiteException e) {
				DebugLog.d();
				// A partly read result is discarded, so callers see an empty list, which
				// queryFirstValue reports as null.
				allRows.clear();
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return allRows;
	}

	@Override
	public final void onCreate(SQLiteDatabase database) {
		
	}

	@Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}

	@Override
	public final void close() {
		  // Closing also deletes the database file, so its data does not outlive the connection.
		  super.close();
		//one namespace per database		  
		  context.deleteDatabase(dbName);
		
	}
	
}
