/*
 * Restores the non-fullscreen layout. On tablets it rebuilds the toolbar and slides the main menu
 * in from the right, ending with ExitFullscreenAnimationListener. On every device it clears the
 * shared fullscreen flag, notifies the reader view, hides the top bar, and re-pads the reader
 * view. Unlike EnterFullscreenRunnable, it leaves action mode as it is.
 */
package com.rendavan.iannotate.fragment;

import android.os.Handler;
import android.view.animation.AnimationUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.PdfActivity;
import com.rendavan.iannotate.model.AppState;

final class ExitFullscreenRunnable implements Runnable {
    final PdfFragment fragment;

    ExitFullscreenRunnable(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void run() {
        if (fragment.isTablet) {
            fragment.slideInAnimation = AnimationUtils.loadAnimation(fragment.getActivity(),
                    R.anim.slide_in_right);

            fragment.slideInAnimation
                    .setAnimationListener(new ExitFullscreenAnimationListener(this));

            if (fragment.isTablet) {
                fragment.buildPhoneToolbar();
            }

            fragment.mainMenuLayout.startAnimation(fragment.slideInAnimation);
        }
        // Clears the flag in the AppState singleton, so every reader of it sees the change.
        AppState.getInstance().fullscreen = false;
        fragment.readerView.onFullscreen(false);
        ((PdfActivity) fragment.getActivity()).animateTopBarHide();

        // On tablets the padding is the main menu width on the left and one tab height on top; on
        // phones it is one tab height at top and bottom.
        if (fragment.isTablet) {
            fragment.readerView.setPadding(fragment.getResources().getDimensionPixelSize
                    (R.dimen.main_menu_layout_width), fragment.getResources().getDimensionPixelSize
                    (R.dimen.tab_height), 0, 0);
        } else {
            fragment.readerView.setPadding(0, fragment.getResources()
                    .getDimensionPixelSize(R.dimen.tab_height), 0, fragment.getResources()
                    .getDimensionPixelSize(R.dimen.tab_height));
        }

        // fragment.delayedRunnable runs 400 ms later on this thread's Looper, which must exist for
        // new Handler() to work.
        new Handler().postDelayed(fragment.delayedRunnable, 400);
    }
}
