/*
 * Builds and runs view animations for a tablet annotation toolbar: sideways slides loaded from
 * animation resources for a properties panel, and vertical opening and closing of a submenu
 * column. Opening a submenu does three things. It starts the column's growth, posts the given
 * event on the shared bus and slides each icon down into place. Closing runs in a fixed order.
 * First the properties panel slides away. Then the first column with more than one row is found. A
 * copy of its selected icon drifts to the top while fading, and the other icons slide up. Finally
 * the column shrinks before the caller's listener fires.
 */
package com.rendavan.iannotate.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.TabletContextualMenuEvent;
import com.rendavan.iannotate.model.OnCompleteCallbackListener;
import com.rendavan.iannotate.view.MenuIconView;
import com.rendavan.iannotate.view.TabletAnnotationMenuView;

public class ToolBarAnimationWrapper {

	private static final String TAG = ToolBarAnimationWrapper.class
			.getSimpleName();

	/**
	 * Starts the right-slide resource animation on the panel and changes nothing else, so the
	 * panel's visibility and attachment stay with the caller.
	 */
	public static void expandproperties(View propertiesLayout) {
		Animation expansion = createExpansion(propertiesLayout);
		propertiesLayout.startAnimation(expansion);
	}

	/**
	 * Returns an unstarted animation from the slide_menu_right resource, so callers can add
	 * listeners or durations before starting it.
	 */
	public static Animation createExpansion(View view) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext()
				.getApplicationContext(), R.anim.slide_menu_right);
		return animation;
	}

	public static Animation createCollapse(View view) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext()
				.getApplicationContext(), R.anim.slide_menu_left);
		return animation;
	}

	/**
	 * Pairs with createCollapseVertical: this one scales from 0 to 1 and that one from 1 to 0.
	 * Neither sets a duration, so callers in this class set 300 ms.
	 */
	public static Animation createExpansionVertical(View view) {
		return new HeightScaleAnimation(view, 0f, 1f);
	}

	public static Animation createCollapseVertical(View view) {
		return new HeightScaleAnimation(view, 1f, 0f);
	}

	/**
	 * The view's first child must be a LinearLayout holding the menu icons, or the cast below
	 * throws ClassCastException. The event is posted as soon as the growth starts, not when it
	 * ends.
	 */
	public static void expandSubmenu(final LinearLayout view,
			final TabletContextualMenuEvent event, final int selectedMenuId) {
		Animation expansion = createExpansionVertical(view);
		expansion.setDuration(300);
		view.startAnimation(expansion);
		BusProvider.getBus().post(event);
		LinearLayout menuParent = (LinearLayout) view.getChildAt(0);
		animateAddSubmenus(menuParent, selectedMenuId);
	}

	private static void animateAddSubmenus(LinearLayout menuParent,
			final int selectedMenuId) {
		// Walks the children from last to first, and each child must be a MenuIconView or the cast
		// fails.
		for (int i = menuParent.getChildCount() - 1; i >= 0; i--) {

			final MenuIconView menu = (MenuIconView) menuParent.getChildAt(i);
			final LinearLayout menuLayout = (LinearLayout) menu.getParent();

			// Y runs from -1 to 0 in parent-relative units, so each item starts one full parent
			// height above its place and slides down to it over 300 ms.
			TranslateAnimation transAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, 0,
					Animation.RELATIVE_TO_PARENT, -1f,
					Animation.RELATIVE_TO_PARENT, 0);
			transAnimation.setDuration(300);
			transAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Only the selected item is hidden while its slide runs; onAnimationEnd shows
					// it again.
					if (menu.getMenuItem().getID() == selectedMenuId) {
						menuLayout.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs for every item, which also brings back the one hidden at start.
					menuLayout.setVisibility(View.VISIBLE);
				}
			});
			menuLayout.startAnimation(transAnimation);
		}
	}

	/**
	 * Each child of menuParent is a row LinearLayout whose first child is the icon. Empty rows are
	 * skipped.
	 */
	private static void animateRemoveSubmenus(LinearLayout menuParent,
			int selectedMenuId) {
		for (int i = 0; i < menuParent.getChildCount(); i++) {
			LinearLayout menuLayout = (LinearLayout) menuParent.getChildAt(i);
			if (menuLayout.getChildCount() > 0) {
				final MenuIconView menuView = (MenuIconView) menuLayout
						.getChildAt(0);
				if (menuView.getMenuItem().getID() != selectedMenuId) {
					// Y goes from 0 to -1 of the parent height, sliding the icon up out of view.
					// At the end the icon is set GONE so it no longer takes space.
					TranslateAnimation transAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, 0,
							Animation.RELATIVE_TO_PARENT, -1f);
					transAnimation.setDuration(300);
					transAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							menuView.setVisibility(View.GONE);

						}
					});
					menuView.startAnimation(transAnimation);

				} else {
					// The selected row is hidden at once, while collapseSubmenu shows a floating
					// copy of its icon as the others slide away.
					menuLayout.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * A null or detached panel skips the animation, and the listener is called at once.
	 */
	private static void hideProperties(final View propertiesLayout,
			final OnCompleteCallbackListener listener) {

		if (propertiesLayout != null && propertiesLayout.getParent() != null) {
			Animation collapse = createCollapse(propertiesLayout);
			collapse.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The parent is checked again at the end, since it can change while the slide
					// runs.
					if (propertiesLayout != null
							&& propertiesLayout.getParent() != null) {
						((ViewGroup) propertiesLayout.getParent())
								.removeView(propertiesLayout);
					}
				}
			});
			propertiesLayout.startAnimation(collapse);
			// The listener is called right after the slide starts, not after removal, so the
			// submenu collapse runs alongside the panel slide.
			if (listener != null) {
				listener.onComplete(null);
			}
		} else {
			if (listener != null) {
				listener.onComplete(null);
			}
		}
	}

	/**
	 * The listener fires once: after the column shrink ends when a submenu is found, otherwise
	 * right away.
	 */
	public static void collapseSubmenu(final TabletAnnotationMenuView tabletMenu,
			View propertiesLayout, final OnCompleteCallbackListener listener) {
		hideProperties(propertiesLayout, new OnCompleteCallbackListener() {

			@Override
			public void onComplete(Object object) {
				boolean hasSubMenu = false;
				// Looks for a RelativeLayout whose first child is a LinearLayout with more than
				// one row. That column is treated as the open submenu, and the break below stops
				// the scan at the first match.
				for (int i = 0; i < tabletMenu.getChildCount(); i++) {
					if (tabletMenu.getChildAt(i) instanceof RelativeLayout) {
						RelativeLayout parentLayout = (RelativeLayout) tabletMenu
								.getChildAt(i);
						View view = parentLayout.getChildAt(0);
						if (view instanceof LinearLayout) {
							final LinearLayout parent = (LinearLayout) view;
							if (parent.getChildCount() > 1) {
								hasSubMenu = true;

								for (int j = 0; j < parent.getChildCount(); j++) {
									LinearLayout menuLayout = (LinearLayout) parent
											.getChildAt(j);
									if (menuLayout.getChildCount() > 0) {
										MenuIconView menuView = (MenuIconView) menuLayout
												.getChildAt(0);
										if (menuView.getMenuItem().getID() == tabletMenu
												.getSelectedMenuId()) {
											final Context mContext = tabletMenu
													.getContext();
											RelativeLayout layout = new RelativeLayout(
													mContext);
											RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
													RelativeLayout.LayoutParams.WRAP_CONTENT,
													RelativeLayout.LayoutParams.WRAP_CONTENT);
											final MenuIconView selecteMenuIconView = new MenuIconView(
													mContext, menuView.getMenuItem());
											selecteMenuIconView.setSelectedState(
													Utils.getSelectedColor(mContext,
															menuView.getMenuItem()),
													true);
											// Offset of row j, assuming all rows share one height.
											// With rows 60 px tall, the fourth row (j = 3) starts
											// at 180.
											final int topMargin = menuLayout
													.getMeasuredHeight() * j;
											params.topMargin = topMargin;
											selecteMenuIconView.setLayoutParams(params);
											layout.addView(selecteMenuIconView);
											parentLayout.addView(layout);
											Animation moveAnimation = new Animation() {
												@Override
												protected void applyTransformation(
														float interpolatedTime, Transformation t) {
													RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selecteMenuIconView
															.getLayoutParams();
													// The margin shrinks linearly to zero. At
													// interpolated time 0.5, a start margin of 180
													// becomes 90 and alpha falls from 255 to 127.
													params.topMargin = (int) (topMargin * (1.0f - interpolatedTime));
													selecteMenuIconView
															.setLayoutParams(params);
													selecteMenuIconView
															.setAlphaValue(
																	(int) ((1.0f - interpolatedTime) * 255.0f),
																	false);
													super.applyTransformation(
															interpolatedTime, t);
												}
											};
											// At 260 ms the overlay finishes before the 300 ms
											// column shrink.
											moveAnimation.setDuration(260);
											selecteMenuIconView
													.startAnimation(moveAnimation);
										}
									}
								}
								// view is the same LinearLayout as parent. It shrinks while its
								// rows slide up.
								Animation collapse = createCollapseVertical(view);
								collapse.setDuration(300);
								collapse.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										if (listener != null)
											listener.onComplete(null);
									}
								});
								view.startAnimation(collapse);
								animateRemoveSubmenus(parent,
										tabletMenu.getSelectedMenuId());
								break;
							}
						}
					}
				}
				if (!hasSubMenu && listener != null) {
					listener.onComplete(null);
				}
			}
		});
	}
}
