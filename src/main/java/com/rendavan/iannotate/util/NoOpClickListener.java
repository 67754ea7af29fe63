/*
 * Dialog click listener whose onClick does nothing for any dialog or button.
 */
package com.rendavan.iannotate.util;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    // no-op
    @Override
    final public void onClick(DialogInterface dialog, int which) {}    
}
