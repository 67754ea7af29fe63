/*
 * Listener with two callbacks: one takes only a position, the other also takes the View.
 */
package com.rendavan.iannotate.model;

import android.view.View;

public interface ItemClickListener {

    void onItemSelected(int position);

    void onItemClick3(View view, int position);
}
