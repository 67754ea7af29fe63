/*
 * Keeps its thread busy, checking every 100 ms, until the owner's pendingUpdate flag is false; an
 * interrupt does not end the wait.
 */
package com.rendavan.iannotate.fragment;

final class WaitForBusyRunnable implements Runnable {

    final ShareCollaboratorFragment owner;

    WaitForBusyRunnable(ShareCollaboratorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (this.owner.pendingUpdate) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

}
