/*
 * Opens a role popup for one collaborator row, but only when the session is editable and the entry
 * is not the owner. The layout is the public-role popup for WORLD entries and the
 * collaborator-role popup otherwise. Each option in the popup's scroller is tagged with its index
 * and handled by RolePopupItemClickListener. That listener reads position and isPublicRole back
 * from this object, and it dismisses the popup through owner.shareDialog.
 */
package com.rendavan.iannotate.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity.Role;
import com.rendavan.annotation.Entity.Type;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ColorWindow;

final class RoleClickListener implements OnClickListener {
    final SessionShareFragment owner;

    /**
     * Index into owner.sharingEntities of the entry the row shows; CollaboratorAdapter rewrites it
     * on every bind.
     */
    int position;
    /**
     * Recomputed from the entity type on each accepted click; it decides which table turns an
     * option index into a role.
     */
    boolean isPublicRole;
    View itemView;

    public RoleClickListener(SessionShareFragment owner, View itemView) {
        this.owner = owner;
        this.itemView = itemView;
        // Registering here means that building the listener is enough to wire the view's clicks.
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        RelativeLayout dialogView;
        if (owner.session.canEdit() && owner.sharingEntities.get(position).role != Role.OWNER) {
            if (owner.sharingEntities.get(position).type == Type.WORLD) {
                isPublicRole = true;
            }
            else {
                isPublicRole = false;
            }
            dialogView = (RelativeLayout) LayoutInflater.from(itemView.getContext()).inflate(
                    R.layout.popup_collaborator_role, null);
            if (isPublicRole) {
                dialogView = (RelativeLayout) LayoutInflater.from(itemView.getContext())
                        .inflate(R.layout.popup_public_role, null);
            }

            owner.shareDialog = new ColorWindow(dialogView.getContext(), dialogView);
            ViewGroup popupContainer = (ViewGroup) dialogView.findViewById(R.id.scroller);

            // Tags follow child order in the scroller, e.g. the third child gets tag 2, which
            // roleForViewerOption or roleForCollaboratorOption then maps to a role.
            for (int i = 0; i < popupContainer.getChildCount(); i++) {
                View option = popupContainer.getChildAt(i);
                option.setTag(Integer.valueOf(i));
                option.setOnClickListener(new RolePopupItemClickListener(this));
            }
            owner.shareDialog.focusable = true;
            owner.shareDialog.outsideTouchable = true;
            // On tablets the popup is given the owner's stored dialogTop and dialogLeft as a fixed
            // position.
            if (IAnnotateUtils.isTablet(owner.getActivity())) {
                owner.shareDialog.fixedPosition = true;
                owner.shareDialog.fixedTop = owner.dialogTop;
                owner.shareDialog.fixedLeft = owner.dialogLeft;
            }

            // The anchor is the wheel icon found under the row's roleView.
            owner.shareDialog.show(itemView.findViewById(R.id.wheel_icon));
        }
    }
}
