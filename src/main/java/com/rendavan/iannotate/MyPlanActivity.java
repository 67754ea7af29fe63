/*
 * Presents the plan pager and runs in-app upgrades. A tap on a plan button starts a purchase
 * through billingHelper. The billing result arrives in onActivityResult under request 100 and is
 * kept as pendingPurchase, and the reply to a SimpleRequest decides the outcome. On success, the
 * user's tier is compared before and after the helper processes the reply. A move from starter to
 * professional shows a non-cancelable notice whose positive button closes with RESULT_OK; any
 * other case closes with RESULT_OK at once. On failure, a pending purchase with a token is stored
 * and verified, and the same tier check follows.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.dto.SimpleRequest;
import com.rendavan.iannotate.fragment.AlertDialogFragment;
import com.rendavan.iannotate.inapp.InAppBillingHelper;
import com.rendavan.iannotate.inapp.Purchase;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.CirclePageIndicator;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

/**
 * Screen that lists the available plans and handles in-app upgrades.
 */
public class MyPlanActivity extends PopupActivity implements View.OnClickListener {

	private static final String TAG5 = MyPlanActivity.class.getSimpleName();

	ViewPager pager;
	CirclePageIndicator pageIndicator;
	/**
	 * Posted on the inherited handler in onCreate and removed in onDestroy.
	 */
	Runnable hintRunnable = new MyPlanInitRunnable(this);
	CharSequence[] planNames;
	CharSequence[] features1, features2, features3, features4;
	CharSequence hints[];
	InAppBillingHelper billingHelper;

	private TextView doneText;
	/**
	 * Set from the billing result in onActivityResult and read by onError to verify the purchase
	 * again.
	 */
	private Purchase pendingPurchase;

	@Override
	public final void onResponse(Response response) {
		if (response.getName().equals(SimpleRequest.TAG)) {
			// The tier is read on both sides of handleResponse so an upgrade made by that call can
			// be seen. For example, "starter" before and "professional" after shows the dialog.
			String oldTier = IAnnotateUtils.getCurrentUser(this).getTier();
			billingHelper.handleResponse(response);
			String newTier = IAnnotateUtils.getCurrentUser(this).getTier();
			if (oldTier.equals("starter") && newTier.equals("professional")) {
				AlertDialogFragment alert = AlertDialogFragment.createAlert(
						"dialog_pro_upgrade", 2, getString(R.string.upgrade),
						getString(R.string.pro_upgrade_message));
				alert.setCancelable(false);
				alert.show(getSupportFragmentManager(), null);
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			super.onResponse(response);
		}
	}

	@Override
	public final void onPositiveClick(String tag, DialogInterface dialog) {
		// Ends the flow started by the non-cancelable upgrade notice by returning RESULT_OK to the
		// caller.
		if ("dialog_pro_upgrade".equals(tag)) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			super.onPositiveClick(tag, dialog);
		}
	}

