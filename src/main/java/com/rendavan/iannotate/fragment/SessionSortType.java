/*
 * Chooses the key that `SessionComparator` sorts sessions by: name or modification.
 */
package com.rendavan.iannotate.fragment;

enum SessionSortType {
    NAME, MODIFIED
}
