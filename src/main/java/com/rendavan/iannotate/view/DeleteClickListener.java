/*
 * Handles the delete tap in the text accessory bar. Unless the typewriter view is blocked, it
 * hides the edit layout, shows the delete confirmation layout, and wires that layout's Cancel and
 * Confirm texts to CancelClickListener and ConfirmClickListener.
 */
package com.rendavan.iannotate.view;

import android.view.View;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

final class DeleteClickListener implements View.OnClickListener{
    final TypeWriterAccessoryController owner;

    DeleteClickListener(TypeWriterAccessoryController controller) {
        this.owner = controller;
    }
    @Override
    public final void onClick(View v) {
        boolean blocked = owner.typeWriterView.isBlocked;
        if (!blocked) {
            View editlayout = owner.accessoryView.findViewById(R.id.edit_layout);
            View deleteView = owner.accessoryView.findViewById(R.id.delete_alert_layout);
            // Cancel undoes this swap. New listeners are set on every tap, replacing those from
            // earlier taps.
            editlayout.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            ((TextView) deleteView.findViewById(R.id.cancel_textView)).setOnClickListener(new CancelClickListener(this,editlayout,deleteView));
            ((TextView) deleteView.findViewById(R.id.confirm_textView)).setOnClickListener(new ConfirmClickListener(this));
        }
    }
}
