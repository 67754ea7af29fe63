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
    // A null name sorts after every named session, and two null names compare equal. Collections.sort
    // is stable, so unnamed sessions keep their relative place.
    if ((s == null) || (s1 == null)) {
      result = (s == null) ? ((s1 == null) ? 0 : 1) : -1;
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
