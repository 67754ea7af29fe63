/*
 * Toggles the PdfActivityV2 header between normal and fullscreen modes, keeping the window's
 * fullscreen flag, the activity's isFullscreen field and the shared AppState fullscreen value in
 * step. hideHeader and showHeader each set busy, start an animation, and hand a Runnable down the
 * animation path that clears busy when the toolbar slide finishes. Calls arriving while busy,
 * while disabled, or when the header is already in the requested state are dropped. Tablets slide
 * only the fragment's toolbar; other devices also animate the top bar height and icons, and their
 * toolbar slides only after the icon animation ends.
 */
package com.rendavan.iannotate;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.mupdf.MuPDFReflowView.ReflowViewMode;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.HeightAnimation;

final class HeaderVisibilityController
    implements ReaderCallbacks {

    /**
     * Set while a show or hide animation runs and cleared only by the completion Runnable, so a
     * second toggle before the slide ends is ignored.
     */
    boolean busy;
    /**
     * When true, both toggles return at once; nothing in this class sets it.
     */
    boolean disabled;
    final PdfActivityV2 activity;

    HeaderVisibilityController(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void onSessionChanged(DocumentAnnotations dannotations)
    {
    }

    @Override
    public final void onReflowModeChanged(ReflowViewMode reflowviewmode)
    {
    }

    @Override
    public final void showHeader(Runnable runnable)
    {
        if(!activity.isFullscreen || disabled || busy)
        {
        	return;
        }
    	busy = true;
        // Wraps the caller's runnable, which may be null, so that busy is cleared after it runs.
        HideDoneRunnable hidedonerunnable = new HideDoneRunnable(this, runnable);
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN; clearing it brings the status bar
        // back.
        activity.getWindow().clearFlags(1024);
        Animation animation;
        if (activity.tablet)
        {
            // Tablet path: the toolbar slide itself calls the wrapping runnable on completion.
            activity.pdfFragment.slideInToolbar(hidedonerunnable);
        } else
        {
            HeightAnimation heightanimation = new HeightAnimation(activity.topBarLayout, IAnnotateUtils.dpToPx(activity, 25), IAnnotateUtils.dpToPx(activity, 25), true);
            heightanimation.setDuration(350L);
            activity.topBarLayout.startAnimation(heightanimation);
            Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.pdf_header_left_icon_in);
            animation1.setDuration(350L);
            // The toolbar slide waits for the left icon animation to end; that listener restores
            // icon visibility and then slides the toolbar in with hidedonerunnable.
            animation1.setAnimationListener(new ShowHeaderAnimationListener(this, hidedonerunnable));
            activity.browseSessionsImage.startAnimation(animation1);
            activity.topBarDivider.startAnimation(animation1);
            animation = AnimationUtils.loadAnimation(activity, R.anim.pdf_header_right_icon_in);
            activity.searchUtilButton.startAnimation(animation);
            // Removes the reveal tap handler that hideHeader installed.
            activity.topBarLayout.setOnClickListener(null);
        }
        // The state flips at once, before the animations finish; busy blocks re-entry in the
        // meantime.
        activity.isFullscreen = false;
        AppState.getInstance().fullscreen = false;
    }

    @Override
    public final void hideHeader()
    {
        if(activity.isFullscreen || disabled || busy)
        {
        	return;
        }

    	Animation animation;
        busy = true;
        ShowHeaderEndRunnable showheaderendrunnable = new ShowHeaderEndRunnable(this);
        // Setting FLAG_FULLSCREEN (1024) in both value and mask hides the status bar.
        activity.getWindow().setFlags(1024, 1024);
        if (activity.tablet)
        {
            activity.pdfFragment.slideOutToolbar(showheaderendrunnable);
        } else
        {
            // Shrinks the top bar from its current height down to the document name label height,
            // leaving only that label's strip.
            HeightAnimation heightanimation = new HeightAnimation(activity.topBarLayout, activity.topBarLayout.getHeight(), activity.getResources().getDimensionPixelSize(R.dimen.doc_name_label_height), false);
            heightanimation.setDuration(350L);
            activity.topBarLayout.startAnimation(heightanimation);
            Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.pdf_header_left_icon_out);
            // When the left icon animation ends, the listener hides the icons and slides the
            // toolbar out with showheaderendrunnable, which clears busy.
            animation1.setAnimationListener(new HideHeaderAnimationListener(this, showheaderendrunnable));
            activity.browseSessionsImage.startAnimation(animation1);
            activity.topBarDivider.startAnimation(animation1);
            animation = AnimationUtils.loadAnimation(activity, R.anim.pdf_header_right_icon_out);
            activity.searchUtilButton.startAnimation(animation);
            // While hidden, tapping the remaining bar shows the header again.
            activity.topBarLayout.setOnClickListener(new HeaderRevealClickListener(this));
        }
        activity.isFullscreen = true;
        AppState.getInstance().fullscreen = true;
    }

    @Override
    public final boolean isReflowSupported(String s)
    {
        return false;
    }

    @Override
    public final ReflowViewMode getReflowMode(String s)
    {
    	return null;
    }

    @Override
    public final boolean isHeaderHidden()
    {
        return activity.isFullscreen;
    }
}
