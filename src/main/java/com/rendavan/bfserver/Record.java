/*
 * Holds one stored object's attributes in a map guarded by its own lock, with a version that rises
 * on each change. setAttribute persists the whole attribute map through the container's store,
 * then records the change and notifies the container's listener when this record is its root.
 * Links to other records are kept as a server id when the target has one, or as a local reference
 * string with the ~L: prefix; getLinkedRecord resolves either form and resolveLinks rewrites local
 * references once targets have server ids.
 */
package com.rendavan.bfserver;

import com.rendavan.annotation.AppUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class Record {
	/**
	 * Link keys checked by resolveLinks, created on first use as context and original.
	 */
	static LinkedList pendingKeys = null;
	public int recordId;
	int serverId;
	public Container store;
	public String type;
	Object lock;
	Map attributes;
	int version;

	Record(int localId, Map attributes, int serverId, String type, Container store) {
		this.store = store;
		this.recordId = localId;
		this.type = type;
		this.serverId = serverId;
		lock = new Object();
		this.attributes = new HashMap();
		setAttributes(attributes);
	}

	/**
	 * Accepts Integer, Double truncated (2.9 gives 2), numeric String, and null as 0; a
	 * non-numeric String throws NumberFormatException, and any other type gives 0 after a failed
	 * assertion.
	 */
	public static int toInt(Object object) {
		if (null == object) {
			return 0;
		} else if(object instanceof Integer) {
			return (Integer) object;
		} else if(object instanceof Double) {
			return ((Double) object).intValue();
		} else if(object instanceof String) {
			return new Integer((String) object).intValue();
		}
		else {
			AppUtils.checkAssertion(false);
			return 0;
		}
	}

	private void trace() {
		getClass().getSimpleName();
	}

	public final Object getAttribute(String key) {
		synchronized (lock) {
			Object value = attributes.get(key);
			return value;
		}
	}

	/**
	 * Returns a copy, so callers can't change the record's map except through setAttribute.
	 */
	public final Map getAttributes() {
		Map map = new HashMap();
		synchronized (lock) {
			Iterator iter = attributes.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Object value = attributes.get(key);
				map.put(key, value);
			}
			return map;
		}
	}

	/**
	 * A target with serverId 42 stores Integer 42; one with serverId 0 and recordId 7 stores the
	 * string ~L:7. A null record leaves the key unchanged.
	 */
	public final void setLink(Record record, String linkKey) {
		if (null != record) {
			if (record.serverId > 0) {
				setAttribute(new Integer(record.serverId), linkKey);
			} else {
				setAttribute("~L:" + new Integer(record.recordId).toString(), linkKey);
			}
		}
	}

	/**
	 * Only a real change, removing a present key or storing an unequal value, bumps version and is
	 * persisted; the store write runs outside the lock with a fresh copy of all attributes, and if
	 * it reports failure, recordChange and the root listener are skipped.
	 */
	public final void setAttribute(Object value, String key) {
		boolean saved;
		synchronized (lock) {
			saved = false;
			if (null == value) {
				if (null != attributes.get(key)) {
					attributes.remove(key);
					version++;
					saved = true;
				}
			} else {
				if (!value.equals(attributes.get(key))) {
					attributes.put(key, value);
					trace();
					version++;
					saved = true;
				}
			}
		}

		if(saved) {
			Container container = store;
			if(!container.store.updateObject(getAttributes(), recordId, true)) {
				AppUtils.checkAssertion(false);
				return;
			}
			container.recordChange();
			if(container.rootObject == this && null != container.listener) {
				container.listener.onRootChanged();
			}
		}
	}

	/**
	 * Replaces the whole map and bumps version even when nothing differs; unlike setAttribute,
	 * nothing is persisted.
	 */
	final void setAttributes(Map attributes) {
		synchronized (lock) {
			this.attributes.clear();

			if (null != attributes) {
				Iterator iter = attributes.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					Object value = attributes.get(key);
					this.attributes.put(key, value);
				}
			}
			trace();
			version++;
		}
	}

	/**
	 * Copies and returns the version under one lock, so the version matches the copied contents.
	 */
	final int copyAttributesTo(Map map) {
		synchronized (lock) {
			Iterator iter = attributes.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Object value = attributes.get(key);
				map.put(key, value);
			}
			return version;
		}
	}

	/**
	 * Local references are looked up by record id, others by server id; a missing key gives null,
	 * and a zero or negative id gives null after a failed assertion.
	 */
	public final Record getLinkedRecord(String key) {
		Object value = getAttribute(key);
		Record link = null;
		if (null == value) {
		} else if (value instanceof String && ((String) value).startsWith("~L:")) {
			int recordId = toInt(((String) value).substring(3));
			if (0 == recordId) {
				AppUtils.checkAssertion(false);
			} else {
				link = this.store.getObjectAt(recordId);
			}
		} else {
			int serverId = toInt(value);
			if (serverId <= 0) {
				AppUtils.checkAssertion(false);
			} else {
				link = this.store.getObjectById(serverId);
			}
		}
		return link;
	}

	/**
	 * Each pending key still holding a local reference is rewritten through setLink, which stores
	 * the target's server id once it has one and persists it; if the target still has no server id
	 * the same string is written back, so nothing is saved.
	 */
	final void resolveLinks() {
		if(null == pendingKeys) {
			pendingKeys = new LinkedList();
			pendingKeys.add("context");
			pendingKeys.add("original");
		}

		Iterator keys = pendingKeys.iterator();
		Object key;
		while(keys.hasNext()) {
			key = keys.next();
			Object value = getAttribute((String) key);
			if(value instanceof String && ((String) value).startsWith("~L:")) {
				Record record = getLinkedRecord((String) key);
				setLink(record, (String) key);
				Object resolved = getAttribute((String) key);
				AppUtils.checkAssertion(!(resolved instanceof String) && 0 != toInt(resolved));
			}
		}
	}

	final int getVersion() {
		synchronized (lock) {
			return version;
		}
	}

	/**
	 * Deletion is a stored attribute, deleted set to 1, saved like any other change.
	 */
	public final void markDeleted() {
		setAttribute(new Integer(1), "deleted");
	}
}
