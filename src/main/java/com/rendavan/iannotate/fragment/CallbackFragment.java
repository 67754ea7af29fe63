/*
 * Base fragment that hooks itself into its BaseActivity's keyed listener sets, so request results,
 * dialog actions and task completions reach it. Subclasses choose what they hear by overriding
 * getCallbackKeys, getDialogActionKeys and getTaskCompletionKeys; each non-null key array drives
 * one add loop at attach and one remove loop at destroy. onCreate makes the Handler that
 * hideKeyboardLater needs, reads the tablet flags and notifies a FragmentChangeListener activity.
 * It also restarts the app at SplashActivity when app data is missing after a restore. Listener
 * methods default to no-ops, and failures are routed to BaseActivity.showError.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.ActivityContextHost;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.InfoActivity;
import com.rendavan.iannotate.LoginActivity;
import com.rendavan.iannotate.SplashActivity;
import com.dorvidex.android.library.whistle.executor.ExecutionListener;
import com.dorvidex.android.library.whistle.util.Logger;
import com.dorvidex.android.library.whistle.model.FailureResponse;
import com.dorvidex.android.library.whistle.model.Response;

import java.util.Set;

/**
 * Base fragment that subscribes itself to the BaseActivity callback, dialog and task sets under
 * the keys it returns. It subscribes in onAttach(Activity) and unsubscribes in onDestroy().
 */
