/*
 * Builds SqliteBackend connections named "namespace__table", or just the table name when the
 * namespace is null; namespace "a" with table "containers" gives "a__containers".
 */
package com.rendavan.storage;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.rendavan.bfserver.IndexStore;
import com.rendavan.bfserver.IndexStoreFactory;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Create open connections to Sqlite databases.
 */
public class SqliteBackendFactory implements IndexStoreFactory{
	private Context context;
	static final String TAG = SqliteBackendFactory.class.getSimpleName();


	public SqliteBackendFactory(Context context) {
		this.context = context;
	}

	@Override
	public final IndexStore open(String namespace, String table) {
		IndexStore backend = null;
		try {
			String databaseName = namespace != null ? namespace + "__" + table : table;
			backend = new SqliteBackend(this, context,databaseName);
		} catch (SQLiteException e) {
			DebugLog.d();
		}
		return backend;
	}
	
	

}
