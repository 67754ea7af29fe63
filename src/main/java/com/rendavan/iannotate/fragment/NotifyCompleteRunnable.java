/*
 * When run, passes the stored state to the next callback of an OnceCompletionListener, doing
 * nothing if that listener has no next.
 */
package com.rendavan.iannotate.fragment;

final class NotifyCompleteRunnable implements Runnable {
    final OnceCompletionListener listener;
    final Object state;

    NotifyCompleteRunnable(OnceCompletionListener listener, Object s) {
        this.listener = listener;
        this.state = s;
    }

    @Override
    public final void run() {
        if (listener.next != null) {
            listener.next.onComplete(state);
        }
    }
}
