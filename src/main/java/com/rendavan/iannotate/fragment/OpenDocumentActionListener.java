/*
 * Marks the menu item with id 10 and sets the shared selection flag. It then logs an analytics
 * event and starts the modal for a result, passing the session's local id.
 */
package com.rendavan.iannotate.fragment;

import android.content.Intent;

import com.rendavan.iannotate.DocumentActionModalActivity;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.view.MenuItemView;

/**
 * Opens the document action modal for the current session once the preceding step completes.
 *
 * @see DocumentActionModalActivity
 */
final class OpenDocumentActionListener implements CompletionCallback {

    final PdfFragment fragment;

    OpenDocumentActionListener(PdfFragment frag) {
        fragment = frag;
    }

    @Override
    public final void onComplete(Object arg) {
        // findViewById returns null if the menu has no child with id 10, and the next line would
        // then throw NullPointerException.
        MenuItemView mView = (MenuItemView) fragment.mainMenuLayout.findViewById(10);

        mView.updateState(-1, true);

        // Shared flag in the AppState singleton; ResetFlagRunnable sets it back to false.
        AppState.getInstance().selectionActive = true;

        fragment.getApp().trackEvent("Document Action Modal", "click document more action icon",
                "Document Action Modal Open");

        Intent intent = new Intent(fragment.getActivity(), DocumentActionModalActivity.class);

        intent.putExtra("SessionId", fragment.session.document.localId);
        intent.putExtra("FromDocument", true);

        // The activity is started from the fragment with request code 5, so the result comes back
        // to the fragment's onActivityResult.
        fragment.startActivityForResult(intent, 5);
    }
}
