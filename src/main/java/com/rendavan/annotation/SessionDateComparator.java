package com.rendavan.annotation;

import java.util.Comparator;

/**
 * Sorts DocumentAnnotations by date, oldest first.
 */
final class SessionDateComparator implements Comparator {

    /**
     * Orders oldest first by "created". A session without the stamp sorts after one that has it.
     */
    final SessionManager manager;

    SessionDateComparator(SessionManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        DocumentAnnotations session1 = (DocumentAnnotations) obj1;
        DocumentAnnotations session2 = (DocumentAnnotations) obj2;
        int return_val;
        // Equal stamps, or two missing stamps, yield 0.
        if (session1.document.getProperty("created") != null) {
            // Both stamped: order by the stamps themselves.
            if (session2.document.getProperty("created") == null) {
                return_val = -1;
            } else {
                return_val = session1.getCreated().compareTo(session2.getCreated());
            }
        } else {
            return_val = session2.document.getProperty("created") == null ? 0 : 1;
        }
        return return_val;
    }
}
