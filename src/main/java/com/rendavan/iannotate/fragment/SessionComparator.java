/*
 * Compares sessions for sorting by the given sort type: by name ignoring case, or by modified
 * value in ascending order.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;

import java.util.Comparator;

final class SessionComparator implements Comparator {
  final FileBrowserFragment fragment;
  final SessionSortType sortType;

  SessionComparator(FileBrowserFragment fragment, SessionSortType sortType) {
    super();
    this.fragment = fragment;
    this.sortType = sortType;
  }

  @Override
  public final int compare(Object o1, Object o2) {
    DocumentAnnotations first = (DocumentAnnotations)o1;
    DocumentAnnotations second = (DocumentAnnotations)o2;
    int result = 0;
    // Any sort type other than NAME or MODIFIED leaves result at 0, so such sessions compare as
    // equal.
    switch(sortType) {
      case NAME:
        // Case is ignored, so "alpha" and "Alpha" compare as 0.
        result = String.CASE_INSENSITIVE_ORDER.compare(first.getName(), second.getName());
        break;
      case MODIFIED:
        // If either modified value is null the pair compares as equal.
        if (first.getModified() != null && second.getModified() != null) {
          result = first.getModified().compareTo(second.getModified());
        } else {
          result = 0;
        }
    }

    return result;
  }
}
