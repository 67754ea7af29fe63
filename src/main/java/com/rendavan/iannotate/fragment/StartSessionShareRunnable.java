/*
 * Runs after changes are saved. It reloads the document core from the document's path, opens the
 * session share activity for a result, updates menu item 1, and clears the selection flag 500 ms
 * later.
 */
package com.rendavan.iannotate.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.SessionShareActivity;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.MenuItemView;

final class StartSessionShareRunnable implements Runnable {
    final OrientationCompleteListener parent;

    StartSessionShareRunnable(OrientationCompleteListener listener) {
        parent = listener;
    }

    @Override
    public final void run() {
        // Reload failures are only logged, so the share screen still opens.
        try {
            // The encoded path is decoded before use; for example, %20 becomes a space.
            parent.fragment.core.reload(parent.fragment.getActivity(),
                    Uri.decode(parent.fragment.documentUri.getEncodedPath()));
        } catch (Exception e) {
            DebugLog.exception();
        }

        Intent intent = new Intent(parent.fragment.getActivity(), SessionShareActivity.class);

        intent.putExtra("SessionId", parent.fragment.session.document.localId);
        intent.putExtra("FilePath", parent.fragment.documentUri);

        // Started from the activity, not the fragment, so request code 221 returns to the
        // activity's onActivityResult.
        parent.fragment.getActivity().startActivityForResult(intent, 221);
        // This call must follow the launch so that it replaces that launch's transition.
        parent.fragment.getActivity().overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay);

        ((MenuItemView) parent.fragment.mainMenuLayout.findViewById(1)).updateState
                (-1, true);

        new Handler().postDelayed(new ResetFlagRunnable(this), 500);
    }
}
