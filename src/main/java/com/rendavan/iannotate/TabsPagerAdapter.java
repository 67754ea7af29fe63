package com.rendavan.iannotate;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.DocumentBrowserFragment;
import com.rendavan.iannotate.fragment.SessionActivityListFragment;
import com.rendavan.iannotate.fragment.ShareCollaboratorFragment;

/**
 * Pager adapter for the document browser's three fixed pages: documents at 0, the activity list at
 * 1 and collaborators at 2. Every page is created with the same arguments Bundle. Other classes
 * cast getExistingFragment results by position, so this order must stay as it is.
 */
final class TabsPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    final DocumentBrowserActivity activity;
    private Bundle arguments;

    public TabsPagerAdapter(DocumentBrowserActivity documentbrowseractivity, android.support.v4.app.FragmentManager fm, Bundle bundle1) {
        super(fm);
        activity = documentbrowseractivity;
        arguments = bundle1;
    }

    @Override
    public final int getCount() {
        // Must match the cases in getItem(int); any other position yields null.
        return 3;
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment with that page's tag is already
     * attached.
     */
    @Override
    public final Fragment getItem(int i) {
        CallbackFragment callbackfragment = null;
        switch(i) {
            default:
                break;

            case 0:
                callbackfragment = DocumentBrowserFragment.newInstance(arguments);
                break;

            case 1:
                callbackfragment = SessionActivityListFragment.newInstance(arguments);
                break;

            case 2:
                callbackfragment = ShareCollaboratorFragment.newInstance(arguments);
                break;
        }
        return callbackfragment;
    }

    /**
     * Finds a page fragment the adapter has already added, using the "android:switcher:<pager
     * id>:<position>" tag that FragmentPagerAdapter gives its fragments. A pager id of 42 and
     * position 1 give "android:switcher:42:1". It returns null if that page has not been created
     * yet.
     */
    public final Fragment getExistingFragment(int position)
    {
        String tag = "android:switcher:" + activity.viewPager.getId() + ":" + position;
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment;
    }
}
