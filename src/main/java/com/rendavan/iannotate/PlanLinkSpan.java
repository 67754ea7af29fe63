/*
 * Clickable text span on the plan screen that starts the support email through
 * IAnnotateUtils.sendSupportEmail when tapped.
 */
package com.rendavan.iannotate;

import android.text.style.ClickableSpan;
import android.view.View;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class PlanLinkSpan extends ClickableSpan {
    final MyPlanActivity activity;

    PlanLinkSpan(MyPlanActivity myPlanActivity) {
        this.activity = myPlanActivity;
    }

    @Override
    public final void onClick(View view) {
        IAnnotateUtils.sendSupportEmail(activity);
    }
}
