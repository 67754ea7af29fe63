/*
 * Dialog button listener that starts a purchase for the stored idx on the billing helper whenever
 * it is clicked, whatever the button.
 */
package com.rendavan.iannotate.util;

import android.content.DialogInterface;

import com.rendavan.iannotate.inapp.InAppBillingHelper;

final class InAppConfirmListener implements DialogInterface.OnClickListener {

    final InAppBillingHelper target;
    
    /**
     * Passed unchanged to startPurchase.
     */
    final String idx;
    
    InAppConfirmListener(InAppBillingHelper target, String idx) {
        this.target = target;
		this.idx = idx;
    }

    @Override
    final public void onClick(DialogInterface dialog, int which) {
        target.startPurchase(idx);
    }
}
