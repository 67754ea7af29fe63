/*
 * Wraps a driver-backed SQL store and, when constructed, runs a fixed setup sequence: force UTF-8,
 * ensure a single-row Version table, call the subclass's upgrade when the stored version is below
 * currentVersion, then create the aji_config key/value table. Every query helper passes its SQL on
 * to the Driver. integerParameter and setIntegerForParameter keep a per-instance cache in front of
 * aji_config. setFactory must be called before any instance is built.
 */
package com.rendavan.bfserver;

import com.rendavan.ia4.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/************************************************************************************************************
 * Base class for SQL-backed databases. Queries go through a Driver supplied by the registered
 * DriverFactory; subclasses provide the schema version and upgrade steps.
 */
public abstract class Database {

    /** A trivial interface to some kind of SQL database; this is what Database actually talks to. */
    public static interface Driver {
        /**
         * Supplies the placeholder text that is spliced into SQL where a bound parameter goes;
         * integerParameter and setIntegerForParameter use it once per bound key.
         */
        public String queryParameterString();

        /**
         * setup() treats a false return as failure and reports it through Utils.wtf.
         */
        public boolean executeUpdate(String query, String[] parmeters);
        /**
         * Each inner list is one row's column values in select order; the single-result helpers
         * below index into it by position.
         */
        public List<List<Object>> executeSelect(String query, String[] parameters);
    }

    /** Opens a driver for the given database location. */
    public static interface DriverFactory {
        public Driver open(String basePath, String subPath, String identifier);

    }

    /**
     * Shared by every Database instance; it must be set through setFactory before the first
     * constructor runs, because the constructor calls open on it immediately.
     */
    private static DriverFactory s_factory;

    public static void setFactory(DriverFactory factory) { s_factory = factory; }


    protected String m_basePath;
    protected String m_subPath;
    protected String m_identifier;
    /**
     * Per-instance cache for integerParameter, keyed by aji_config key; entries are written on
     * first read and by setIntegerForParameter, so changes made to the table by other means are
     * not seen once a key is cached.
     */
    private Map<String, Integer> m_cachedParameters;

    private Driver m_driver;

    Database(String basePath, String subPath, String identifier) {
        // The driver is opened first because setup() issues all of its queries through it.
        m_driver = s_factory.open(basePath, subPath, identifier);
        m_basePath = basePath;
        m_subPath = subPath;
        m_identifier = identifier;
        m_cachedParameters = new HashMap<String, Integer>();
        // Runs from the constructor, so the subclass's currentVersion and upgrade execute before
        // the subclass constructor body has run; they must not depend on fields it assigns.
        setup();
    }

    private void setup() {
        // force utf8 for all string conversions:
        if (!executeUpdate("PRAGMA encoding='UTF-8'"))
            Utils.wtf(getClass().getSimpleName(), "db utf8 setup");

        // db version:
        if (!executeUpdate("CREATE TABLE IF NOT EXISTS Version (version INTEGER)"))
            Utils.wtf(getClass().getSimpleName(), "create version table");

        // Stays 0 when the Version table is empty, holds NULL, or yields a non-Integer value,
        // which sends the database down the fresh-install path.
        int dbVersion = 0;
        Object result = executeSingleValueSelect("SELECT version FROM Version LIMIT 1");
        if (null != result && result instanceof Integer)
            dbVersion = ((Integer)result).intValue();

        // Resetting the table to exactly one row holding 0 makes the later UPDATE, which has no
        // WHERE clause, affect a single row.
        if (0 == dbVersion) {
            if (!executeUpdate("DELETE FROM Version"))
                Utils.wtf(getClass().getSimpleName(), "clear from version");

            if (!executeUpdate("INSERT INTO Version (version) VALUES (0)"))
                Utils.wtf(getClass().getSimpleName(), "version 0 setup");
        }

        // Example: a stored version 2 and a currentVersion of 4 call upgrade(2, 4) once, so the
        // subclass must cover every intermediate step; if upgrade returns false, the stored
        // version stays at 2 and the next construction tries again.
        if (dbVersion < currentVersion()) {
            if (!upgrade(dbVersion, currentVersion()))
                Utils.wtf(getClass().getSimpleName(), "upgrade failure: " + dbVersion + " -> " +
                                                      currentVersion());
            else {
                // The result of this UPDATE is not checked.
                executeUpdate("UPDATE Version SET version=" + currentVersion());
            }
        }

        // UNIQUE with ON CONFLICT IGNORE means an INSERT for an existing key is silently dropped,
        // which is why setIntegerForParameter deletes the old row first.
        if (!executeUpdate("CREATE TABLE IF NOT EXISTS aji_config "
                           + "(key TEXT UNIQUE ON CONFLICT IGNORE, value TEXT)"))
            Utils.wtf(getClass().getSimpleName(), "creating aji_config");

        if (!executeUpdate("CREATE UNIQUE INDEX IF NOT EXISTS keyIndex ON aji_config (key)"))
            Utils.wtf(getClass().getSimpleName(), "creating aji_config key");
    }

