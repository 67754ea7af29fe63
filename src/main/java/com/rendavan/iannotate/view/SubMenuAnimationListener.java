package com.rendavan.iannotate.view;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * Animation listener that removes the animated layout from the menu when the animation starts and keeps the
 * selected item view hidden until the animation ends.
 */
final class SubMenuAnimationListener implements Animation.AnimationListener {

  /** The click listener. */
  final MenuItemClickListener clickListener;

  /** The parent layout. */
  final LinearLayout subMenuLayout;

  /** The selected view. */
  final MenuItemView itemView;

  /**
   * Constructor. to create a new SubMenuAnimationListener.<br>
   * @param listener
   *            the listener
   * @param parent
   *            the parent
   * @param view
   *            the view
   */
  SubMenuAnimationListener(MenuItemClickListener listener, LinearLayout parent, MenuItemView view) {

    clickListener = listener;
    subMenuLayout = parent;
    itemView = view;
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // Shows the view again that was hidden when the animation started.
    itemView.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onAnimationRepeat(Animation animation) {}

  @Override
  public final void onAnimationStart(Animation animation) {
    final MenuListView menu = clickListener.parentMenu;
    // The animated layout leaves the menu as soon as the slide starts, and the selected view stays
    // hidden until it ends.
    menu.removeView(subMenuLayout);
    itemView.setVisibility(View.INVISIBLE);
  }
}
