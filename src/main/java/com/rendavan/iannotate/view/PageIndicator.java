package com.rendavan.iannotate.view;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager setting the active page.
	 * 
	 * @param view pager for setting
	 * @param initialPosition Active page
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that the fragment list has changed.
	 */
	public void notifyDataSetChanged();
}
