/*
 * Click handler installed on the top bar while the header is hidden; a tap asks the
 * HeaderVisibilityController to show the header again with no completion callback.
 */
package com.rendavan.iannotate;

import android.view.View;

final class HeaderRevealClickListener
                    implements View.OnClickListener {

    final HeaderVisibilityController controller;

    HeaderRevealClickListener(HeaderVisibilityController headervisibilitycontroller)
    {
        controller = headervisibilitycontroller;
    }

    @Override
    public final void onClick(View view)
    {
        controller.showHeader((Runnable)null);
    }
}
