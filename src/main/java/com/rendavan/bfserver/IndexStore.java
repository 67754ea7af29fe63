/*
 * Search store: look up an entry across given fields, test for a match, and close.
 */
package com.rendavan.bfserver;

import java.util.List;

public interface IndexStore {
	String getName();

	List search(String searchEntry, String[] fields);

	boolean matches(String searchEntry, String[] fields);

	void close();
}
