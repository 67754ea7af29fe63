/*
 * Completion step for showing the header: runs the caller's optional runnable, then clears the
 * controller's busy flag so the next show or hide can start.
 */
package com.rendavan.iannotate;

final class HideDoneRunnable
    implements Runnable {

    final HeaderVisibilityController controller;
    final Runnable onDone;

    HideDoneRunnable(HeaderVisibilityController headervisibilitycontroller, Runnable runnable)
    {
        controller = headervisibilitycontroller;
        onDone = runnable;
    }

    @Override
    public final void run()
    {
        if (onDone != null)
        {
            onDone.run();
        }
        controller.busy = false;
    }
}
