package com.rendavan.iannotate.view;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The Class SlideInAnimation.
 */
final class SlideInAnimation extends TranslateAnimation {

  /** The click listener. */
  final MenuItemClickListener clickListener;

  /** The parent layout. */
  final LinearLayout subMenuLayout;

  /**
   * Constructor. to create a new SlideInAnimation.<br>
   * @param listener
   *            the listener
   * @param deltaY
   *            the delta y
   * @param parent
   *            the parent
   */
  SlideInAnimation(MenuItemClickListener listener, float deltaY, LinearLayout parent) {
    // Only the Y delta is non-zero, so the layout moves straight down from 0 to deltaY.
    super(0, 0, 0, deltaY);

    clickListener = listener;
    subMenuLayout = parent;
  }

  /*
   * (non-Javadoc)
   * @see android.view.animation.TranslateAnimation#applyTransformation(float, android.view.animation.Transformation)
   */
  @Override
  protected final void applyTransformation(float interpolatedTime, Transformation t) {
    // Child 0 has to be a MenuItemView. Its icon alpha follows the slide, e.g. interpolatedTime
    // 0.5 gives (int)127.5 = 127.
    MenuItemView itemView = (MenuItemView)(subMenuLayout.getChildAt(0));
    itemView.setIconAlpha((int)(255 * interpolatedTime), true);
    super.applyTransformation(interpolatedTime, t);
  }
}
