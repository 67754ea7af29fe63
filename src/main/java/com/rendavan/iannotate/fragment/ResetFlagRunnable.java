/*
 * Clears the shared selectionActive flag in AppState. StartSessionShareRunnable posts this
 * runnable 500 ms after opening the share screen.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.model.AppState;

final class ResetFlagRunnable implements Runnable {
    final StartSessionShareRunnable parent;

    ResetFlagRunnable(StartSessionShareRunnable r) {
        parent = r;
    }

    @Override
    public final void run() {
        AppState.getInstance().selectionActive = false;
    }
}
