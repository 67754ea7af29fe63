/*
 * Base activity that routes request results, background task results and dialog events to
 * listeners registered per key. Callers add listeners to the sets returned by getRequestCallbacks,
 * getDialogCallbacks and getDataCallbacks, which create an empty set on first use. onResponse,
 * onError, onTaskComplete and the dialog methods then look up the set by request name, task id or
 * dialog tag and forward the event to each member. A 401 outside LoginActivity instead shows an
 * unauthorized dialog whose positive button signs the user out. onCreate also restarts from
 * SplashActivity when restored without app data, and ensures a TaskFragment tagged task_fragment
 * is present.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.dto.StatusResponse;
import com.rendavan.iannotate.fragment.AlertDialogFragment;
import com.rendavan.iannotate.fragment.DialogActionHandler;
import com.rendavan.iannotate.fragment.FragmentChangeListener;
import com.rendavan.iannotate.fragment.TaskFragment;
import com.rendavan.iannotate.fragment.TaskResultListener;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.dorvidex.android.library.whistle.executor.ExecutionListener;
import com.dorvidex.android.library.whistle.util.Logger;
import com.dorvidex.android.library.whistle.exception.NoNetworkException;
import com.dorvidex.android.library.whistle.model.ErrorDetail;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BaseActivity extends FragmentActivity implements
		ActivityContextHost, FragmentChangeListener, TaskResultListener,
		DialogActionHandler, ExecutionListener {
	public static final String TAG = BaseActivity.class.getSimpleName();

	private IAnnotateApp app;

	/**
	 * Set false in onStop and true again in onResume.
	 */
	public boolean resumed = true;
	/**
	 * Set in onDestroy and read by shouldUnregisterCallbacks.
	 */
	boolean destroyed = false;

	/**
	 * Cleared by invalidateSession and when onCreate redirects to the splash screen.
	 */
	protected boolean sessionValid = true;

	protected boolean tablet;

	protected boolean bigTablet;

	/**
	 * Maps a request name to a Set of ExecutionListener; filled through getRequestCallbacks.
	 */
	HashMap requestCallbacks = new HashMap();

	/**
	 * Maps a dialog tag to a Set of DialogActionHandler; filled through getDialogCallbacks.
	 */
	HashMap dialogCallbacks = new HashMap();

	/**
	 * Maps a task id to a Set of TaskResultListener; filled through getDataCallbacks.
	 */
	HashMap dataCallbacks = new HashMap();
	Handler handler;

	private static String UNAUTHORIZED_DIALOG_TAG = "unauthorized_dialog";

	public TaskFragment taskFragment;

	/**
	 * Dismisses the dialog first, then hands the action to every handler registered for the tag.
	 * pos is passed on only for CHOICE_SELECTED; the other callers pass -1. An unregistered tag
	 * leaves an empty set behind in the map and calls no handler.
	 */
	private void dispatchDialogAction(DialogAction action, String tag,
			DialogInterface dialog, int pos) {
		dialog.dismiss();
		Iterator iterator = getDialogCallbacks(tag).iterator();
		do {
			if (!iterator.hasNext()) {
				return;
			}

			DialogActionHandler dialogActionHandler = (DialogActionHandler) iterator
					.next();
			switch (action) {
			case POSITIVE:
				dialogActionHandler.onPositiveClick(tag, dialog);
				break;

			case NEGATIVE:
				dialogActionHandler.onNegativeClick(tag, dialog);
				break;

			case NEUTRAL:
				dialogActionHandler.onNeutralClick(tag, dialog);
				break;

			case CHOICE_SELECTED:
				dialogActionHandler.onItemClick2(tag, dialog, pos);
				break;

			case CANCEL:
				dialogActionHandler.onCancelled(tag, dialog);
				break;

			case DISMISS:
				dialogActionHandler.onDismissed(tag, dialog);
				break;
			}
		} while (true);
	}

	/**
	 * For each listener, a FailureResponse goes to onError and any other response goes to
	 * onResponse.
	 */
	private static void notifyCallbacks(Set callbacks, Response response) {
		Logger.d(TAG, (new StringBuilder()).append("callbacks count = ")
				.append(callbacks.size()).toString());
		for (Iterator iterator = callbacks.iterator(); iterator.hasNext();) {
			ExecutionListener executionListener = (ExecutionListener) iterator.next();
			if (response instanceof FailureResponse) {
				executionListener.onError((FailureResponse) response);
			} else {
				executionListener.onResponse(response);
			}
		}

	}

	/**
	 * Never returns null: a missing entry is replaced by a new empty set stored in the map, so
	 * callers can add to the returned set and later lookups see the addition.
	 */
	public final Set getRequestCallbacks(String requestId) {
		Set set = (Set) requestCallbacks.get(requestId);
		if (set == null) {
			set = new HashSet();
			requestCallbacks.put(requestId, set);
		}
		return set;
	}

	@Override
	public void onFragmentChanged(Fragment newFrag, boolean addToBackStack) {
	};

	/**
	 * Shows exactly one toast. The no-network message is used when the error's throwable is a
	 * NoNetworkException, otherwise a StatusResponse's non-empty message, otherwise the generic
	 * server error. A null response shows nothing.
	 */
	public final void showError(FailureResponse response) {
		if (response != null) {
			ErrorDetail error = response.getErrorDetail();
			if (error != null && error.getThrowable() instanceof NoNetworkException) {
				IAnnotateUtils.showShortToast(
						getString(R.string.toast_no_network_connection), this);
			} else if (response instanceof StatusResponse
					&& !TextUtils.isEmpty(((StatusResponse) response).message)) {
				IAnnotateUtils.showShortToast(
						((StatusResponse) response).message, this);
			} else {
				IAnnotateUtils
						.showShortToast(
								getString(R.string.toast_server_connection_error),
								this);
			}
		}
	}

	@Override
	public void onResponse(Response response) {
		(new StringBuilder("Request completed [")).append(response.getName())
				.append("]");
		DebugLog.debug();
		// Unlike onError, a response that has no listeners is dropped without any toast.
		Set set = getRequestCallbacks(response.getName());
		if (set.size() > 0) {
			notifyCallbacks(set, response);
		}
	}

	@Override
	public void onPositiveClick(String tag, DialogInterface dialog) {
		// The unauthorized dialog is handled here instead of being dispatched. App data is closed,
		// the stored session is cleared, and LoginActivity is started with NEW_TASK and CLEAR_TASK
		// so the existing task's activities are removed.
		if (UNAUTHORIZED_DIALOG_TAG.equals(tag)) {
			IAnnotateApp app = getAppInstance();
			app.getAppData().close();

			IAnnotateUtils.clearUserSession(this);

			Intent intent = new Intent(this, com.rendavan.iannotate.LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			dispatchDialogAction(DialogAction.POSITIVE, tag, dialog, -1);
		}
	}

	@Override
	public final void onItemClick2(String tag, DialogInterface dailog, int pos) {
		dispatchDialogAction(DialogAction.CHOICE_SELECTED, tag, dailog, pos);
	}

	@Override
	public void onTaskComplete(String taskId, Object result) {
		// Each registered TaskResultListener receives the same task id and result; with none
		// registered, nothing happens.
		Set set = getDataCallbacks(taskId);
		Iterator iterator = set.iterator();
		do {
			if (!iterator.hasNext()) {
				return;
			}

			TaskResultListener taskResultListener = (TaskResultListener) iterator
					.next();
			taskResultListener.onTaskComplete(taskId, result);
		} while (true);
	}

	public final Set getDialogCallbacks(String tag) {
		Set set = (Set) dialogCallbacks.get(tag);
		if (set == null) {
			set = new HashSet();
			dialogCallbacks.put(tag, set);
		}
		return set;
	}

	@Override
	public void onError(FailureResponse response) {
		(new StringBuilder("Request failed [")).append(response.getName()).append(
				"]");
		DebugLog.debug();
		// LoginActivity is excluded, so a 401 there reaches its callbacks or the error toast
		// instead of the sign-out dialog.
		if (!(this instanceof LoginActivity)
				&& response.getResponseCode() == 401) {
			AlertDialogFragment alert = AlertDialogFragment.createAlert(
					UNAUTHORIZED_DIALOG_TAG, 2, getString(R.string.unauthorized),
					getString(R.string.toast_password_expired));
			// Back press and outside touches cannot close it, so it is left only through its
			// buttons.
			alert.setCancelable(false);
			alert.show(getSupportFragmentManager(), null);
			// Only the payment verification request still reaches its callbacks after a 401
			if (!response.getName().equals("Payment Verfication Request"))
				return;
		}
		// A failure that has listeners is left to them; with none, showError picks a toast.
		Set set = getRequestCallbacks(response.getName());
		if (set.size() > 0) {
			notifyCallbacks(set, response);
		} else {
			showError(response);
		}
	}

	public final Set getDataCallbacks(String taskId) {
		Set set = (Set) dataCallbacks.get(taskId);
		if (set == null) {
			set = new HashSet();
			dataCallbacks.put(taskId, set);
		}
		return set;
	}

	public final void onNeutralClick(String tag, DialogInterface dialog) {
		dispatchDialogAction(DialogAction.NEUTRAL, tag, dialog, -1);
	}

	@Override
	public void onNegativeClick(String tag, DialogInterface dialog) {
		dispatchDialogAction(DialogAction.NEGATIVE, tag, dialog, -1);
	}

	@Override
	public final void onCancelled(String tag, DialogInterface dialog) {
		dispatchDialogAction(DialogAction.CANCEL, tag, dialog, -1);
	}

	@Override
	public void onDismissed(String tag, DialogInterface dialog) {
		dispatchDialogAction(DialogAction.DISMISS, tag, dialog, -1);
	}

	@Override
	public final Context getContext() {
		return this;
	}

	public IAnnotateApp getAppInstance() {
		return (IAnnotateApp) getApplication();
	}

	/**
	 * True only when this activity was started for a result.
	 */
	public boolean hasCallingActivity() {
		return getCallingActivity() == null ? false : true;
	}

	/**
	 * A destroyed activity's registries are dropped with it, so its fragments need not unregister.
	 */
	public final boolean shouldUnregisterCallbacks() {
		return !destroyed;
	}

	/**
	 * Reports a failed request as an event labelled with the response message.
	 */
	public final void sendAnalytics(String category, String action, FailureResponse response) {
		getAppInstance().sendEvent(category, action, response.getResponseMessage());
	}

	public final void invalidateSession() {
		sessionValid = false;
	}

	public final boolean isSessionValid() {
		return sessionValid;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) {
			return;
		}

		app = (IAnnotateApp) getApplicationContext();

		handler = new Handler();

		FragmentManager fragmentManager;

		// Both flags come from boolean resources, so they follow the device's resource qualifiers.
		tablet = getResources().getBoolean(R.bool.isTab);
		bigTablet = getResources().getBoolean(R.bool.isBigTab);

		// Restored without app data: restart from the splash screen
		if (app.getAppData() == null
				&& !(this instanceof LoginActivity)
				&& !(this instanceof InfoActivity)
				&& !(this instanceof SplashActivity)
				&& savedInstanceState != null
				&& !isFinishing()) {
			// The restored task is cleared before the splash screen starts, and isSessionValid
			// reports false from then on.
			finishAffinity();
			startActivity(new Intent(this, com.rendavan.iannotate.SplashActivity.class));
			sessionValid = false;
		}

		fragmentManager = getSupportFragmentManager();
		// Reuses the TaskFragment that the fragment manager keeps across recreation; a new one is
		// added under the tag only when none is found.
		taskFragment = (TaskFragment) fragmentManager
				.findFragmentByTag("task_fragment");

		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fragmentManager.beginTransaction().add(taskFragment, "task_fragment").commitAllowingStateLoss();
		}
	}

	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so shouldUnregisterCallbacks already returns false while
		// fragments are torn down.
		destroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Starts the analytics session with Flurry when isKindleFire holds and with Google
		// Analytics otherwise; onStop makes the same check to end it.
		if (IAnnotateUtils.isKindleFire()) {
		                FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		} else {
			GoogleAnalytics tracker = GoogleAnalytics.getInstance(this);
			tracker.reportActivityStart(this);
		}
	}

	@Override
	protected void onStop() {
		// Cleared before super.onStop, so code that runs during the stop already sees the activity
		// as not resumed.
		resumed = false;

		if (IAnnotateUtils.isKindleFire()) {
			FlurryAgent.onEndSession(this);
		} else {
			GoogleAnalytics tracker = GoogleAnalytics.getInstance(this);
			tracker.reportActivityStop(this);
		}

		super.onStop();
	}
}
