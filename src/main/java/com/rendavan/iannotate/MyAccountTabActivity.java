/*
 * Shows account options in a popup. A position reaches handleItemClick, which swaps the matching
 * fragment into the content frame, and the action bar carries logout and close buttons. Logout
 * starts in onClick through MyAccountActivity.logout. The "Logout" request then ends in
 * MyAccountActivity.finishLogout, whether it succeeds or fails. Two named background tasks finish
 * through onTaskComplete and are handed to MyAccountActivity helpers. Purchase results with
 * request code 100 go to the plan fragment when it is the one on screen.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.AccountSettingsFragment;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.ContactUsFragment;
import com.rendavan.iannotate.fragment.LegalFragment;
import com.rendavan.iannotate.fragment.MyInfoFragment;
import com.rendavan.iannotate.fragment.MyPlanFragment;
import com.rendavan.iannotate.fragment.OptionSelectListener;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.MontserratTextView;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

public class MyAccountTabActivity extends PopupActivity implements
		View.OnClickListener, OptionSelectListener {

	TextView logoutButton;

	TextView closeButton;
	/**
	 * Set as a side effect of getPopupTitle and holds the current user's name shown in the title.
	 */
	private String userName;

	@Override
	public final void onResponse(Response response) {
		// Both onResponse and onError route the "Logout" request to finishLogout, so a failed
		// logout call ends the same way as a successful one. Other requests go to the base class.
		if ("Logout".equals(response.getName())) {
			MyAccountActivity.finishLogout(this);
		} else {
			super.onResponse(response);
		}
	}

	@Override
	public final void onTaskComplete(String tag, Object data) {
		if ("task_waiting_for_disconnect".equals(tag)) {
			MyAccountActivity.handleDisconnectWaitComplete();
		} else if ("task_wait_until_download_service_stopped".equals(tag)) {
			MyAccountActivity.handleDownloadServiceStopped(this);
		} else {
			super.onTaskComplete(tag, data);
		}
	}

	@Override
	public final void onError(FailureResponse fResponse) {
		if ("Logout".equals(fResponse.getName())) {
			MyAccountActivity.finishLogout(this);
		} else {
			super.onError(fResponse);
		}
	}

	/** The screen for an account option: info, settings, contact, legal; -1 is the plan. */
	static Fragment optionFragment(int pos) {
		// Any position other than 0 to 3 or -1, for example 4 or -2, returns null, and
		// handleItemClick then reports the click as unhandled.
		Fragment fragment = null;
		switch (pos) {
		case 0:
			fragment = new MyInfoFragment();
			break;
		case 1:
			fragment = new AccountSettingsFragment();
			break;
		case -1:
			fragment = new MyPlanFragment();
			break;
		case 2:
			fragment = new ContactUsFragment();
			break;
		case 3:
			fragment = new LegalFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public final boolean handleItemClick(int pos) {
		boolean handled = false;

		Fragment fragment = optionFragment(pos);
		if (fragment != null) {
			handled = true;
			// replace drops whichever option fragment was shown. commitAllowingStateLoss lets the
			// swap happen even after state has been saved, but such a swap is not kept on restore.
			getSupportFragmentManager().beginTransaction().replace(R.id.my_account_content_frame, fragment)
					.commitAllowingStateLoss();
		}
		return handled;
	}

	@Override
	protected final String getPopupTitle() {
		userName = IAnnotateUtils.getCurrentUser(this).getName();
		String accountOf = getString(R.string.account_user);
		// String.format fills the account_user pattern with the name, so the pattern needs a
		// matching format specifier.
		return String.format(accountOf, userName);
	}

	@Override
	protected final int getPopupColor() {
		return getResources().getColor(R.color.orange);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the popup leaves with the stay/slide_bottom_up animation pair
		// instead of the default transition.
		this.overridePendingTransition(R.anim.stay, R.anim.slide_bottom_up);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// Only a successful result for code 100 is forwarded, and only when the plan fragment
			// is in the frame. Other results for code 100 are dropped without reaching the base
			// class.
			if (resultCode == Activity.RESULT_OK) {
				CallbackFragment fragment = (CallbackFragment) getSupportFragmentManager()
						.findFragmentById(R.id.my_account_content_frame);
				if (fragment instanceof MyPlanFragment) {
					((MyPlanFragment) fragment).handlePurchaseResult(resultCode, data);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the action-view buttons. Both stay null until
		// onCreateOptionsMenu finds the action view, so clicks before that match neither.
		if (v == logoutButton) {
			getAppInstance().trackEvent("User Account", "click",
					IAnnotateUtils.getLocalizedString(this, R.string.logout));
			MyAccountActivity.logout(this);
		} else if (v == closeButton) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips all setup when the base onCreate has already finished the activity.
		if (!isFinishing()) {
			setContentView(R.layout.act_tab_my_account);
			// Only a fresh start adds the info screen. After recreation the fragment manager
			// restores whichever option fragment was showing.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.my_account_content_frame,
						new MyInfoFragment()).commitAllowingStateLoss();
			}
			getActionBar().setDisplayShowHomeEnabled(false);
			MontserratTextView savedTitle = (MontserratTextView) getActionBar()
					.getCustomView().findViewById(R.id.action_bar_title);
			savedTitle.setBoldTypeface();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_account, menu);
		// for action view
		LinearLayout ll = (LinearLayout) menu.findItem(R.id.action_logout)
				.getActionView();
		// The logout item may have no action view, and then neither button is bound.
		if (ll != null) {
			logoutButton = (TextView) ll.findViewById(R.id.menu_title_text);
			closeButton = (TextView) ll.findViewById(R.id.menu_done_text);
			logoutButton.setText(getString(R.string.logout));
			closeButton.setText(getString(R.string.modal_actionbar_close));
			logoutButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
		}
		return true;
	}

}
