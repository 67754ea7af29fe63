/*
 * Background thread that waits 100 ms and then sends message 1 to the controller's handler, so the
 * follow-up runs on that handler's thread.
 */
package com.rendavan.iannotate.view;

import com.rendavan.iannotate.util.DebugLog;

final class DelayThread extends Thread {
    final TypeWriterAccessoryController owner;

    DelayThread(TypeWriterAccessoryController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            sleep(100);
            owner.handler.sendEmptyMessage(1);
        } catch (InterruptedException e) {
            // If interrupted during the wait, only an error is logged and no message is sent.
            DebugLog.error();
        }
    }
}
