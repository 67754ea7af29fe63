/*
 * Requests contacts permission and then calls markLoaded when the field gains focus while
 * owner.hasLoaded is false. Losing focus never triggers anything.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class FocusChangeListener implements OnFocusChangeListener {
    final SessionShareFragment owner;

    FocusChangeListener(SessionShareFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !owner.hasLoaded) {
            owner.requestContactsPermission();
            owner.markLoaded();
        }
    }
}
