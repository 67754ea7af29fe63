/*
 * Submits the sign-up form of CreateAccountFragment when the keyboard's done action is pressed,
 * returning true to consume it; any other action returns false and keeps the default handling.
 */
package com.rendavan.iannotate.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

final class ImeDoneListener implements TextView.OnEditorActionListener
{
    final CreateAccountFragment owner;

    ImeDoneListener(CreateAccountFragment createaccountfragment)
    {
        owner = createaccountfragment;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        boolean flag;
        // 6 is the IME "done" action
        if(i == 6)
        {
            owner.submitSignUp();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }
}
