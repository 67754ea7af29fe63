/*
 * Orders maps by the String each holds under "simpleName", using String.compareTo, so the ordering
 * is case-sensitive.
 */
package com.rendavan.iannotate.fragment;

import java.util.Comparator;
import java.util.HashMap;

final class ClassNameComparator implements Comparator {
  ClassNameComparator() {
    super();
  }

  @Override
  public final int compare(Object first, Object second) {
    HashMap firstMap = (HashMap) first;
    HashMap secondMap = (HashMap) second;
    // Both maps must hold a String under "simpleName"; a null first value throws
    // NullPointerException.
    return ((String) firstMap.get("simpleName")).compareTo((String) secondMap.get("simpleName"));
  }
}
