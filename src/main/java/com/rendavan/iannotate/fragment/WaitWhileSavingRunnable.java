/*
 * Blocks the running thread, checking every 100 ms, until owner.isSharing turns false, which
 * SharingCallback2 does on either outcome; interrupts do not end the wait.
 */
package com.rendavan.iannotate.fragment;

final class WaitWhileSavingRunnable implements Runnable {
    final SessionShareFragment owner;

    WaitWhileSavingRunnable(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (owner.isSharing) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // do nothing...e shouldn't really happen
            }
        }
    }
}
