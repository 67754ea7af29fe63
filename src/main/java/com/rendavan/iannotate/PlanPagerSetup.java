/*
 * Attaches a PlanPagerAdapter to the activity's pager, styles the page indicator and selects the
 * starting page.
 */
package com.rendavan.iannotate;

import com.rendavan.android.iannotate.R;

final class PlanPagerSetup implements Runnable {
	final MyPlanActivity activity;
	final float density;

	PlanPagerSetup(MyPlanActivity myPlanActivity, float density) {
		this.activity = myPlanActivity;
		this.density = density;
	}

	@Override
	public final void run() {
		PlanPagerAdapter adapter = new PlanPagerAdapter(activity, activity);
		activity.pager.setAdapter(adapter);
		activity.pageIndicator.setViewPager(activity.pager);
		// The indicator dot radius is 5 dp scaled by density, for example 10 px at density 2.0.
		activity.pageIndicator.setRadius(5 * density);
		activity.pageIndicator.setPageColor(activity.getResources().getColor(R.color.search_grey_active));
		activity.pageIndicator.setFillColor(activity.getResources().getColor(R.color.dark_gray));
		if (activity.getIntent().getExtras() != null) {
			// With extras present, a missing Advertising Position key reads as 0 from getInt; the
			// jump is made without animation.
			int advPosition = activity.getIntent().getExtras().getInt("Advertising Position");
			activity.pageIndicator.setCurrentItem(advPosition);
			activity.pager.setCurrentItem(advPosition, false);
		} else {
			activity.pageIndicator.setCurrentItem(0);
			activity.pager.setCurrentItem(0);
		}
	}
}
