/*
 * Callback receiving the adapter position of a tapped activity row.
 */
package com.rendavan.iannotate.adapter;

public interface ActivityItemClickListener {
    void onItemClick(int position);
}
