/*
 * List adapter that draws the file browser's sessions as grid tiles or list rows, depending on the
 * fragment's isGridView, and routes clicks on a row's icons back to the fragment. getView reuses a
 * recycled row only when the row is not tagged invalid and was built for the current orientation.
 * It fills a SessionViewHolder, tags the clickable views with their position and starts a
 * ThumbnailLoader for each row. State is shared with FileBrowserFragment: selectedSessionId marks
 * the options icon, currentDocument is overwritten for each row drawn, and clicks set
 * selectedSession and AppState.selectionActive before showing the session actions.
 */
package com.rendavan.iannotate.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.SessionShareActivity;
import com.rendavan.iannotate.cloud.FileTypes;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.ThumbnailLoader;

import java.util.ArrayList;

final class SessionListAdapter extends BaseAdapter
		implements View.OnClickListener {

	/**
	 * Position of the row that is drawn faded and disabled. The value -1 matches no row, so every
	 * row stays enabled.
	 */
	int								selectedPosition	= -1;

	/**
	 * Held by reference: removeSession edits the list that was passed in, not a copy of it.
	 */
	ArrayList						sessions;
	private Context					context;
	/**
	 * Read once in the constructor. Its email decides whether a row shows "me" as the owner.
	 */
	private User					user;
	final FileBrowserFragment		fragment;

	public SessionListAdapter(final FileBrowserFragment fileBrowserFragment,
			final Context context, final ArrayList sessions) {
		super();
		this.fragment = fileBrowserFragment;
		this.sessions = sessions;
		this.context = context;
		// getActivity() is used here, so the adapter must be built while the fragment is attached.
		user = IAnnotateUtils.getCurrentUser(this.fragment
				.getActivity());
	}

	private DocumentAnnotations getSessionAt(final int position) {
		// The cast is unchecked: every element must be a DocumentAnnotations, and position must
		// lie in 0..size-1.
		return (DocumentAnnotations) sessions
				.get(position);
	}

	public final void removeSession(final DocumentAnnotations session) {
		sessions.remove(session);
	}

	public final void updateSessions(final ArrayList sessions) {
		// Swaps in the new list, then has the fragment re-sort its sessions.
		this.sessions = sessions;
		this.fragment.sortSessions();
	}

	@Override
	public final int getCount() {
		return sessions.size();
	}

	@Override
	public final Object getItem(final int position) {
		return getSessionAt(position);
	}

	@Override
	public final long getItemId(final int position) {
		// Ids are positions, so they are not stable across sorting or removal.
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// Read on every call, so that a row built in the other orientation can be detected and
		// rebuilt.
		final int orientation = context.getResources()
				.getConfiguration().orientation;
		SessionViewHolder holder;
		// rebuild the row when the recycled view was marked invalid or was
		// built for another orientation
		Boolean recycledView = (Boolean) (convertView != null ? convertView
				.getTag(R.id.invalid) : false);
		View sessionView;
		// When convertView is null the tag check yields false, so a fresh row is inflated. A row
		// whose orientation tag differs is also thrown away, for example one built in portrait (1)
		// and now drawn in landscape (2). Every row this adapter returns carries that tag, so the
		// unboxing is safe for its own rows.
		if (recycledView != null && recycledView
				|| convertView != null && orientation != (Integer) convertView
						.getTag(R.id.orientation)) {
			sessionView = null;
		} else {
			sessionView = convertView;
		}

		if (sessionView == null) {
			holder = new SessionViewHolder();
			// Grid tiles never look up the owner or created-time views, so those holder fields
			// stay null, and later code checks for null.
			if (this.fragment.isGridView) {
				sessionView = LayoutInflater.from(context)
						.inflate(
								R.layout.list_item_ia_doc_grid,
								parent, false);
			} else {
				sessionView = LayoutInflater.from(context)
						.inflate(R.layout.li_session, parent,
								false);
				holder.ownerText = (TextView) sessionView
						.findViewById(R.id.owner_text);

				// The created-time view is looked up only when isTab is set. On other list rows,
				// createdTimeText stays null.
				if (this.fragment.isTab) {
					holder.createdTimeText = (TextView) sessionView
							.findViewById(R.id.created_time_textView);
				}
			}

			holder.thumbnail = (ImageView) sessionView
					.findViewById(R.id.thumbnail_image);

			holder.selectionBackground = (ImageView) sessionView
					.findViewById(R.id.file_selection_bg_imageView);
			holder.nameText = (TextView) sessionView
					.findViewById(R.id.document_name_text);
			holder.progressBar = sessionView
					.findViewById(R.id.download_progress_bar);
			holder.fileTypeText = (TextView) sessionView
					.findViewById(R.id.file_type_textview);
			holder.optionsImage = (ImageView) sessionView
					.findViewById(R.id.options_image);
			holder.sharedIcon = (ImageView) sessionView
					.findViewById(R.id.shared_session_imageView);
			holder.docTypeBanner = (LinearLayout) sessionView
					.findViewById(R.id.doc_type_banner_view);

			// The holder goes in the unkeyed tag, while orientation and the invalid flag use keyed
			// tags, so the three never collide.
			sessionView.setTag(holder);
		} else {
			holder = (SessionViewHolder) sessionView.getTag();
		}
		// Written on every bind, so the next recycle compares against the orientation in use now.
		sessionView.setTag(R.id.orientation, orientation);

		// store the position on the row's views so a click can be traced
		// back to its row

		if (holder.thumbnail != null) {
			holder.thumbnail.setTag(position);
		}
		if (holder.selectionBackground != null) {
			holder.selectionBackground.setTag(position);
		}

		if (holder.nameText != null) {
			holder.nameText.setTag(position);
		}

		// Binding happens only when the item is non-null. For a null element, the row keeps its
		// old content but gets fresh position tags.
		final DocumentAnnotations item = getSessionAt(position);

		if (item != null) {
			if (holder.optionsImage != null) {
				holder.optionsImage.setTag(position);
				holder.optionsImage.setOnClickListener(this);

				// Matching by local id keeps the selection mark on the right session after
				// re-sorting, which a stored position would not do.
				if (item.document.localId == this.fragment.selectedSessionId) {
					holder.optionsImage.setSelected(true);
				} else {
					holder.optionsImage.setSelected(false);
				}
			}
			Resources res = this.fragment.getResources();			
			// Sessions that need an upgrade are dimmed to 50% alpha and gray colors. Otherwise
			// full colors and alpha are restored, which recycled rows need. thumbnail and
			// docTypeBanner are used without null checks, so both layouts must contain them.
			if (item.needsUpgrade()) {
				if (holder.nameText != null) {
					holder.nameText.setTextColor(res
							.getColor(R.color.white_50));
				}
				if (holder.ownerText != null) {
					holder.ownerText.setTextColor(res
							.getColor(R.color.white_50));
				}
				holder.thumbnail.setAlpha(0.5f);
				holder.docTypeBanner.setBackgroundColor(res
						.getColor(R.color.file_type_banner_gray_50));

				if (holder.createdTimeText != null) {
					holder.createdTimeText.setAlpha(0.5f);
				}
			} else {
				if (holder.nameText != null) {
					holder.nameText.setTextColor(res.getColor(R.color.white));
				}
				if (holder.ownerText != null) {
					holder.ownerText.setTextColor(res
							.getColor(R.color.owner_text_color));
				}
				holder.thumbnail.setAlpha(1.0f);
				holder.docTypeBanner.setBackgroundColor(
						res.getColor(R.color.file_type_banner_gray));

				if (holder.createdTimeText != null) {
					holder.createdTimeText.setAlpha(1.0f);
				}
			}

			// The first annotation is taken as the row's document, so every session must have at
			// least one. currentDocument ends up holding the document of the last row drawn.
			this.fragment.currentDocument = (Document) item.getAnnotations().get(0);
			String fileType = FileTypes
					.getTypeForMimeType(this.fragment.currentDocument.getMimeType());
			holder.fileTypeText.setText(fileType);
			holder.fileTypeText.setTextColor(FileTypes.getColorForType(
					this.fragment.getActivity(), fileType));

			// The thumbnail is reset to white first, so a recycled row does not show the previous
			// row's image while the loader runs.
			holder.thumbnail.setImageResource(R.color.white);
			holder.sharedIcon.setVisibility(item.hasFullAccess()
					? View.VISIBLE : View.INVISIBLE);

			// The progress bar is made visible, then handed to a new loader along with the
			// thumbnail view and the row position. A new loader starts on every bind.
			holder.progressBar.setVisibility(View.VISIBLE);
			new ThumbnailLoader(this.fragment.getActivity(), this.fragment.currentDocument.getFilePath(), holder.thumbnail, holder.progressBar, position).start();

			if (holder.nameText != null) {
				int nameLength = item.getName() == null ? 0
						: item.getName().length();
				String sessionName;
				// Names longer than 24 characters keep their first 11 and last 10 characters
				// around "...". A 30-character name becomes chars 0–10, "...", chars 20–29, which
				// is 24 in all. A null name has length 0, and null is set as the text.
				if (nameLength > 24) {
					sessionName = item.getName().substring(0, 11) + "..."
							+ item.getName().substring(nameLength - 10,
									nameLength);
				} else {
					sessionName = item.getName();
				}
				holder.nameText.setText(sessionName);
			}
			if (!this.fragment.isGridView) {
				// Guarded by the same isTab flag that controlled the lookup, so createdTimeText is
				// non-null here.
				if (this.fragment.isTab && item.getModified() != null) {
					holder.createdTimeText.setText(IAnnotateUtils
							.relativeDateLabel(item.getModified(),
									this.fragment.getActivity()));
				}
				if (holder.ownerText != null) {
					// Rows owned by the current user show the localized "me" instead of the
					// owner's email. This requires the user's email to be non-null.
					holder.ownerText.setText(user.getEmail()
							.equals(item.getOwner()) ? this.fragment
							.getString(R.string.me) : item.getOwner());
				}
			}

			// The selected position is faded, and its background stops taking clicks. Other grid
			// rows get this adapter back as the background's click handler, which a recycled row
			// that was once selected needs.
			if (selectedPosition == position) {
				if (holder.selectionBackground != null) {
					holder.selectionBackground.setOnClickListener(null);
				}
				sessionView.setAlpha(0.5f);
			} else {

				if (this.fragment.isGridView
						&& holder.selectionBackground != null) {
					holder.selectionBackground.setOnClickListener(this);
				}
				sessionView.setAlpha(1.0f);
			}

		}

		return sessionView;
	}

	@Override
	public final boolean isEnabled(final int position) {
		// Matches the faded row in getView: the list delivers no item clicks for selectedPosition.
		return selectedPosition != position;
	}

	// handles clicks on the share icon, the selection background and the
	// options icon of a row
	@Override
	public final void onClick(final View view) {
		// The clicked view's tag must hold its row position as an Integer. This is the same
		// position that getView stored on it.
		final DocumentAnnotations session = getSessionAt((Integer) view.getTag());

		switch (view.getId()) {

		case R.id.share_icon:
			// Sharing requires a network connection. Without one, a connection-required alert is
			// shown instead.
			if (IAnnotateUtils.isNetworkConnected(
					this.fragment.getActivity())) {
				final int sessionId = session.document.localId;
				final Intent intent = new Intent(
						this.fragment.getActivity(),
						SessionShareActivity.class);
				intent.putExtra("SessionId", sessionId);
				// The share screen gets the session's local id under SessionId and is started for
				// a result with request code 2. The slide-up transition replaces the default
				// animation.
				this.fragment.startActivityForResult(intent,
						2);
				this.fragment.getActivity()
						.overridePendingTransition(R.anim.slide_up_bottom,
								R.anim.stay);
			} else {
				AlertDialogFragment.showAlert(
						this.fragment.getFragmentManager(),
						"dialog_conn_required",
						this.fragment.getString(R.string.alert_connection_required_title),
						this.fragment.getString(R.string.alert_connection_required_detail));
			}
			break;

		case R.id.file_selection_bg_imageView:
		case R.id.options_image:
			final AppState appState = AppState.getInstance();
			// selectionActive blocks a second actions view while one is open. The flag is shared
			// with the more-actions path in ContextMenuItemClickListener.
			if (!appState.selectionActive) {
				appState.selectionActive = true;
				this.fragment.selectedSession = session;
				this.fragment.selectedSessionId = this.fragment.selectedSession.document.localId;
				notifyDataSetChanged();
				this.fragment
						.getApp()
						.trackEvent("Document Action Modal",
								"click document item more action icon",
								"Document Action Modal Open");
				this.fragment.showSessionActions(this.fragment.selectedSession);

			}
			break;
		default:
			break;

		}

	}
}
