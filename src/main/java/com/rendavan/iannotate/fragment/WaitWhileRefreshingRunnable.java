/*
 * Blocks until SessionShareFragment.isRefreshing becomes false, checking every 100 ms. An
 * interrupt is ignored and polling continues.
 */
package com.rendavan.iannotate.fragment;

final class WaitWhileRefreshingRunnable implements Runnable {
    final SessionShareFragment fragment;

    WaitWhileRefreshingRunnable(SessionShareFragment sessionShareFragment) {
        fragment = sessionShareFragment;
    }

    @Override
    public void run() {
        while (fragment.isRefreshing) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
