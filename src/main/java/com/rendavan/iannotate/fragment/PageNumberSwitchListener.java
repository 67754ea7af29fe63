/*
 * Handles the page-number switch in account settings. Each toggle records an on or off analytics
 * event, stores the new state under the SeekBarEnabled preference, and then calls showProgress on
 * the settings fragment. The two branches differ only in the event labels and the stored boolean.
 */
package com.rendavan.iannotate.fragment;

import android.widget.CompoundButton;

import com.rendavan.iannotate.util.AppPreferences;

final class PageNumberSwitchListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{
    final AccountSettingsFragment settingsFragment;

    PageNumberSwitchListener(AccountSettingsFragment accountsettingsfragment)
    {
        settingsFragment = accountsettingsfragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        if(flag)
        {
            settingsFragment.getApp().trackEvent("Account Settings", "on", "Page No On");
            AppPreferences.getInstance(settingsFragment.getActivity()).putBoolean("SeekBarEnabled", true);
            settingsFragment.showProgress();
        } else
        {
            settingsFragment.getApp().trackEvent("Account Settings", "off", "Page No Off");
            AppPreferences.getInstance(settingsFragment.getActivity()).putBoolean("SeekBarEnabled", false);
            settingsFragment.showProgress();
        }
    }
}
