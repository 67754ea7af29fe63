/*
 * Holds a progress task open until removeSharing's unshare finishes, polling the owner's removing
 * flag every 100 ms; an interrupt does not end the wait.
 */
package com.rendavan.iannotate.fragment;

final class WaitForRemovalRunnable implements Runnable {

    final ShareCollaboratorFragment owner;

    WaitForRemovalRunnable(ShareCollaboratorFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (this.owner.removing) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

            }

        }
    }

}
