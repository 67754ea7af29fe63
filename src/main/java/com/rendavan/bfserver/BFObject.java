/*
 * Holds one container item's properties in a map guarded by a private lock, with a revision
 * counter that rises on every change. Setters change the map under the lock, then send a fresh
 * copy of all properties to the owner's store, and call recordChange on the owner when the store
 * reports an update. Readers get copies, not the live map, and getPropertiesAndRevision returns
 * the properties and their matching revision in one locked step.
 */
package com.rendavan.bfserver;

import com.rendavan.ia4.Utils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BFObject implements BFContainerItem {
    Container m_owner;
    int m_identifier;
    int m_serverId;
    String m_localTag;
    Map<String, Object> m_properties;
    /**
     * Guards m_properties and m_internalRev; every read or write of either happens while holding
     * it.
     */
    Object m_lock;
    int m_internalRev;

    // *************************************************************************
    // Properties
    // *************************************************************************
    int serverId() {
        return m_serverId;
    }

    void setServerId(int serverId) {
        this.m_serverId = serverId;
    }

    // *************************************************************************
    // Constructors
    // *************************************************************************
    BFObject(int identifier, Map<String, Object> dictionary, int serverId, String localTag, Container owner) {
        this.m_owner = owner;
        this.m_identifier = identifier;
        this.m_localTag = localTag;
        this.m_serverId = serverId;
        m_lock = new Object();
        m_properties = new HashMap<String, Object>();
        // setDictionary copies the entries, so later changes to the caller's map do not affect
        // this object; it also brings the revision from 0 to 1.
        setDictionary(dictionary);
    }

    // *************************************************************************
    // BFJsonPropertyObject methods
    // *************************************************************************
    @Override
    public Object valueForProperty(String property) {
        synchronized (m_lock) {
            return m_properties.get(property);
        }
    }

    /**
     * Converts a stored value to int: null gives 0 and an Integer is returned as is. A Double is
     * truncated toward zero (3.9 gives 3, -3.9 gives -3). A String is parsed ("42" gives 42, while
     * "4.2" throws NumberFormatException). Any other type triggers an assertion and, if that
     * returns, yields 0.
     */
    public static int integerForValue(Object value) {
        int result = 0;
        if (value != null) {
            if (value instanceof Integer) {
                result = (Integer) value;
            } else if (value instanceof Double) {
                result = ((Double) value).intValue();
            } else if (value instanceof String) {
                result = new Integer((String) value);
            } else {
                Utils.ASSERT(false);
            }
        }
        return result;
    }

    @Override
    public int integerProperty(String property) {
        Object value = valueForProperty(property);
        return integerForValue(value);
    }

    @Override
    public Map<String, Object> properties() {
        Map<String, Object> result = new HashMap<String, Object>();
        synchronized (m_lock) {
            for (String key : m_properties.keySet()) {
                result.put(key, m_properties.get(key));
            }
            return result;
        }
    }

    void assertJsonSerializable() {
        // The Gson check runs only when that logging level is enabled, so the serialization cost
        // is skipped otherwise.
        if (Utils.isLoggable(getClass().getSimpleName(), 4)) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(m_properties);
            Utils.ASSERT(jsonString != null && jsonString.length() > 0);
        }
    }

    void setDictionary(Map<String, Object> dictionary) {
        synchronized (m_lock) {
            m_properties.clear();
            if (dictionary != null) {
                for (String key : dictionary.keySet()) {
                    m_properties.put(key, dictionary.get(key));
                }
            }
            assertJsonSerializable();
            m_internalRev++;
        }
    }

    @Override
    public void setValueForProperty(Object value, String property) {
        boolean changed = false;
        synchronized (m_lock) {
            if (value == null) {
                // Setting null removes the key, but it counts as a change only if a non-null value
                // was there; an equal value is ignored too, so neither case bumps the revision or
                // writes to the store.
                if (m_properties.get(property) != null) {
                    m_properties.remove(property);
                    m_internalRev++;
                    changed = true;
                }
            } else {
                if (!value.equals(m_properties.get(property))) {
                    m_properties.put(property, value);
                    assertJsonSerializable();
                    m_internalRev++;
                    changed = true;
                }
            }
        }
        // The store write happens after the lock is released and uses a snapshot from
        // properties(), so the store is never called while the lock is held.
        if (changed) {
            if (m_owner.store.updateObject(properties(), m_identifier, true)) m_owner.recordChange();
        }
    }

    @Override
    public void updatePropertiesWithDictionary(Map<String, Object> dictionary) {
        setDictionary(dictionary);
        // Unlike setValueForProperty, this writes to the store even when the new dictionary
        // matches the old one.
        if (m_owner.store.updateObject(properties(), m_identifier, true)) m_owner.recordChange();
    }

    int revision() {
        synchronized (m_lock) {
            return m_internalRev;
        }
    }

    /**
     * Copies into the caller's map without clearing it, so keys already there that this object
     * lacks remain; the returned revision matches the copied values because both are read under
     * one lock. A null map returns -1.
     */
    int getPropertiesAndRevision(Map<String, Object> dictionary) {
        if (dictionary == null) {
            Utils.ASSERT(false);
            return -1;
        }
        synchronized (m_lock) {
            for (String key : m_properties.keySet()) {
                dictionary.put(key, m_properties.get(key));
            }
            return m_internalRev;
        }
    }

    // *************************************************************************
    // BFContainerItem methods
    // *************************************************************************
    @Override
    public Container container() {
        return m_owner;
    }

    @Override
    public int identifier() {
        return m_identifier;
    }

    @Override
    public String localTag() {
        return m_localTag;
    }

    @Override
    public void setLocalTag(String localTag) {
        this.m_localTag = localTag;
        // Unlike property changes, this updates the store's tag without taking the lock or calling
        // recordChange.
        m_owner.store.setTag(m_localTag, m_identifier);
    }

    @Override
    public void removeFromContainer() {
        Utils.nyi("removeFromContainer");
    }
}
