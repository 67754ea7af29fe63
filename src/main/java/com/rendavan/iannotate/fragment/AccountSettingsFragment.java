/*
 * Builds the account settings screen. It shows the installed app version and a page-number switch
 * whose state comes from the "SeekBarEnabled" preference, which counts as true when unset. Changes
 * to the switch go to PageNumberSwitchListener, and showProgress shows the progress bar and posts
 * a delayed HideViewRunnable on the calling thread.
 */
package com.rendavan.iannotate.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;

public class AccountSettingsFragment extends BaseFragment {

    private static final String TAG = AccountSettingsFragment.class.getSimpleName();
    TextView versionNameText;
    ProgressBar progressBar;
    Switch showPageNoSwitch;

    // Shows the progress bar and schedules a follow-up after 500 ms.
    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so showProgress must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new HideViewRunnable(this), 500L);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_account_settings, container,
                false);
        // While the activity is finishing, no views are bound and the fields stay null, but the
        // inflated layout is still returned.
        if (!getActivity().isFinishing()) {
            versionNameText = (TextView) view
                    .findViewById(R.id.version_name_text);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            showPageNoSwitch = (Switch) view.findViewById(R.id.show_page_no_switch);
            // The listener is attached before setChecked below, so loading the saved value fires
            // it whenever that changes the switch's state.
            showPageNoSwitch.setOnCheckedChangeListener(new PageNumberSwitchListener(this));
            PackageInfo packageInfo = null;
            
            try {
                packageInfo = getActivity().getPackageManager().getPackageInfo(
                        getActivity().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.error();
            }

            // If the package lookup fails, the text shows just "V ".
            String versionName = "";
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
            versionNameText.setText("V " + versionName);
            
            boolean enable_seekbar = AppPreferences.getInstance(getActivity()).getBooleanOrDefault("SeekBarEnabled", true);
            if(enable_seekbar) {
                showPageNoSwitch.setChecked(true);

            } else {
                showPageNoSwitch.setChecked(false);
            }

        }
        return view;
    }

}
