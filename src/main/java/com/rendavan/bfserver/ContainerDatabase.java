/*
 * Persists one container's objects and assets in two SQL tables and keeps its sync counters in the
 * store's config values. Objects get dense local ids starting at 0, with row 0 read back as the
 * root, and carry an optional server id, a tag and a JSON payload; each asset row belongs to an
 * object through its local id. loadAll rebuilds the in-memory object and asset lists, while the
 * insert, update and mark methods keep rows and the locallyModified flag in step with pushes to
 * the server. markObjectAdded and markObjectSaved advance the lastObject and lastModification
 * counters only when the server's value follows on from the stored one.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class ContainerDatabase extends DatabaseStore
{
    ContainerDatabase(String root, final String version) {
        super(root, version, "container");
    }
    
    /**
     * Expects columns in the order localId, serverId, tag, payload, as every SELECT here lists
     * them. A NULL serverId becomes -1, the marker for an object not yet on the server, and an
     * empty payload (what insertObject writes for a null map) becomes a null attribute map instead
     * of parsed JSON.
     */
    private static Record rowToEntry(final List<Object> row, final Container parent) {
        final int id = (Integer)row.get(0);
        final int serverId = (row.get(1) == null) ? -1 : ((Integer)row.get(1));
        final String tag = (String)row.get(2);
        final String payload = (String)row.get(3);
        return new Record(id, (payload == null || payload.length() <= 0) ? null : ((Map)new Gson().fromJson(payload, HashMap.class)), serverId, tag, parent);
    }
    
    @Override
    protected final int getSchemaVersion() {
        return 1;
    }
    
    @Override
    protected final boolean upgradeSchema(final int oldVersion, final int newVersion) {
        return oldVersion > 0 || (this.executeSql("CREATE TABLE IF NOT EXISTS BFContainer_object ( localId INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER, tag TEXT, locallyModified INTEGER NOT NULL, payload TEXT NOT NULL)") && this.executeSql("CREATE INDEX IF NOT EXISTS serverIdIndex ON BFContainer_object (serverId)") && this.executeSql("CREATE INDEX IF NOT EXISTS tagIndex ON BFContainer_object (tag)") && this.executeSql("CREATE INDEX IF NOT EXISTS localModificationIndex ON BFContainer_object (locallyModified)") && this.executeSql("CREATE TABLE IF NOT EXISTS BFContainer_asset ( localObjectId INTEGER PRIMARY KEY, hash TEXT, extension TEXT, docref INTEGER)"));
    }
    
    /**
     * The root object is the row with localId 0; returns null when no such row exists, for example
     * before the first insert.
     */
    final Record loadContainer(final Container parent) {
        final List<Object> rec = super.queryFirstRow("SELECT localId, serverId, tag, payload FROM BFContainer_object WHERE localId=0", null);
        Record entry = null;
        if (rec != null) {
            entry = rowToEntry(rec, parent);
        }
        return entry;
    }
    
    /**
     * Fills objects so that list index equals localId: rows come sorted, and any gap, such as ids
     * 0, 1, 3, fails the check at id 3 and returns false with the list partly filled. Assets are
     * then attached to their owning object by that index, so an asset row pointing past the list
     * also fails.
     */
    final boolean loadAll(final List<Record> objects, final List<FileNode> assets, final Container parent) {
        for (final List<Object> row : super.query("SELECT localId, serverId, tag, payload FROM BFContainer_object ORDER BY localId ASC", null)) {
            final Record entry = rowToEntry(row, parent);
            if (entry.recordId != objects.size()) {
                AppUtils.checkAssertion(false);
                return false;
            }
            objects.add(entry);
        }
        for (final List<Object> row : super.query("SELECT localObjectId, hash, extension, docref FROM BFContainer_asset", null)) {
            final int localObjectId = (Integer)row.get(0);
            final String hash = (String)row.get(1);
            final String extension = (String)row.get(2);
            final int docref = (row.get(3) == null) ? -1 : ((Integer)row.get(3));
            if (localObjectId >= objects.size()) {
                AppUtils.checkAssertion(false);
                return false;
            }
            final Record owner = objects.get(localObjectId);
            final FileNode node = new FileNode(new File(parent.assetPath(hash, extension)), hash, extension, docref, owner, parent);
            assets.add(node);
        }
        return true;
    }
    
    /**
     * Picks the next local id as MAX(localId)+1, or 0 for an empty table so the first object
     * becomes the root; a max of 4 gives 5. locallyModified starts at 1 only when serverId is
     * below 0, so the object is listed for upload, and a null payload is stored as an empty string
     * because the column is NOT NULL. Tag and payload go in as bound parameters; returns -1 if the
     * insert fails.
     */
    final int insertObject(final Map<String, Object> payload, final String tag, final int serverId) {
        final Integer maxRowId = (Integer)this.queryValue("SELECT MAX(localId) FROM BFContainer_object");
        final int nextId = ((maxRowId != null) ? maxRowId : -1) + 1;
        AppUtils.checkAssertion(nextId >= 0);
        final String jsonPayload = (payload != null) ? new Gson().toJson(payload) : "";
        final String aux = "INSERT INTO BFContainer_object (localId, serverId, tag, payload, locallyModified) VALUES (" + nextId + ", " + serverId + ", " + this.placeholder() + ", " + this.placeholder() + ", " + ((serverId < 0) ? 1 : 0) + ")";
        if (!this.execute(aux, new String[] { tag, jsonPayload })) {
            AppUtils.checkAssertion(false);
            return -1;
        }
        return nextId;
    }
    
    /**
     * Overwrites the JSON payload and sets the flag as given; passing false marks the row as
     * matching the server.
     */
    final boolean updateObject(final Map<String, Object> payload, final int localId, final boolean locallyModified) {
        final String jsonPayload = (payload != null) ? new Gson().toJson(payload) : "";
        return this.execute("UPDATE BFContainer_object SET locallyModified=" + (locallyModified ? 1 : 0) + ", payload=" + this.placeholder() + " WHERE localId=" + localId, new String[] { jsonPayload });
    }
    
    /**
     * localObjectId is the table's primary key, so each object holds at most one asset row and a
     * second insert for the same object fails.
     */
    final boolean insertAsset(final int objectId, final String hash, final String ext, final int docId) {
        final String aux = "INSERT INTO BFContainer_asset (localObjectId, hash, extension, docref) VALUES (" + objectId + ", " + this.placeholder() + ", " + this.placeholder() + ", " + docId + ")";
        return this.execute(aux, new String[] { hash, ext });
    }
    
    /**
     * Stores the server's document reference for the asset owned by the given object; SyncTask
     * calls it after addAsset returns a positive docref.
     */
    final boolean updateAssetDocref(final int docId, final int objectId) {
        return this.executeSql("UPDATE BFContainer_asset SET docref=" + docId + " WHERE localObjectId=" + objectId);
    }
    
    /**
     * Lists objects that need pushing: edited since the last save, or never added to the server.
     * hasUnsavedChanges counts the same rows.
     */
    final List<Integer> getLocallyModifiedIds() {
        final List<Integer> output = new LinkedList<Integer>();
        for (final List<Object> row : super.query("SELECT localId FROM BFContainer_object WHERE locallyModified!=0 OR serverId<0", null)) {
            output.add((Integer)row.get(0));
        }
        return output;
    }
    
    /**
     * Records the server id assigned on add and clears the flag. lastObject moves to serverId+1
     * only when it currently equals serverId, so a stored 7 and an assigned 7 give 8, while an
     * assigned 9 leaves it at 7; lastModification is written back unchanged.
     */
    final boolean markObjectAdded(final int localId, final int serverId) {
        final boolean result = this.executeSql("UPDATE BFContainer_object SET serverId=" + serverId + ", locallyModified=0 WHERE localId=" + localId);
        final int lastObject = this.getConfigInt("lastObject");
        if (lastObject + 1 == serverId + 1) {
            this.setLastObjectAndModification(serverId + 1, this.getConfigInt("lastModification"));
        }
        return result;
    }
    
    /**
     * Clears the flag, then advances lastModification only if the update succeeded and the server
     * revision is exactly one past the stored value: 12 and revision 13 give 13, but revision 15
     * leaves 12, so the stored counter still lags the server's.
     */
    final boolean markObjectSaved(final int localId, final int serverRevision) {
        final boolean result = this.executeSql("UPDATE BFContainer_object SET locallyModified=0 WHERE localId=" + localId);
        if (result) {
            final int lastModification = this.getConfigInt("lastModification");
            if (lastModification + 1 == serverRevision) {
                this.setLastObjectAndModification(this.getConfigInt("lastObject"), serverRevision);
            }
        }
        return result;
    }
    
    final boolean hasUnsavedChanges() {
        return (Integer)this.queryValue("SELECT COUNT(*) FROM BFContainer_object WHERE locallyModified!=0 OR serverId<0") > 0;
    }
    
    /**
     * A null or empty tag returns -1 without a query; otherwise the first matching row's localId,
     * or -1 when no row matches.
     */
    final int findLocalIdByTag(final String tag) {
        int objectId = -1;
        if (tag != null && tag.length() != 0) {
            final Integer idObject = (Integer)this.queryFirstValue("SELECT localId FROM BFContainer_object WHERE tag=" + this.placeholder(), new String[] { tag });
            objectId = ((idObject == null) ? -1 : idObject);
        }
        return objectId;
    }
    
    /**
     * Returns -1 when no row carries this server id.
     */
    final int findLocalIdByServerId(final int serverId) {
        final Integer localId = (Integer)this.queryValue("SELECT localId FROM BFContainer_object WHERE serverId=" + serverId);
        return (localId == null) ? -1 : localId;
    }
    
    final int getLastObject() {
        return this.getConfigInt("lastObject");
    }
    
    final int getLastModification() {
        return this.getConfigInt("lastModification");
    }
    
    final int getLastRev() {
        return this.getConfigInt("lastRev");
    }
    
    /**
     * Writes both counters as given, with none of the checks the mark methods apply.
     */
    final void setLastObjectAndModification(final int lastObject, final int lastModification) {
        this.setConfigInt(lastObject, "lastObject");
        this.setConfigInt(lastModification, "lastModification");
    }
    
    /**
     * The tag goes in as a bound parameter; the row is addressed by its local id.
     */
    public final boolean setTag(final String newTag, final int recordIdentity) {
        return this.execute("UPDATE BFContainer_object SET tag=" + this.placeholder() + " WHERE localId=" + recordIdentity, new String[] { newTag });
    }
    
    /**
     * lastRev has only this setter; neither mark method touches it.
     */
    public final void setLastRev(final int lastRev) {
        this.setConfigInt(lastRev, "lastRev");
    }
}
