/*
 * Deferred task that syncs the user's data for MyPlanFragment's activity, passing true;
 * MyPlanFragment posts it 100 ms after first creation.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class DelayedCallRunnable implements Runnable
{
	final MyPlanFragment fragment;

	DelayedCallRunnable(MyPlanFragment myPlanFragment)
	{
		fragment = myPlanFragment;
	}

	public final void run()
	{
		IAnnotateUtils.syncUserData(fragment.getActivity(), true);
	}
}