    /** Gets a driver-defined query parameter string, appropriate for this driver. */
    protected String queryParameterString() { return m_driver.queryParameterString(); }
    protected String qps() { return m_driver.queryParameterString(); }
    /** Returns true on success. */
    protected boolean executeUpdate(String query, String[] parameters) { return m_driver.executeUpdate(query, parameters); }
    protected boolean executeUpdate(String query) { return executeUpdate(query, null); }
    /** Returns a list of (lists which represent a row). */
    protected List<List<Object>> executeSelect(String query, String[] parameters) { return m_driver.executeSelect(query, parameters); }
    protected List<List<Object>> executeSelect(String query) { return executeSelect(query, null); }
    /** Returns a list of columns */
    protected List<Object> executeSingleResultSelect(String query, String[] parameters) {
        // Zero rows yield null; more than one row fails the assertion below.
        List<List<Object>> result = executeSelect(query, parameters);
        if (0 == result.size())
            return null;
        Utils.ASSERT(1 == result.size());
        return result.get(0);
    }
    protected List<Object> executeSingleResultSelect(String query) { return executeSingleResultSelect(query, (String[])null); }
    protected Object executeSingleValueSelect(String query, String[] parameters) {
        List<Object> result = executeSingleResultSelect(query, parameters);
        // Null covers both the case of no row and the case of a row with no columns.
        if (null == result || 0 == result.size())
            return null;
        Utils.ASSERT(1 == result.size());
        return result.get(0);
    }
    protected Object executeSingleValueSelect(String query) { return executeSingleValueSelect(query, (String[])null); }


    /**
     * Target schema version, compared with the stored one in setup(); raising it triggers upgrade
     * on the next construction.
     */
    protected abstract int currentVersion();

    /** Should return true on success. */
    protected abstract boolean upgrade(int oldVersion, int newVersion);


    /**
     * Checks the cache first, then aji_config; a missing key becomes 0, and that 0 is cached too.
     * Example: a stored value "42" returns 42 and caches it.
     */
    protected int integerParameter(String key) {

        Integer result = m_cachedParameters.get(key);
        if (null != result)
            return result.intValue();

        String resultString = (String)executeSingleValueSelect("SELECT value FROM aji_config WHERE key = " + qps(), new String[]{key});
        // new Integer throws NumberFormatException when the stored text is not a decimal integer.
        if (null != resultString)
            result = new Integer(resultString);
        if (null == result)
            result = new Integer(0);

        m_cachedParameters.put(key, result);
        return result.intValue();
    }

    protected void setIntegerForParameter(int value, String key) {
        // Deleting first is required because the key column ignores conflicting inserts; without
        // it the old value would survive.
        executeUpdate("DELETE FROM aji_config WHERE key = " + qps(), new String[]{key});
        // The key is bound as a parameter while the integer is written as a quoted literal, so 7
        // becomes '7', matching the TEXT column that integerParameter parses.
        executeUpdate("INSERT INTO aji_config (key, value) VALUES (" + qps() + ", '" + value + "')", new String[]{key});

        // The cache is updated whether or not the two statements above succeeded.
        m_cachedParameters.put(key, new Integer(value));
    }

}
