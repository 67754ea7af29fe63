/*
 * Animation listener for the file browser search field that shows the cursor when the animation
 * ends; the start and repeat callbacks do nothing.
 */
package com.rendavan.iannotate.fragment;

import android.view.animation.Animation;

final class SearchAnimationListener implements Animation.AnimationListener {
  final FileBrowserFragment fragment;

  SearchAnimationListener(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // Showing the cursor only at the end keeps it hidden while the field is still animating.
    this.fragment.searchField.setCursorVisible(true);
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {
  }

  @Override
  public final void onAnimationStart(Animation animation) {
  }
}
