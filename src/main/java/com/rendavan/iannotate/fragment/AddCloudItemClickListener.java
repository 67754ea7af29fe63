/*
 * Turns a tap on a row of the add-cloud list into a call that starts the authentication screen of
 * the host activity's CloudAuthHelper. The code passed to that call is chosen from the row
 * position.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.rendavan.iannotate.CloudAuthHelper;

final class AddCloudItemClickListener implements AdapterView.OnItemClickListener {
    final AddCloudFragment fragment;

    AddCloudItemClickListener(AddCloudFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Ignore clicks while the fragment is not attached.
        if (fragment.isAdded()) {
            // The host activity is cast to NavigatorProvider, so any activity hosting this
            // fragment must implement it or the cast throws ClassCastException.
            CloudAuthHelper cloudAuthHelper = ((NavigatorProvider) (fragment.getActivity())).getNavigator();

            // Map the list row to the value passed to the auth helper.
            int expected;

            // Rows 0, 1, 2 and 3 map to 0, 2, 5 and 4; for example, tapping row 2 passes 5.
            switch (position) {
                case 0: {
                    expected = 0;
                    break;
                }

                case 1: {
                    expected = 2;
                    break;
                }

                case 2: {
                    expected = 5;
                    break;
                }

                case 3: {
                    expected = 4;
                    break;
                }

                // Any other position passes -1, which still goes to startAuthActivity.
                default: {
                    expected = -1;
                    break;
                }
            }

            cloudAuthHelper.startAuthActivity(expected);
        }
    }
}
