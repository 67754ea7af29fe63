/*
 * Keeps one row per container in BFContainer_container, holding an identifier, a JSON-encoded
 * metadata map and a deleted flag. DatabaseStore calls getSchemaVersion and upgradeSchema while
 * constructing, so the table exists before any other method runs. markDeleted only sets the flag,
 * which moves a container from listActiveIds to listDeletedIds, and deleteContainer removes the
 * row. Usage counters go to the config table instead.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores the records for containers.
 */
public final class ContainerStore extends DatabaseStore {
	/**
	 * upgradeSchema runs only when the stored version is below this; on success DatabaseStore
	 * records this value.
	 */
	static final int SCHEMA_VERSION = 3;
	
	/**
	 * The namespace is passed as DatabaseStore's database name and its namespace argument is null,
	 * so the backend is opened for the table "containers" alone.
	 */
	ContainerStore(String namespace) {
		super(namespace, null, "containers");
	}

	@Override
	protected final int getSchemaVersion() {
		return SCHEMA_VERSION;
	}

	@Override
	protected final boolean upgradeSchema(int fromVersion, int toVersion) {
		// A fresh database (fromVersion 0) gets the table with all its columns in one CREATE. For
		// an existing database, the ALTER statements run only when fromVersion is below 2, so a
		// version-1 store gains both columns.
		return (fromVersion > 0 || executeSql("CREATE TABLE IF NOT EXISTS BFContainer_container ("
				+ " localId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " identifier STRING, metadata STRING, deleted INTEGER NOT NULL DEFAULT 0)"))
				&& (fromVersion <= 0
						|| fromVersion >= 2
						|| executeSql("ALTER TABLE BFContainer_container ADD COLUMN metadata STRING") 
                  && executeSql("ALTER TABLE BFContainer_container ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0"));

	}
	
	final int createContainer(String uniqueName) {
		// Holding the lock across the MAX query and the INSERT keeps two callers from choosing the
		// same id.
		synchronized (this) {
			Integer result = (Integer) queryValue("SELECT MAX(localId) FROM "
					+ "BFContainer_container");
			// MAX is null on an empty table, giving -1 and then 0, so the first id is 1; with ids
			// up to 5 the next is 6. Rows flagged as deleted still count toward MAX.
			int max = result != null ? result : -1;
			if (max <= 0) {
				max = 0;
			}
         
			max++;

			// metadata starts out null
			boolean success = execute("INSERT INTO BFContainer_container "
            		+ "(localId, identifier, metadata, deleted)"
                  + " VALUES (" + max + ", " + placeholder() + ", " + placeholder() + ", 0)",
                  new String[] {uniqueName, null});

			AppUtils.checkAssertion(success);
			return (success) ? max : -1;
		}
	}
	
	/**
	 * A null identifier is stored as an empty string. The result reports only whether the UPDATE
	 * ran, not whether any row matched.
	 */
	final boolean setIdentifier(String identifier, int cid) {
		boolean success = execute(
				"UPDATE BFContainer_container SET identifier=" + placeholder() + " WHERE localId="
						+ cid, new String[] { identifier == null ? "" : identifier });
		return success;
	}

	final String getIdentifier(int cid) {
		return (String) queryValue("SELECT identifier FROM "
				+ "BFContainer_container WHERE localId=" + cid);
	}

	final List<Integer> listActiveIds() {
		List cids = new LinkedList();
		List rows = super.query("SELECT localId FROM " + "BFContainer_container"
				+ " WHERE deleted=0 ORDER BY localId ASC", null);
		Iterator iter = rows.iterator();
		while (iter.hasNext())
			cids.add(((List) iter.next()).get(0));
		return cids;
	}

	final Map getMetadata(int cid) {
		String stdata = (String) queryValue("SELECT metadata FROM BFContainer_container WHERE localId="+ cid);
		        
		// Null or empty stored metadata yields a fresh, empty map.
		if (stdata == null || stdata.length() == 0)
			return new HashMap<String,String>();

		Gson gson = new Gson();
		return gson.fromJson(stdata, HashMap.class);
		}
	
	/**
	 * Writes back only if some value differs. For example, stored {a=1} with updates {a=1, b=2}
	 * writes {a=1, b=2}. Returns the merged map, or null when nothing changed or the write failed.
	 * Update values must be non-null because equals is called on them.
	 */
	final Map updateMetadata(Map updates, int cid) {
		Map metadata = getMetadata(cid);
		boolean dirty = false;
		Iterator iter = updates.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();
			if (!updates.get(key).equals(metadata.get(key))) {
				dirty = true;
				metadata.put(key, updates.get(key));
			}
		}

		if (dirty) {
			Gson gson = new Gson();
			String stmet = gson.toJson(metadata);

			boolean success = execute("UPDATE BFContainer_container"
					+ " SET metadata=" + placeholder() + " WHERE localId=" + cid,
					new String[] { stmet });
			return success ? metadata : null;
		} else {
			return null;
		}
	}

	/**
	 * setConfigInt also caches these for getConfigInt.
	 */
	final void setUsage(int ndocs, int megabytes) {
		setConfigInt(ndocs, "usageDocs");
		setConfigInt(megabytes, "usageMegabytes");
	}
	
	final List listDeletedIds() {
		List ret = new LinkedList();
		List rows = super.query("SELECT localId FROM " + "BFContainer_container" + " WHERE deleted=1", null);
		Iterator iter = rows.iterator();
		while (iter.hasNext()) {
			List row = (List) iter.next();
			ret.add(row.get(0));
		}
		return ret;
	}

	public final boolean markDeleted(int cid) {
		return executeSql("UPDATE BFContainer_container SET deleted=1"
           + " WHERE localId=" + cid);
	}

	final boolean deleteContainer(int cid) {
		return executeSql("DELETE FROM BFContainer_container WHERE localId=" + cid);
	}
}
