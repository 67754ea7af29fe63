/*
 * Builds the contact screen: both text views get black text, a link movement method so link spans
 * in them respond to taps, and a touch listener that records an analytics event first.
 */
package com.rendavan.iannotate.fragment;

import android.text.method.LinkMovementMethod;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

/**
 * Fragment to Show the ContactUs screen
 */
public final class ContactUsFragment extends BaseFragment {

    TextView websiteText;
    TextView supportText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_contact_us, container, false);

        // When the activity is finishing, the bare layout is returned and websiteText and
        // supportText stay null, so no listeners are attached.
        if (getActivity().isFinishing())
            return view;

        websiteText = (TextView) view.findViewById(R.id.visit_website_text);
        // The listener returns false, so the touch still reaches the view and its link handling.
        websiteText.setOnTouchListener(new WebsiteTouchListener(this));

        websiteText.setTextColor(getResources().getColor(R.color.black));
        websiteText.setMovementMethod(LinkMovementMethod.getInstance());

        supportText = (TextView) view.findViewById(R.id.visit_support_text);
        supportText.setTextColor(getResources().getColor(R.color.black));
        supportText.setMovementMethod(LinkMovementMethod.getInstance());
        supportText.setOnTouchListener(new SupportEmailTouchListener(this));

        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

}