public abstract class CallbackFragment extends Fragment implements ActivityContextHost, TaskResultListener,
        DialogActionHandler, ExecutionListener {
    private static final String TAG = CallbackFragment.class.getSimpleName();
    /**
     * Set only if the attached activity implements FragmentChangeListener; it stays null
     * otherwise, and onCreate then skips the notification.
     */
    FragmentChangeListener activityListener;
    /**
     * Read from the isBigTab boolean resource in onCreate; stays false if the activity was already
     * finishing.
     */
    protected boolean bigTabMode;
    Handler handler;
    /**
     * Read from the isTab boolean resource in onCreate; stays false if the activity was already
     * finishing.
     */
    protected boolean tabMode;

    public CallbackFragment() {
        super();
    }

    /**
     * Walks each key from getCallbackKeys and adds or removes this fragment in the activity's
     * request-callback set for that key. A null or empty key array does nothing, and a host that
     * is not a BaseActivity only logs. Because the containers are Sets, registering twice keeps
     * one entry.
     */
    private void registerCallbacks(boolean register) {
        Activity activity = this.getActivity();
        if(!(activity instanceof BaseActivity)) {
            Logger.w(TAG, "Current activity is not a BaseActivity instance");
        } else {
            BaseActivity base = ((BaseActivity) activity);
            String[] actions = this.getCallbackKeys();
            if(actions != null && actions.length != 0) {
                int i = 0;
                while(i < actions.length) {
                    if(register) {
                        Set callbacks = base.getRequestCallbacks(actions[i]);
                        callbacks.add(this);
                        Logger.d(BaseActivity.TAG, "add callback. count = " + callbacks.size());
                    } else {
                        base.getRequestCallbacks(actions[i]).remove(this);
                    }

                    ++i;
                }
            }
        }
    }

    /**
     * Same loop as registerCallbacks, over getDialogActionKeys and the activity's dialog-callback
     * sets.
     */
    private void registerDialogCallbacks(boolean register) {
        Activity activity = this.getActivity();
        if(!(activity instanceof BaseActivity)) {
            Logger.w(TAG, "Current activity is not a BaseActivity instance");
        } else {
            BaseActivity base = ((BaseActivity) activity);
            String[] actions = this.getDialogActionKeys();
            if(actions != null && actions.length != 0) {
                int i = 0;
                while(i < actions.length) {
                    if(register) {
                        Set callbacks = base.getDialogCallbacks(actions[i]);
                        callbacks.add(this);
                        Logger.d(BaseActivity.TAG, "add dialog action callback. count = " + callbacks.size());
                    } else {
                        base.getDialogCallbacks(actions[i]).remove(this);
                    }

                    ++i;
                }
            }
        }
    }

    /**
     * Same loop as registerCallbacks, over getTaskCompletionKeys and the activity's data-callback
     * sets.
     */
    private void registerTaskCallbacks(boolean register) {
        Activity activity = this.getActivity();
        if(!(activity instanceof BaseActivity)) {
            Logger.w(TAG, "Current activity is not a BaseActivity instance");
        } else {
            BaseActivity base = ((BaseActivity) activity);
            String[] actions = this.getTaskCompletionKeys();
            if(actions != null && actions.length != 0) {
                int i = 0;
                while(i < actions.length) {
                    if(register) {
                        Set callbacks = base.getDataCallbacks(actions[i]);
                        callbacks.add(this);
                        Logger.d(BaseActivity.TAG, "add task completion callback. count = " + callbacks.size());
                    } else {
                        base.getDataCallbacks(actions[i]).remove(this);
                    }

                    ++i;
                }
            }
        }
    }

    /**
     * Requires an attached fragment, because getActivity() is null once detached; the cast assumes
     * the Application is an IAnnotateApp.
     */
    public final IAnnotateApp getApp() {
        return (IAnnotateApp) this.getActivity().getApplication();
    }

    /**
     * A detached fragment has a null activity, which also fails the instanceof check, so this
     * throws rather than returning null.
     */
    public final BaseActivity getBaseActivity() {
        Activity activity = this.getActivity();
        if(!(activity instanceof BaseActivity)) {
            throw new IllegalAccessError("The fragment is not attached to BaseActivity");
        }

        return (BaseActivity) activity;
    }

    /**
     * handler is only created in onCreate(Bundle) when the activity is not finishing. Calling this
     * earlier, or after that was skipped, throws NullPointerException.
     */
    protected final void hideKeyboardLater() {
        this.handler.postDelayed(new KeyboardHideRunnable(this), 100L);
        return;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration happens at attach time, before onCreate(Bundle), so callbacks can arrive before
        // handler exists.
        this.registerCallbacks(true);
        this.registerDialogCallbacks(true);
        this.registerTaskCallbacks(true);
        if(activity instanceof FragmentChangeListener) {
            this.activityListener = (FragmentChangeListener) activity;
        }

        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = this.getActivity();
        // If the activity is finishing, all setup is skipped, leaving handler null and both tab
        // flags false.
        if(!activity.isFinishing()) {
            this.handler = new Handler();
            this.tabMode = this.getResources().getBoolean(R.bool.isTab);
            this.bigTabMode = this.getResources().getBoolean(R.bool.isBigTab);
            if(this.activityListener != null) {
                // The boolean tells the listener whether this fragment is being re-created from
                // saved state.
                this.activityListener.onFragmentChanged(this, savedInstanceState != null);
            }

            // Null app data in a fragment restored from saved state, under any activity other than
            // LoginActivity, InfoActivity or SplashActivity, triggers a restart. The task's
            // activities are finished, SplashActivity is started, and the session is invalidated,
            // in that order. Fresh creations, where savedInstanceState is null, are left alone.
            if(this.getApp().getAppData() == null) {
                activity = this.getActivity();
                if((!(activity instanceof LoginActivity)) && (!(activity instanceof InfoActivity)) &&
                        (!(activity instanceof SplashActivity)) && (savedInstanceState != null) &&
                        (!activity.isFinishing())) {
                    activity.finishAffinity();
                    this.startActivity(new Intent(activity, SplashActivity.class));
                    activity = this.getActivity();
                    if(activity instanceof BaseActivity) {
                        ((BaseActivity) activity).invalidateSession();
                    }
                }
            }
        }

        return;
    }

    /**
     * Does nothing when the host is not a BaseActivity, including after detachment.
     */
    public final void handleEvent(FailureResponse failRsp) {
        Activity activity = this.getActivity();
        if(activity instanceof BaseActivity) {
            ((BaseActivity) activity).showError(failRsp);
        }

        return;
    }

    @Override
    public void onResponse(Response rsp) {
        return;
    }

    @Override
    public void onPositiveClick(String requestId, DialogInterface dialog) {
        return;
    }

    /**
     * final and empty, so subclasses cannot handle list-dialog selections delivered here;
     * onNeutralClick and onCancelled below are final no-ops in the same way.
     */
    @Override
    public final void onItemClick2(String requestId, DialogInterface dialog, int itemId) {
        return;
    }

    @Override
    public void onTaskComplete(String requestId, Object context) {
        return;
    }

    /**
     * Default null means no dialog-action registration; override to return the request ids of the
     * dialogs this fragment should hear about.
     */
    public String[] getDialogActionKeys() {
        return null;
    }

    @Override
    public void onError(FailureResponse failRsp) {
        // Failures only reach BaseActivity.showError. Under any other activity they are
        // ignored.
        this.handleEvent(failRsp);
        return;
    }

    @Override
    public void onNegativeClick(String requestId, DialogInterface dialog) {
        return;
    }

    @Override
    public final void onNeutralClick(String requestId, DialogInterface dialog) {
        return;
    }

    @Override
    public final void onCancelled(String requestId, DialogInterface dialog) {
        return;
    }

    @Override
    public void onDismissed(String requestId, DialogInterface dialog) {
        return;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal runs when the host is not a BaseActivity, in which case the register methods
        // only log, or when shouldUnregisterCallbacks returns true. Otherwise the fragment stays
        // in the activity's sets after destruction.
        if(!(this.getActivity() instanceof BaseActivity) || ((BaseActivity) this.getActivity()).shouldUnregisterCallbacks()) {
            this.registerCallbacks(false);
            this.registerDialogCallbacks(false);
            this.registerTaskCallbacks(false);
        }

        return;
    }

    /**
     * Default null means no request-callback registration.
     */
    public String[] getCallbackKeys() {
        return null;
    }

    /**
     * Default null means no task-completion registration.
     */
    public String[] getTaskCompletionKeys() {
        return null;
    }

    /**
     * Returns the BaseActivity's taskFragment field, or null under any other activity or when
     * detached.
     */
    public final TaskFragment getNavigationController() {
        Activity activity = this.getActivity();
        TaskFragment nav = !(activity instanceof BaseActivity) ? null : ((BaseActivity) activity).taskFragment;
        return nav;
    }

    /**
     * Returns false by default after logging; subclasses override it to change the result.
     */
    public boolean onBackPressed2() {
        Logger.v(TAG, "onBackPressed()");
        return false;
    }
}
