/*
 * Restores the non-fullscreen layout of the PDF screen. On tablets the toolbar is rebuilt and the
 * main menu slides in from the right, and EnterFullscreenAnimationListener shows the menu at the
 * end. On every device the code clears the shared fullscreen flag, leaves action mode, notifies
 * the reader view and the top bar, and re-pads the reader view. It then posts
 * fragment.delayedRunnable 400 ms later.
 */
package com.rendavan.iannotate.fragment;

import android.os.Handler;
import android.view.animation.AnimationUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.PdfActivity;
import com.rendavan.iannotate.model.AppState;

final class EnterFullscreenRunnable implements Runnable {
    final PdfFragment fragment;

    EnterFullscreenRunnable(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void run() {
        if (fragment.isTablet) {
            // The animation is kept in the fragment's slideInAnimation field, which
            // ExitFullscreenRunnable also overwrites.
            fragment.slideInAnimation = AnimationUtils.loadAnimation(fragment.getActivity(),
                    R.anim.slide_in_right);

            fragment.slideInAnimation
                    .setAnimationListener(new EnterFullscreenAnimationListener(this));

            if (fragment.isTablet) {
                fragment.buildPhoneToolbar();
            }

            fragment.mainMenuLayout.startAnimation(fragment.slideInAnimation);
        }
        // AppState is a shared singleton, so this flag change is seen app-wide.
        AppState.getInstance().fullscreen = false;
        // Unlike ExitFullscreenRunnable, this runnable also ends action mode.
        fragment.exitActionMode(true);
        fragment.readerView.onFullscreen(false);
        ((PdfActivity) fragment.getActivity()).animateTopBarHide();

        if (fragment.isTablet) {
            // On tablets the left padding is the main menu width and the top padding is one tab
            // height; on phones one tab height is reserved at both top and bottom.
            fragment.readerView.setPadding(fragment.getResources()
                    .getDimensionPixelSize(R.dimen.main_menu_layout_width), fragment
                    .getResources().getDimensionPixelSize(R.dimen.tab_height), 0, 0);

        } else {
            fragment.readerView.setPadding(0, fragment.getResources().getDimensionPixelSize(
                    R.dimen.tab_height), 0, fragment.getResources().getDimensionPixelSize
                    (R.dimen.tab_height));
        }

        // new Handler() binds to the current thread's Looper, so run() must execute on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(fragment.delayedRunnable, 400);
    }
}
