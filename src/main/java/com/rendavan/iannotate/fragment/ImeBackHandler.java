/*
 * Hides the search field's cursor when the field's IME back callback fires;
 * DocumentBrowserFragment installs it in onViewCreated.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.view.ActionCallback;

final class ImeBackHandler
    implements ActionCallback
{
    final DocumentBrowserFragment fragment;

    ImeBackHandler(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final void onAction()
    {
        fragment.searchEditText.setCursorVisible(false);
    }
}