	@Override
	public final void onError(FailureResponse fResponse) {
		if (fResponse.getName().equals(SimpleRequest.TAG)) {
			// Without a pending purchase carrying a token, the failure is dropped: no result is
			// set and the screen stays open.
			if (pendingPurchase != null
					&& !TextUtils.isEmpty(pendingPurchase.getToken())) {
				IAnnotateUtils.storeObject(this, "purchase", pendingPurchase);
				String oldTier = IAnnotateUtils.getCurrentUser(this).getTier();
				billingHelper.verifyPurchase(pendingPurchase);
				String newTier = IAnnotateUtils.getCurrentUser(this).getTier();
				if (oldTier.equals("starter") && newTier.equals("professional")) {
					AlertDialogFragment alert = AlertDialogFragment.createAlert(
							"dialog_pro_upgrade", 2, getString(R.string.upgrade),
							getString(R.string.pro_upgrade_message));
					alert.setCancelable(false);
					alert.show(getSupportFragmentManager(), null);
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		} else {
			super.onError(fResponse);
		}
	}

	@Override
	protected final String getPopupTitle() {
		return getString(R.string.upgrade_folia);
	}

	@Override
	protected final int getPopupColor() {
		return getResources().getColor(R.color.light_grey);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.stay, R.anim.slide_bottom_up);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 100) {
			// Keeps whatever the helper returns, possibly null, for onError to use.
			pendingPurchase = billingHelper.handleActivityResult(resultCode, intent);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Routes back through finish so the overridden exit animation plays. No result is set, so
		// the caller sees the default RESULT_CANCELED.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.myplan_pager_inapp_trial_btn) {
			getAppInstance().trackEvent("User Account",
					"click", IAnnotateUtils.getLocalizedString(this, R.string.upgrade_to_starter)
					 );
			// The button's tag must be an Integer holding a product ordinal. 1 starts the STARTER
			// purchase and 2 the PRO one; 0 (FREE) or any other value does nothing.
			int id = (Integer) v.getTag();
			DebugLog.e();
			if (id == MyPlanActivity$InAppProducts.STARTER.ordinal()) {
				billingHelper.startPurchase("password_verification_request_basic");
			} else if (id == MyPlanActivity$InAppProducts.PRO.ordinal()) {
				billingHelper.startPurchase("password_verification_request_pro");
			}
		} else if (v == this.doneText) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation is locked to portrait before super.onCreate on layouts where the isTab
		// resource is false.
		if (!this.getResources().getBoolean(R.bool.isTab)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);
		if (!isFinishing()) {
			setContentView(R.layout.activity_myplan);
			getActionBar().setDisplayShowHomeEnabled(false);
			float density = getResources().getDisplayMetrics().density;
			pager = (ViewPager) findViewById(R.id.myplan_viewpager);
			int dimensionPixelSize = getResources().getDimensionPixelSize(
					R.dimen.myplan_page_margin);
			// A negative margin pulls the pages together, so neighbouring plans overlap the
			// current one by myplan_page_margin pixels.
			pager.setPageMargin(-dimensionPixelSize);
			pager.setAnimationCacheEnabled(true);
			TextView contactText = (TextView) findViewById(R.id.myplan_contact_us_text);
			pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			// Plan names, feature rows and hints are loaded before the delayed tasks are posted,
			// so the fields are filled when those tasks run against this activity.
			planNames = getResources().getTextArray(R.array.my_plans);
			features1 = getResources().getTextArray(R.array.my_plans_features1);
			features2 = getResources().getTextArray(R.array.my_plans_features2);
			features3 = getResources().getTextArray(R.array.my_plans_features3);
			features4 = getResources().getTextArray(R.array.my_plans_features4);
			hints = getResources().getTextArray(R.array.my_plans_hints);

			// Pager setup is posted 200 ms ahead on a new Handler. The hint task is posted 500 ms
			// ahead on the inherited handler, which lets onDestroy cancel it.
			new Handler().postDelayed(new PlanPagerSetup(this, density), 200);
			handler.postDelayed(hintRunnable, 500);

			SpannableString span = new SpannableString(
					getString(R.string.enterprise_customer));
			PlanLinkSpan planLinkSpan = new PlanLinkSpan(this);
			// The link, bold and black spans share characters 46 to 56 of enterprise_customer. The
			// string must be at least 56 characters long, or setSpan throws.
			span.setSpan(planLinkSpan, 46, 56, 0);
			StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
			span.setSpan(boldSpan, 46, 56, 0);
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.black));
			span.setSpan(colorSpan, 46, 56, 0);
			// LinkMovementMethod makes the clickable span react to taps, and the transparent
			// highlight hides the press colour.
			contactText.setMovementMethod(LinkMovementMethod.getInstance());
			contactText.setText(span);
			contactText.setHighlightColor(Color.TRANSPARENT);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_cloud, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (sessionValid) {
			handler.removeCallbacks(hintRunnable);
		}
		if (billingHelper != null) {
			billingHelper.dispose();
		}
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so doneText is re-bound to the current action view,
		// which onClick compares against by identity.
		MenuItem doneItem = menu.findItem(R.id.action_done);
		LinearLayout ll = (LinearLayout) doneItem.getActionView();
		if (ll != null) {
			doneText = (TextView) ll.findViewById(R.id.menu_title_text);
			doneText.setText(getString(R.string.modal_actionbar_close));
			doneText.setTextColor(getResources().getColor(R.color.black));
			doneText.setOnClickListener(this);
		}
		return true;
	}
}
