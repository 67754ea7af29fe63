package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for a store kept in its own database. The static factory must be set before any subclass is
 * constructed.
 */
public abstract class DatabaseStore {
	protected String databaseName, namespace, tableName;
	// cache a few frequently-used values
	private Map valueCache;
	public static IndexStoreFactory factory;
	IndexStore backend;

	/**
	 * Open the backing database and create or upgrade its tables.
	 * 
	 * @param dbName the database name
	 * @param namName the namespace, or null
	 * @param tabName the table name
	 */
	DatabaseStore(String dbName, String namName, String tabName) {
		// The database is chosen from namespace and table only; dbName is just kept. A null
		// backend makes every later call throw NullPointerException.
		backend = factory.open(namName, tabName);
		int version = 0;

		databaseName = dbName;
		namespace = namName;
		tableName = tabName;
		valueCache = new HashMap();

		// A failed setup statement does not stop construction; its result is discarded.
		if (!execute("PRAGMA encoding='UTF-8'", null))
			getClass().getSimpleName();
		
		
		if (!execute("CREATE TABLE IF NOT EXISTS Version (version INTEGER)", null))
			getClass().getSimpleName();

		
		// The version stays 0 when the table is empty or holds a non-Integer value.
		Object dbVersionObject = queryFirstValue("SELECT version FROM Version LIMIT 1", null); 
		if (dbVersionObject != null && dbVersionObject instanceof Integer) {
			version = (Integer) dbVersionObject;
		}           
		
		// Version 0 resets the table to exactly one row, so the UPDATE below has a row to change.
		if (version == 0) {
			if (!execute("DELETE FROM Version", null))
				getClass().getSimpleName();
			if (!execute("INSERT INTO Version (version) VALUES (0)", null)) 
				getClass().getSimpleName();
		}

		// If upgradeSchema fails, the stored version is left unchanged, and the upgrade runs again
		// on the next open.
		if (version < getSchemaVersion()) {
			if (!upgradeSchema(version, getSchemaVersion())) {
				getClass().getSimpleName();
				StringBuilder sb = new StringBuilder();
				sb.append("upgrade failure: ");
				sb.append(version);
				sb.append(" -> ");
				sb.append(getSchemaVersion());
			}else{
			execute("UPDATE Version SET version=" + getSchemaVersion(), null);
			}
		}

		// Because of ON CONFLICT IGNORE, a duplicate key insert is silently dropped. This is why
		// setConfigInt deletes first.
		if (!execute("CREATE TABLE IF NOT EXISTS aji_config ("
				+ " key TEXT UNIQUE ON CONFLICT IGNORE, value TEXT)", null))
			getClass().getSimpleName();
		if (!execute("CREATE UNIQUE INDEX IF NOT EXISTS keyIndex ON aji_config (key)", null))
			getClass().getSimpleName();
	}

	/**
	 * Get the DB schema version.
	 * 
	 * @return the latest schema version
	 */
	protected abstract int getSchemaVersion();

	/**
	 * Called when the database version is less than desired. Override this to
	 * create or alter tables.
	 * 
	 * @param fromVersion
	 *            the older version
	 * @param toVersion
	 *            the desired new version
	 * @return true if it succeeded
	 */
	protected abstract boolean upgradeSchema(int fromVersion, int toVersion);

	/**
	 * Execute the given SQL which will not return results
	 * 
	 * @param sql
	 *            the SQL statement
	 * @return true if it succeeded
	 */
	protected final boolean execute(String sql, String[] bindargs) {
		return backend.matches(sql, bindargs);
	}

	
	/**
	 * Execute the given SQL and return results in a List.
	 * 
	 * @param sql
	 *            the SQL statement
	 * @return the rows and columns selected by the query
	 */

	final List<List<Object>> query(String sql, String[] bindargs) {
		return backend.search(sql, bindargs);
	}

	/**
	 * Execute the given SQL which will not return results
	 * 
	 * @param sql
	 *            the SQL statement
	 * @return true if it succeeded
	 */
	protected final boolean executeSql(String sql) {
		return execute(sql, null);
	}

	/**
	 * Execute the given SQL expecting a single result
	 * 
	 * @param sql
	 *            the SQL statement
	 * @return the single result if there was one, or null
	 */
	protected final Object queryValue(String sql) {
		return queryFirstValue(sql, null);
	}

	/**
	 * Execute the given SQL and return the first row.
	 * 
	 * @param sql
	 *            the SQL statement
	 * @return the first row if there is one, else null.
	 */
	final List queryFirstRow(String sql, String[] bindargs) {
		List rows = query(sql, bindargs);
		if (rows.size() == 0) {
			return null;
		}
		// Callers must use queries that return at most one row, or the assertion fires.
		AppUtils.checkAssertion(1 == rows.size());
		return (List) rows.get(0);
	}

	/**
	 * Execute the given SQL and return the first value.
	 * 
	 * @param sql
	 *            the SQL statement
	 * @return the first value if there is one, else null
	 */
	protected final Object queryFirstValue(String sql, String[] bindargs) {
		List row = queryFirstRow(sql, bindargs);
		if (row == null || row.size() == 0) {
			return null;
		}
		AppUtils.checkAssertion(1 == row.size());
		return row.get(0);
	}

	/**
	 * Update or insert a configuration value.
	 * 
	 * @param value
	 * @param name
	 */
	protected final void setConfigInt(int value, String name) {
		// Delete then insert acts as an upsert. The int goes in as quoted text and comes back as a
		// String. The cache is updated even if both writes fail.
		execute("DELETE FROM aji_config WHERE key = " + placeholder(), new String[] { name });
		execute("INSERT INTO aji_config (key, value)"
				+ " VALUES (" + placeholder() + ", '" + value + "')", new String[] { name});
		valueCache.put(name, new Integer(value));
	}

	/**
	 * Check for an integer configuration value.
	 * 
	 * @param name
	 * @return the value if it existed, else 0
	 */
	protected final int getConfigInt(String name) {
		// Values stay cached for the life of this store, so later direct changes to aji_config are
		// not seen.
		Integer iob = (Integer) valueCache.get(name);
		if (iob != null) {
			return iob;
		}
		String value = (String) queryFirstValue("SELECT value FROM aji_config "
				+ "WHERE key = " + placeholder(), new String[] { name });
		if (value != null) {
			// Text that is not an integer throws NumberFormatException.
			iob = new Integer(value);
		}
		if (iob == null) {
			// A missing key reads as 0, and that 0 is cached too.
			iob = new Integer(0);
		}
		valueCache.put(name, iob);
		return iob;
	}

	protected final String placeholder() {
		return backend.getName();
	}
}
