/*
 * Inflates the legal screen and makes the links inside its terms-of-service and privacy-policy
 * texts respond to taps.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

/**
 * Shows the legal texts with clickable links.
 */
public final class LegalFragment extends Fragment {



    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Passes false so that the fragment manager, not the inflater, adds the view to the
        // container.
        final View v = inflater.inflate(R.layout.fragment_legal, container, false);

        final TextView termsOfService = (TextView) v.findViewById(R.id.terms_of_service_text);
        // LinkMovementMethod lets taps on link spans in the text open them. Without it the links
        // are still drawn but do nothing when tapped.
        termsOfService.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView privacyPolicy = (TextView) v.findViewById(R.id.privacy_policy_text);
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        return v;
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


}
