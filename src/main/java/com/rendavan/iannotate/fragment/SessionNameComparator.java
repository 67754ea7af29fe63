package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.util.DebugLog;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders sessions by name with the default-locale Collator. When descending, the sign of the
 * result is flipped.
 */
final class SessionNameComparator implements Comparator {
  final SessionBrowserFragment owner;
  final boolean ascending;

  SessionNameComparator(SessionBrowserFragment fb, boolean bl) {
    owner = fb;
    ascending = bl;
  }

  @Override
  public final int compare(Object obj, Object obj1) {
    int result;
    DocumentAnnotations sobj = ((DocumentAnnotations) obj);
    DocumentAnnotations sobj1 = ((DocumentAnnotations) obj1);
    String s = sobj.getName();
    String s1 = sobj1.getName();
    // A null name compares equal to anything. Collections.sort is stable, so such a session keeps
    // its relative place.
    if ((s == null) || (s1 == null)) {
      result = 0;
    } else {
      result = (Collator.getInstance().compare(s, s1));
      if (!ascending) {
        if (result < 0)
          result = 1;
        else if (result > 0)
          result = -1;
      }

      DebugLog.debug();
    }
    return result;
  }
}
