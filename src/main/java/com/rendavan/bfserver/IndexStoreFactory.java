/*
 * Opens an IndexStore from a string and a directory path.
 */
package com.rendavan.bfserver;

public interface IndexStoreFactory {
	IndexStore open(String someString, String someDirPath) ;
}
