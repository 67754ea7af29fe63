/*
 * Feeds the comment activity's comment list to a ListView. It reads the activity's list on every
 * call, so changes show after notifyDataSetChanged. Each row shows the comment text, then the
 * author (or the "me" string for the current user) with a formatted date. It also has a delete
 * button that is enabled only for the user's own comments and reports its row position back to the
 * activity.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.bfserver.Record;
import com.rendavan.annotation.CommentInfo;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.Date;

final class CommentListAdapter extends BaseAdapter {
	final CommentActivity activity;
    
	private LayoutInflater inflater;
    private Context context;

	public CommentListAdapter(CommentActivity activity, final Context context) {
		this.activity = activity;
		this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
	    // A null list counts as zero rows, so the list shows empty.
	    return this.activity.comments == null ? 0 : this.activity.comments.size();
	}
	
	@Override
	public final Object getItem(int position) {
	    return (this.activity.comments == null ? null : (CommentInfo) this.activity.comments.get(position));
	}

	@Override
	public final long getItemId(int position) {
	    // The position doubles as the id, so an id changes when rows are added or removed above
	    // it.
	    return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
	    // A fresh row is inflated on every call and convertView is ignored, so no state carries
	    // over from a recycled row.
	    final View curInflator = this.inflater.inflate(R.layout.li_comment, null);
	    // Even positions get callout_color and odd ones li_comment_color, giving alternating row
	    // backgrounds.
	    if(position % 2 == 0){
	    	curInflator.setBackgroundResource(R.color.callout_color);
	    } else {
	    	curInflator.setBackgroundResource(R.color.li_comment_color);
	    }
	    final TextView commentView = (TextView)curInflator.findViewById(R.id.comment_text);
	    final TextView infoView = (TextView)curInflator.findViewById(R.id.comment_info);
	    final View deleteView = curInflator.findViewById(R.id.delete_view);
	    final CommentInfo comment = (CommentInfo) this.activity.comments.get(position);
	    // Comments flagged isAuthor keep their text under "contents", and all others under "text".
	    commentView.setText((String)comment.properties.getAttribute(comment.isAuthor ? "contents" : "text"));
	    // The stamp is in seconds and Date takes milliseconds, hence the factor of 1000, so a
	    // stamp of 1500 becomes 1,500,000 ms. The 1000L makes the product a long, so large stamps
	    // do not overflow int.
	    final Date date = new Date(1000L * Record.toInt(comment.properties.getAttribute("stamp")));
	    final StringBuilder infoString = new StringBuilder();
	    final String currentUserEmail = IAnnotateUtils.getCurrentUser(this.activity).getEmail();
	    final String authorName = comment.getAuthorName();
	    // An author name equal to the current user's email is shown as the localized "me" string.
	    // It is followed by " - " and the date formatted with the activity's dateFormat.
	    infoString.append(authorName.equals(currentUserEmail) ? this.activity.getString(R.string.me) : authorName)
	              .append(" - ")
	              .append(this.activity.dateFormat.format(date));
	    infoView.setText(infoString.toString());
	    
	    final int margin = this.activity.getResources().getDimensionPixelSize(R.dimen.pop_up_widget_margin);
	    // With delete_button_width at 60px and a margin of 8px, the button is 52px wide. It then
	    // gets 8px margins on the left, top and bottom, and none on the right.
	    final int buttonWidth =
	        this.activity.getResources().getDimensionPixelSize(R.dimen.delete_button_width) - margin;
	    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.setMargins(margin, margin, 0, margin);
	    layoutParams.gravity = Gravity.CENTER_VERTICAL;
	    deleteView.setLayoutParams(layoutParams);
	    deleteView.setOnClickListener(new CommentDeleteClickListener(this, position));

	    // Disabled buttons are also drawn at 30% alpha. Every row is newly inflated, so the
	    // enabled branch needs no alpha reset.
	    if (comment.isOwnComment()) {
	        deleteView.setEnabled(true);
	    } else {
	        deleteView.setEnabled(false);
	        deleteView.setAlpha(0.3f);
	    }

	    return curInflator;
	}
}
