/*
 * Sorts storage options by the natural order of their type, then by label using case-sensitive
 * String comparison, so "Box" precedes "box".
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.StorageOption;

import java.util.Comparator;

final class StorageOptionComparator2 implements Comparator {

	@Override
	public int compare(Object a, Object b) {
		StorageOption a2 = (StorageOption) a;
		StorageOption b2 = (StorageOption) b;
		
		int typeCompare = a2.type.compareTo(b2.type);
		if (typeCompare != 0) {
			return typeCompare;
		} else {
			return a2.label.compareTo(b2.label);
		}
	}

}
