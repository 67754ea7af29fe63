/*
 * Opens a SQLite database named by the file name passed in, at schema version 1; the first open
 * creates the stamp image table, and an upgrade drops and recreates it, so every stored stamp is
 * lost.
 */
package com.rendavan.iannotate.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rendavan.iannotate.util.DebugLog;

/**
 * StampDatabaseHelper creates and upgrades the stampRecord database
 */
public final class StampDatabaseHelper extends SQLiteOpenHelper {

    
	/**
	 * Raising the version argument is what makes SQLiteOpenHelper run onUpgrade on an existing
	 * database.
	 */
	public StampDatabaseHelper(Context context,String pdfFileName) 
    {super(context, pdfFileName, null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) 
    {String tag = StampDatabase.TAG;
     DebugLog.info();
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + StampRecord.TABLE + " (id VARCHAR(15) PRIMARY KEY," +
                StampRecord.STAMP_NAME_COLUMN + " VARCHAR(25)," +
                StampRecord.STAMP_COLUMN + " BLOB)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {String tag = StampDatabase.TAG;
     StringBuilder buffer = new StringBuilder();
     buffer.append("Upgrading from version ").append(oldVersion).append(" to ").append(newVersion).append(", which will destroy all old data");
     DebugLog.info();
     // The drop has to come before onCreate, because its IF NOT EXISTS would otherwise keep the
     // old table and schema.
     db.execSQL("DROP TABLE IF EXISTS " + StampRecord.TABLE);
     onCreate(db);
    }
}
