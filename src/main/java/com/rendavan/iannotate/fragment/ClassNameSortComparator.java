/*
 * Orders maps by their "simpleName" String with case-sensitive compareTo, so "Zeta" sorts before
 * "alpha".
 */
package com.rendavan.iannotate.fragment;

import java.util.Comparator;
import java.util.HashMap;

final class ClassNameSortComparator implements Comparator {
  ClassNameSortComparator() {
    super();
  }

  @Override
  public final int compare(Object first, Object second) {
    HashMap firstMap = (HashMap) first;
    HashMap secondMap = (HashMap) second;
    // A null "simpleName" in the first map throws NullPointerException.
    return ((String) firstMap.get("simpleName")).compareTo((String) secondMap.get("simpleName"));
  }
}
