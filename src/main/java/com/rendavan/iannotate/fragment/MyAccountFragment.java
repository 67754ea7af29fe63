/*
 * Shows the account options list and passes each tap to the host activity. onCreate fills the icon
 * ids and option names before onCreateView builds the MyAccountAdapter. On tablets the list keeps
 * the chosen row checked, starting with row 0; on phones it uses no choice mode.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

public class MyAccountFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView optionsList;
    int[] iconIds;
    String[] optionNames;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_my_account, container, false);        
        if (!getActivity().isFinishing()) {
            optionsList = (ListView) view.findViewById(R.id.my_account_options_list);
            optionsList.setAdapter(new MyAccountAdapter(this));
            optionsList.setOnItemClickListener(this);
            if (IAnnotateUtils.isTablet(getActivity()))
                optionsList.setItemChecked(0, true);
            else
                optionsList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getActivity().isFinishing()) {
            iconIds = new int[]{
                    R.drawable.sel_my_info_img,
                    R.drawable.sel_settings_img,
                    R.drawable.sel_ic_email,
                    R.drawable.sel_legal_img
            };

            optionNames = getResources().getStringArray(R.array.my_account_options);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        OptionSelectListener listener;

        // The host activity must implement OptionSelectListener, or this cast throws
        // ClassCastException.
        listener = (OptionSelectListener) getActivity();

        boolean isTablet = IAnnotateUtils.isTablet(getActivity());

        // On tablets, tapping the row that is already checked is not tracked; every tap on a phone
        // is.
        if (!isTablet || optionsList.getCheckedItemPosition() != position) {
            getApp().trackEvent("Library View", "click", "My Account View Tab Switch");
        }

        // A tablet row is checked only when the host reports that it handled the click.
        if (listener.handleItemClick(position) && isTablet)
            optionsList.setItemChecked(position, true);
    }
}
