/*
 * Blocks until a RemoveShareCallback result runnable clears isRemovingShare, checking every 100 ms
 * and continuing after interrupts.
 */
package com.rendavan.iannotate.fragment;

final class WaitWhileRemovingRunnable implements Runnable {
    final SessionShareFragment fragment;


    WaitWhileRemovingRunnable(SessionShareFragment sessionShareFragment) {
        fragment = sessionShareFragment;
    }

    @Override
    public void run() {
        while (fragment.isRemovingShare) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

    }
}
