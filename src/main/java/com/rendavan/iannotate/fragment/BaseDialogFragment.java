/*
 * Base for dialog fragments that subscribe to the hosting BaseActivity's per-name callback lists
 * while attached. onAttach adds this fragment to the request, dialog and data callback lists named
 * by getRequestNames, getDialogIds and getTaskIds, and onDestroy removes it from the same lists.
 * Subclasses opt in by overriding those getters; the defaults return null and so register nothing.
 * Failed requests go to the activity's error display, and the other handlers are empty hooks for
 * subclasses.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.IAnnotateApp;
import com.dorvidex.android.library.whistle.executor.ExecutorListener;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;
import com.dorvidex.android.library.whistle.util.Logger;

public abstract class BaseDialogFragment extends DialogFragment implements ExecutorListener,
    DialogActionHandler, TaskResultListener {

  private static final String TAG = BaseDialogFragment.class.getSimpleName();

  /**
   * Registration runs after super.onAttach, so getActivity already returns the host. If the host
   * is not a BaseActivity, each of the three helpers logs a warning and nothing is registered.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    addOrRemoveCallbacks(true);
    addOrRemoveDialogActionCallbacks(true);
    addOrRemoveTaskCompletionCallbacks(true);
  }

  @Override
  public void onRequestCompleted(Response response) {
  }

  /**
   * The default failure handling shows the failure through the host. A subclass that overrides
   * this keeps that behaviour only if it calls super.
   */
  @Override
  public void onRequestFailed(FailureResponse failureResponse) {
    displayRequestFailureToast(failureResponse);
  }

  public void displayRequestFailureToast(FailureResponse failureResponse) {
    // Does nothing when the host is not a BaseActivity or the fragment is detached, because
    // instanceof is false for a null activity.
    Activity activity = getActivity();
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).showError(failureResponse);
    }
  }

  public void sendAnalytics(String category, String action, FailureResponse failureResponse) {
    Activity activity = getActivity();
    if (activity instanceof BaseActivity) {
      ((BaseActivity) activity).sendAnalytics(category, action, failureResponse);
    }
  }

  /**
   * Override to name the requests whose results this fragment receives; null or an empty array
   * means no subscriptions. Removal looks the lists up by what these getters return at destroy
   * time, so they must return the same names then as at attach time.
   */
  public String[] getRequestNames() {
    return null;
  }

  public String[] getDialogIds() {
    return null;
  }

  public String[] getTaskIds() {
    return null;
  }

  @Override
  public void onDestroy() {
    // onDestroy precedes onDetach, so the host can still be reached here and its lists stop
    // holding this fragment.
    super.onDestroy();
    addOrRemoveCallbacks(false);
    addOrRemoveDialogActionCallbacks(false);
    addOrRemoveTaskCompletionCallbacks(false);
  }

  /**
   * One boolean picks add or remove, so attach and destroy walk the same names. For names
   * {"a","b"} this touches getRequestCallbacks("a") and then getRequestCallbacks("b"). A null or
   * empty array returns before the loop.
   */
  private void addOrRemoveCallbacks(boolean add) {
    Activity activity = getActivity();
    if (activity instanceof BaseActivity == false) {
      Logger.w(TAG, "Current activity is not a BaseActivity instance");
    } else {
      BaseActivity baseActivity = (BaseActivity) activity;
      String requestNames[] = getRequestNames();
      if (requestNames == null || requestNames.length == 0) {
        return;
      }
      for (int index = 0; index < requestNames.length; ++index) {
        if (add) {
          baseActivity.getRequestCallbacks(requestNames[index]).add(this);
        } else {
          baseActivity.getRequestCallbacks(requestNames[index]).remove(this);
        }
      }
    }
  }

  private void addOrRemoveDialogActionCallbacks(boolean add) {
    Activity activity = getActivity();
    if (activity instanceof BaseActivity == false) {
      Logger.w(TAG, "Current activity is not a BaseActivity instance");
    } else {
      BaseActivity baseActivity = (BaseActivity) activity;
      String ids[] = getDialogIds();
      if (ids == null || ids.length == 0) {
        return;
      }
      for (int index = 0; index < ids.length; ++index) {
        if (add) {
          baseActivity.getDialogCallbacks(ids[index]).add(this);
        } else {
          baseActivity.getDialogCallbacks(ids[index]).remove(this);
        }
      }
    }
  }

  /**
   * Task ids are registered in the activity's data callback lists rather than in a separate task
   * list.
   */
  private void addOrRemoveTaskCompletionCallbacks(boolean add) {
    Activity activity = getActivity();
    if (activity instanceof BaseActivity == false) {
      Logger.w(TAG, "Current activity is not a BaseActivity instance");
    } else {
      BaseActivity baseActivity = (BaseActivity) activity;
      String ids[] = getTaskIds();
      if (ids == null || ids.length == 0) {
        return;
      }
      for (int index = 0; index < ids.length; ++index) {
        if (add) {
          baseActivity.getDataCallbacks(ids[index]).add(this);
        } else {
          baseActivity.getDataCallbacks(ids[index]).remove(this);
        }
      }
    }
  }

  /**
   * Returns the host's taskFragment field, or null when the host is not a BaseActivity or the
   * fragment is detached.
   */
  public TaskFragment getTaskFragment() {
    Activity activity = getActivity();
    return (activity instanceof BaseActivity == false) ? null
        : ((BaseActivity) activity).taskFragment;
  }

  public void updateViews() {
  }

  public boolean onBackPressed() {
    Logger.v(TAG, "onBackPressed()");
    return false;
  }

  public void onPositiveAction(String id, DialogInterface dialog) {
  }

  public void onNegativeAction(String id, DialogInterface dialog) {
  }

  public void onNeutralAction(String id, DialogInterface dialog) {
  }

  public void onChoiceSelected(String id, int selectedItem, DialogInterface dialog) {
  }

  @Override
  public void onTaskComplete(String taskId, Object result) {
  }

  /**
   * Casts the host's Application to IAnnotateApp, so it needs an attached fragment whose
   * application is of that class.
   */
  public IAnnotateApp getIannotateApp() {
    Activity activity = getActivity();
    return (IAnnotateApp) activity.getApplication();
  }

}
