/*
 * Fragment whose whole view is the fr_sync_info layout, inflated without attaching to the
 * container because the fragment manager adds it.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

public final class SyncInfoFragment extends CallbackFragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_sync_info, container, false);
    }
}
