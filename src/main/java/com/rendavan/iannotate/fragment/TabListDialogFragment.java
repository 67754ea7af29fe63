/*
 * Dialog fragment that hands its view and state to a TabListHandler created in onCreateView.
 * onViewCreated binds the list and onActivityCreated restores saved state, and both follow
 * onCreateView in the fragment lifecycle, so the handler exists when they run. On dismissal, an
 * activity implementing DialogInterface.OnDismissListener is told before the default handling
 * runs.
 */
package com.rendavan.iannotate.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public final class TabListDialogFragment extends android.support.v4.app.DialogFragment {

    public TabListHandler tabListHandler;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new handler is built on each view creation, so state survives recreation only through
        // the Bundle passed to restoreState.
        tabListHandler = new TabListHandler(this);
        return TabListHandler.inflateView(inflater, container);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        tabListHandler.bindListView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, which is why this is done on
        // the freshly created dialog.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        tabListHandler.restoreState(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        tabListHandler.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }

}
