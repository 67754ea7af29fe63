/*
 * Completion step for hiding the header: clears the controller's busy flag once the toolbar has
 * slid out.
 */
package com.rendavan.iannotate;

final class ShowHeaderEndRunnable
    implements Runnable {

    final HeaderVisibilityController controller;
    final Runnable onDone;

    ShowHeaderEndRunnable(HeaderVisibilityController headervisibilitycontroller)
    {
        controller = headervisibilitycontroller;
        // onDone is always null here, so run only resets busy.
        onDone = null;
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
