/*
 * Builds one page per plan for the plan ViewPager, filling each my_plan_item layout from the
 * activity's parallel planNames, features and hints arrays at the page position. The button on
 * each page is chosen from the current user's plan and expiry: an upgrade button with the activity
 * as click listener, a current-plan label, or hidden. instantiateItem adds each page to the
 * container and destroyItem removes it, with the view itself serving as the page key.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.Date;
import java.util.TimeZone;

final class PlanPagerAdapter extends PagerAdapter {
    final MyPlanActivity activity;
    private LayoutInflater inflater;

    public PlanPagerAdapter(MyPlanActivity myPlanActivity, Context context) {
        this.activity = myPlanActivity;
        // The inflater comes from the context passed in, which PlanPagerSetup supplies as the
        // activity itself.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the view as its key object, so identity comparison is enough.
        return view == obj;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view2 = inflater.inflate(R.layout.my_plan_item, container, false);
        TextView textView1 = (TextView) view2.findViewById(R.id.myplan_pager_title_text);
        TextView textView2 = (TextView) view2.findViewById(R.id.myplan_pager_feature1_text);
        TextView textView3 = (TextView) view2.findViewById(R.id.myplan_pager_feature2_text);
        TextView textView4 = (TextView) view2.findViewById(R.id.myplan_pager_feature3_text);
        TextView textView5 = (TextView) view2.findViewById(R.id.myplan_pager_feature4_text);
        TextView textView6 = (TextView) view2.findViewById(R.id.myplan_pager_inapp_hint_text);
        Button button = (Button) view2.findViewById(R.id.myplan_pager_inapp_trial_btn);
        LinearLayout linearLayout = (LinearLayout) view2.findViewById(R.id.myplan_feature4_container);
        textView1.setText(activity.planNames[position]);
        textView2.setText(activity.features1[position]);
        textView3.setText(activity.features2[position]);
        textView4.setText(activity.features3[position]);
        textView5.setText(activity.features4[position]);
        textView6.setText(activity.hints[position]);
        // Every page hides the fourth feature row, although its text is set above.
        linearLayout.setVisibility(View.GONE);
        // The position is stored as the tag because every upgrade button shares the activity as
        // its click listener.
        button.setTag(position);
        Date currentDate = IAnnotateUtils.convertTimeZone(new Date(System.currentTimeMillis()), TimeZone.getTimeZone("UTC"));
        User user = IAnnotateUtils.getCurrentUser(activity);
        // isExpired is true only for an active user whose expiresAt, in milliseconds, is at or
        // before now converted to UTC; for example expiresAt equal to the current time counts as
        // expired. An inactive user is never treated as expired here.
        boolean isExpired = user.isActive() && user.getExpiresAt() <= currentDate.getTime();
        // Positions are matched against the InAppProducts ordinals, so the order of planNames must
        // follow that enum.
        if (position == MyPlanActivity$InAppProducts.STARTER.ordinal()) {
            if (user.isInFreePlan()) {
                button.setBackgroundColor(activity.getResources().getColor(R.color.orage_bg));
                button.setTextColor(activity.getResources().getColor(R.color.white));
                button.setText(activity.getText(R.string.upgrade_to_starter));
                button.setOnClickListener(activity);
            } else if (!isExpired && user.isInProPlan()) {
                button.setVisibility(View.INVISIBLE);
            } else {
                button.setTextColor(activity.getResources().getColor(R.color.black));
                button.setBackgroundResource(R.drawable.edittext_thin_border);
                button.setText(activity.getString(R.string.your_current_plan));
            }
        } else if (position == MyPlanActivity$InAppProducts.FREE.ordinal()) {
            if (user.isInFreePlan()) {
                button.setTextColor(activity.getResources().getColor(R.color.black));
                button.setText(activity.getString(R.string.your_current_plan));
                button.setOnClickListener(null);
            } else {
                button.setVisibility(View.INVISIBLE);
            }
        } else if (position == MyPlanActivity$InAppProducts.PRO.ordinal()) {
            // Upgrade is offered when the pro plan has expired or the user is on another plan;
            // only an unexpired pro user sees the current-plan label.
            if (isExpired || !user.isInProPlan()) {
                button.setBackgroundColor(activity.getResources().getColor(R.color.orage_bg));
                button.setTextColor(activity.getResources().getColor(R.color.white));
                button.setText(activity.getText(R.string.upgrade_to_professional));
                button.setOnClickListener(activity);
            } else {
                button.setTextColor(activity.getResources().getColor(R.color.black));
                button.setBackgroundResource(R.drawable.edittext_thin_border);
                button.setText(activity.getString(R.string.your_current_plan));
            }
        }
        container.addView(view2);
        return view2;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
        // The cast requires my_plan_item's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) obj);
    }

    @Override
    public final int getCount() {
        // The page count follows planNames, so features1 to features4 and hints need at least as
        // many entries.
        return activity.planNames.length;
    }
}
