/*
 * Keeps a catalogue of containers in one SQL table, BFContainer_container, through the base
 * class's query and update helpers. Each row holds a numeric localId, an identifier string,
 * metadata stored as JSON text and a deleted flag. Removal takes two steps: markContainerDeleted
 * hides a row from localContainerIdentifiers and lists it in markedDeletedContainerIdentifiers,
 * and deleteContainer then drops it. Metadata updates merge into the stored JSON. Document and
 * megabyte usage counts live in named integer parameters, not in the table.
 */
package com.rendavan.bfserver;

import com.rendavan.ia4.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class ContainerManagerDatabase extends Database {
    private static final int kBFContainerManagerDatabaseVersion1 = 1;
    private static final int kBFContainerManagerDatabaseVersion2 = 2;
    private static final int kBFContainerManagerDatabaseVersion3 = 3;

    private static final int kBFContainerManagerDatabaseVersionCurrent = kBFContainerManagerDatabaseVersion3;

    ContainerManagerDatabase(String basePath) {
        super(basePath, null, "containers");
    }

    /**
     * Overrides the base class's schema versioning.
     */
    @Override
    protected int currentVersion() {
        return kBFContainerManagerDatabaseVersionCurrent;
    }

    @Override
    protected boolean upgrade(int oldVersion, int newVersion) {
        // Each step runs only if needed and must succeed. The table is created only when
        // oldVersion is below 1. The ALTER pair runs only for an existing database when oldVersion
        // is below 2.
        return (oldVersion >= kBFContainerManagerDatabaseVersion1
                || executeUpdate("CREATE TABLE IF NOT EXISTS BFContainer_container ( localId INTEGER PRIMARY KEY AUTOINCREMENT, identifier STRING, metadata STRING, deleted INTEGER NOT NULL DEFAULT 0)"))
                && (oldVersion < kBFContainerManagerDatabaseVersion1 || oldVersion >= kBFContainerManagerDatabaseVersion2
                || executeUpdate("ALTER TABLE BFContainer_container ADD COLUMN metadata STRING") && executeUpdate("ALTER TABLE BFContainer_container ADD COLUMN deleted INTEGER NOT NULL DEFAULT 0"));
    }

    /**
     * Lists only containers whose deleted flag is 0, in ascending localId order, so marked rows
     * drop out at once.
     */
    List<Integer> localContainerIdentifiers() {
        List<Integer> results = new LinkedList<Integer>();
        List<List<Object>> queryResults = executeSelect("SELECT localId FROM BFContainer_container WHERE deleted=0 ORDER BY localId ASC");
        for (List list : queryResults) {
            results.add((Integer) list.get(0));
        }
        return results;
    }

    String identifierForLocalContainerIdentifier(int localIdentifier) {
        return (String) executeSingleValueSelect("SELECT identifier FROM BFContainer_container WHERE localId=" + localIdentifier);
    }

    Map<String, Object> metadataForLocalContainerIdentifier(int localIdentifier) {
        String json = (String) executeSingleValueSelect("SELECT metadata FROM BFContainer_container WHERE localId=" + localIdentifier);
        // A null or empty column yields a fresh empty map. Gson parses untyped JSON numbers as
        // Double, so a stored {"n":3} reads back with n = 3.0.
        return (json == null || json.length() == 0) ? new HashMap<String, Object>() : new Gson().fromJson(json, HashMap.class);
    }

    int addContainerWithIdentifierAndMetadata(String identifier, Map<String, Object> metadata) {
        int nextId = -1;
        // The lock on this object keeps two callers from reading the same MAX and inserting the
        // same localId.
        synchronized (this) {
            Integer ret = (Integer)executeSingleValueSelect("SELECT MAX(localId) FROM BFContainer_container");
            nextId = (ret != null ? ret.intValue() : -1);


            // An empty table gives a null MAX, treated as 0, so the first container gets localId
            // 1; a MAX of 7 gives 8.
            if (nextId <= 0) {
                nextId = 0;
            }
            ++nextId;


            // Null metadata is stored as SQL NULL and later reads back as an empty map.
            String json = null;
            if (metadata != null) {
                json = new Gson().toJson(metadata);
            }
            boolean success = executeUpdate("INSERT INTO BFContainer_container (localId, identifier, metadata, deleted) VALUES (" + nextId + ", " + qps() + ", " + qps() + ", 0)", new String[] {
                    identifier,
                    json
            });
            Utils.ASSERT (success);
            // A failed insert returns -1 instead of a localId.
            if (!success) {
                nextId = -1;
            }
        }
        return nextId;
    }

    boolean updateIdentifierForContainer(String identifier, int localId) {
        // A null identifier is stored as an empty string.
        return executeUpdate("UPDATE BFContainer_container SET identifier=" + qps() + " WHERE localId=" + localId, new String[] {
                (identifier == null ? "" : identifier )
        });
    }

    Map<String, Object> updateMetadataForContainer(Map<String, Object> metadata, int localIdentifier) {
        Map<String, Object> existingMetadata = metadataForLocalContainerIdentifier(localIdentifier);
        boolean somethingChanged = false;
        // Only keys present in the argument are written, and stored keys it lacks are kept. Each
        // value must be non-null, since equals is called on it. An Integer 3 against a stored
        // Double 3.0 is unequal, so it counts as a change.
        for (String key : metadata.keySet()) {
            if (!metadata.get(key).equals(existingMetadata.get(key))) {
                somethingChanged = true;
                existingMetadata.put(key, metadata.get(key));
            }
        }
        if (somethingChanged) {
            String updated = new Gson().toJson(existingMetadata);
            if (executeUpdate("UPDATE BFContainer_container SET metadata=" + qps() + " WHERE localId=" + localIdentifier, new String[] {
                    updated
            })) {
                return existingMetadata;
            }
        }
        // Null means either nothing changed or the write failed.
        return null;
    }


    /**
     * The row stays in the table until deleteContainer removes it.
     */
    boolean markContainerDeleted(int localId) {
        return executeUpdate("UPDATE BFContainer_container SET deleted=1 WHERE localId=" + localId);
    }

    List<Integer> markedDeletedContainerIdentifiers() {
        List<Integer> results = new LinkedList<Integer>();
        List<List<Object>> queryResults = executeSelect("SELECT localId FROM BFContainer_container WHERE deleted=1");
        for (List list : queryResults) {
            results.add((Integer)list.get(0));
        }
        return results;
    }

    boolean deleteContainer(int localId) {
        // Removes the row whether or not it was marked deleted first.
        return executeUpdate("DELETE FROM BFContainer_container WHERE localId=" + localId);
    }


    int usageDocs() {
        return integerParameter("usageDocs");
    }
    int usageMegabytes() {
        return integerParameter("usageMegabytes");
    }
    void setUsageDocsAndMegabytes(int usageDocs, int usageMegabytes) {
        setIntegerForParameter(usageDocs, "usageDocs");
        setIntegerForParameter(usageMegabytes, "usageMegabytes");
    }
}
