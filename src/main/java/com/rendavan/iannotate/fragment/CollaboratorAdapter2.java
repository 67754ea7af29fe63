/*
 * Binds the share fragment's sharingList to collaborator rows, reading the list on every call so
 * the fragment can replace it. Each row caches its child views and one CollaboratorClickListener
 * in a CollaboratorViewHolder2 tag. Each row shows an icon chosen by entity type, the name and a
 * role label.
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
import com.rendavan.iannotate.util.DebugLog;

final class CollaboratorAdapter2 extends BaseAdapter {
	final ShareCollaboratorFragment fragment;

	CollaboratorAdapter2(ShareCollaboratorFragment shareTab) {
		this.fragment = shareTab;
	}

	private Entity getEntity(int position) {
		return fragment.sharingList.get(position);
	}

	@Override
	public int getCount() {
		return fragment.sharingList.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntity(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A fresh row is inflated when there is nothing to recycle, when the recycled view last
		// showed row 0, or when row 0 is being drawn, so row 0 never shares a view with other
		// rows; a missing position tag fails the equals check and allows reuse.
		if (null == view
				|| Integer.valueOf(0).equals(view.getTag(R.id.position))
				|| position == 0) {
			LayoutInflater inflater = LayoutInflater.from(fragment
					.getBaseActivity());
			view = inflater.inflate(R.layout.list_item_collaborator, parent,
					false);

			CollaboratorViewHolder2 viewHolder = new CollaboratorViewHolder2();
			viewHolder.profileImage = (ImageView) view
					.findViewById(R.id.profile_image);
			viewHolder.nameText = (TextView) view.findViewById(R.id.name_text);
			viewHolder.roleView = view.findViewById(R.id.role_view);
			viewHolder.roleText = (TextView) view.findViewById(R.id.role_text);

			// Without edit rights the wheel icon is removed and the role text gets
			// modal_left_right_padding on its right instead.
			if (!fragment.entity.canEdit()) {
				view.findViewById(R.id.wheel_icon).setVisibility(View.GONE);
				viewHolder.roleText.setPadding(
						0,
						0,
						fragment.getResources().getDimensionPixelSize(
								R.dimen.modal_left_right_padding), 0);
			}
			viewHolder.roleClickListener = new CollaboratorClickListener(
					fragment, viewHolder.roleView);

			view.setTag(viewHolder);

		}

		CollaboratorViewHolder2 viewHolder = (CollaboratorViewHolder2) view
				.getTag();
		// Recorded on each bind so the next reuse can tell whether this view last showed row 0.
		view.setTag(R.id.position, position);

		Entity entity = getEntity(position);
		if (entity.type == Entity.Type.WORLD) {
			new StringBuilder("Public role").append(entity.role);
			DebugLog.e();
			viewHolder.profileImage.setImageResource(R.drawable.ic_public);
		} else if (entity.invited) {
			viewHolder.profileImage
					.setImageResource(R.drawable.ic_email_normal);
		} else if (entity.type == Entity.Type.USER) {
			viewHolder.profileImage
					.setImageResource(R.drawable.ic_my_info_normal);
		}

		// The listener is reused across rows, so it must learn the current position before any
		// click reaches it.
		viewHolder.roleClickListener.position = position;
		viewHolder.nameText.setText(entity.getName());

		String roleText = "";
		// Roles other than the four named ones fall to the no-access label.
		switch (entity.role) {
		case VIEWONLY:
			roleText = fragment.getString(R.string.role_view_only);
			break;
		case COMMENT:
			roleText = fragment.getString(R.string.role_comment);
			break;
		case COLLABORATE:
			roleText = fragment.getString(R.string.role_manage);
			break;
		case OWNER:
			roleText = fragment.getString(R.string.role_owner);
			break;
		default:
			roleText = fragment.getString(R.string.role_no_access);
			break;
		}
		viewHolder.roleText.setText(roleText);

		// Public entries override the switch's label: VIEWONLY or COLLABORATE show public-link
		// text and NONE shows private-link text, each in an owner or collaborator wording picked
		// by canEdit.
		if (entity.type == Entity.Type.WORLD) {
			if (entity.role.equals(Entity.Role.VIEWONLY)
					|| entity.role.equals(Entity.Role.COLLABORATE)) {

				roleText = fragment.entity.canEdit() ? fragment
						.getString(R.string.public_link_owner) : fragment
						.getString(R.string.public_link_collaborator);
				viewHolder.roleText.setText(roleText);
			} else if (entity.role.equals(Entity.Role.NONE)) {
				roleText = fragment.entity.canEdit() ? fragment
						.getString(R.string.private_link_owner) : fragment
						.getString(R.string.private_link_collaborator);
				viewHolder.roleText.setText(roleText);
			}

		}

		return view;
	}

}
