/*
 * Closes the dialog whose button was pressed, whichever button it was, with no other action.
 */
package com.rendavan.iannotate.mupdf;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener{
    
    final MuPDFPageView pageView;

    DismissDialogClickListener(MuPDFPageView pageView) {
        this.pageView = pageView;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
