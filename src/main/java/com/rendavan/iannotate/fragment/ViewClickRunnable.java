/*
 * Runnable that simulates a tap by calling performClick on the view it was given.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;

final class ViewClickRunnable implements Runnable {
    private final ViewClickPoster task; private final View view;
    ViewClickRunnable(ViewClickPoster task, View view) {
        this.task = task; this.view = view;
    }
    @Override public final void run() { view.performClick(); }
}
