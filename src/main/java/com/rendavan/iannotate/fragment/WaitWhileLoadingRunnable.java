/*
 * Blocks the running thread, checking every 100 ms, until owner.isLoadingSharing turns false; an
 * interrupt only ends one sleep and the loop keeps waiting.
 */
package com.rendavan.iannotate.fragment;

final class WaitWhileLoadingRunnable implements Runnable {
    final SessionShareFragment owner;

    WaitWhileLoadingRunnable(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (owner.isLoadingSharing) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // do nothing...e shouldn't really happen
            }
        }
    }
}
