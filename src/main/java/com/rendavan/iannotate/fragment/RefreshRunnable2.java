/*
 * Reloads the owner's sharing data by calling loadSharing on whatever thread runs it.
 */
package com.rendavan.iannotate.fragment;

final class RefreshRunnable2 implements Runnable {
    final SessionShareFragment owner;

    RefreshRunnable2(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.loadSharing();
    }
}
