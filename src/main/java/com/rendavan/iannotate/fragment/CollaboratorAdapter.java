/*
 * Supplies one list row per entry in the owning fragment's sharingEntities, reading that list on
 * every call so a newly assigned list is picked up on the next redraw. Each inflated row gets a
 * view holder and a RoleClickListener, and is then reused for other entries. The row's position is
 * stored in a separate view tag, which both the reuse check and the listener rely on. Role labels
 * come from string resources, and the public entry gets link wording that depends on whether the
 * session can be edited.
 */
package com.rendavan.iannotate.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity;
import com.rendavan.annotation.Entity.Role;
import com.rendavan.annotation.Entity.Type;
import com.rendavan.iannotate.util.DebugLog;

final class CollaboratorAdapter extends BaseAdapter {

    final SessionShareFragment owner;

    CollaboratorAdapter(SessionShareFragment owner) {
        this.owner = owner;
    }

    private Entity getEntity(int position) {
        return owner.sharingEntities.get(position);
    }

    @Override
    public final int getCount() {
        return owner.sharingEntities.size();
    }

    @Override
    public final Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CollaboratorViewHolder holder;

        // A new row is inflated when no view is offered, when the offered view last showed
        // position 0, or when position 0 is asked for, so the row at index 0, which may carry the
        // public icon, is never rebound to another entry.
        if (convertView == null
                || ((Integer) convertView.getTag(R.id.position)).intValue() == 0
                || position == 0) {
            convertView = LayoutInflater.from(owner.getActivity()).inflate(
                    R.layout.list_item_collaborator, parent, false);
            holder = new CollaboratorViewHolder();
            holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.roleView = convertView.findViewById(R.id.role_view);
            holder.roleText = (TextView) convertView.findViewById(R.id.role_text);

            // In a read-only session the settings wheel is hidden and the role text gets right
            // padding from modal_left_right_padding instead.
            if (!owner.session.canEdit()) {
                convertView.findViewById(R.id.wheel_icon).setVisibility(View.GONE);
                holder.roleText.setPadding(0, 0, owner.getResources()
                        .getDimensionPixelSize(R.dimen.modal_left_right_padding), 0);
            }
            // The listener registers itself on roleView in its constructor, so each inflated row
            // has exactly one listener and only its position changes on rebind.
            holder.roleClickListener = new RoleClickListener(owner, holder.roleView);
            convertView.setTag(holder);
        } else {
            holder = (CollaboratorViewHolder) convertView.getTag();
        }

        // Set after both branches so the reuse check above sees the latest position when this view
        // is offered again.
        convertView.setTag(R.id.position, Integer.valueOf(position));

        Entity entity = getEntity(position);

        // Only public entries set an image here; other rows keep the layout's default image.
        if (entity.type == Type.WORLD) {
            String tag = SessionShareFragment.TAG;
            new StringBuilder("Public role").append(entity.role); //$NON-NLS-1$
            DebugLog.e();
            holder.profileImage.setImageResource(R.drawable.ic_public);
        }

        // Rewritten on every bind because a reused row's listener must act on the entry the row
        // now shows.
        holder.roleClickListener.position = position;

        holder.nameText.setText(entity.getName());
        int roleRes;
        // Any role without its own case, such as NONE, is labelled as no access.
        switch (entity.role) {
            case COLLABORATE:
                roleRes = R.string.role_collaborate;
                break;
            case COMMENT:
                roleRes = R.string.role_comment;
                break;
            case VIEWONLY:
                roleRes = R.string.role_view_only;
                break;
            case OWNER:
                roleRes = R.string.role_owner;
                break;
            default:
                roleRes = R.string.role_no_access;
                break;
        }
        holder.roleText.setText(owner.getString(roleRes));
        // For the public entry, VIEWONLY or COLLABORATE switches to public-link wording and NONE
        // to private-link wording, each with an owner or collaborator variant picked by canEdit;
        // COMMENT or OWNER keeps the label from the switch.
        if (entity.type == Type.WORLD) {
            if (entity.role.equals(Role.VIEWONLY) || entity.role.equals(Role.COLLABORATE)) {
                int res = owner.session.canEdit() ? R.string.public_link_owner : R.string.public_link_collaborator;
                holder.roleText.setText(owner.getString(res));
            } else if (entity.role.equals(Role.NONE)) {
                int res = owner.session.canEdit() ? R.string.private_link_owner : R.string.private_link_collaborator;
                holder.roleText.setText(owner.getString(res));
            }
        }

        return convertView;
    }

}
