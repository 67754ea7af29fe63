/*
 * Routes drawer toolbar actions for PdfActivityV2. The account action opens the account screen
 * with request code 224, and the two close actions close the main drawer and the session drawer
 * respectively. Sort re-registers the session browser's callbacks when one exists.
 */
package com.rendavan.iannotate;

import com.rendavan.iannotate.util.IAnnotateUtils;

final class PdfActionsCallback
                    implements ToolbarCallbacks {

    final PdfActivityV2 activity;

    PdfActionsCallback(PdfActivityV2 pdfactivity)
    {
        activity = pdfactivity;
    }

    @Override
    public final void onAccountClicked()
    {
        IAnnotateUtils.startMyAccountActivity(activity, 224);
    }

    @Override
    public final void onCloseClicked()
    {
        activity.drawerLayout.closeDrawer(activity.drawerView);
    }

    @Override
    public final void onFoliaClicked()
    {
        activity.drawerLayout.closeDrawer(activity.sessionDrawer);
    }

    @Override
    public final void onSortClicked()
    {
    	// The session browser may not exist yet; if so there is nothing to sort.
    	if(activity.sessionBrowserFragment != null)
    	{
    		activity.sessionBrowserFragment.registerCallbacks(false);
    	}
    }
}
