package com.rendavan.iannotate;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.CreateAccountFragment;
import com.rendavan.iannotate.fragment.SignInFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * The sign-in screen. It hosts SignInFragment, or CreateAccountFragment when started with
 * EXTRA_CREATE_ACCOUNT, in R.id.container; the two fragments switch between each other there.
 * Its intent carries the incoming action, data and extras that the sign-in hands on. A
 * FINISH_INFO_ACTIVITY broadcast (a sign-in finished elsewhere) closes it through
 * LoginExpiryReceiver, unless the broadcast carries this screen's own dateTime.
 */
public class LoginActivity extends BaseActivity {
	static final String TAG = LoginActivity.class.getSimpleName();
	static final String EXTRA_CREATE_ACCOUNT = "extra_create_account";

	/** When this screen was created. */
	long dateTime;

	private final LoginExpiryReceiver expiryReceiver = new LoginExpiryReceiver(this);
	private boolean receiverRegistered;
	private ProgressDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.act_login);
		dateTime = System.currentTimeMillis();

		if (savedInstanceState == null) {
			Fragment fragment = getIntent().getBooleanExtra(EXTRA_CREATE_ACCOUNT, false)
					? new CreateAccountFragment() : new SignInFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment)
					.commitAllowingStateLoss();
		}

		registerReceiver(expiryReceiver, new IntentFilter(
				"com.rendavan.android.iannotate.action.FINISH_INFO_ACTIVITY"));
		receiverRegistered = true;
	}

	public final void showWaitingDialog() {
		if (waitingDialog == null) {
			waitingDialog = IAnnotateUtils.createLoadingDialog(this, getString(R.string.progress_sign_in));
		}
		if (!isFinishing()) {
			waitingDialog.show();
		}
	}

	private void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
		}
	}

	public final void onLoginCompleted() {
		dismissWaitingDialog();
	}

	public final void onAccountCreated() {
		dismissWaitingDialog();
	}

	@Override
	protected void onDestroy() {
		dismissWaitingDialog();
		if (receiverRegistered) {
			unregisterReceiver(expiryReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}
}
