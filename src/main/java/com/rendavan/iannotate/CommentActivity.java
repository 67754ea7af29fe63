/*
 * Shows the reply thread of one annotation in a popup and lets the user add or delete comments.
 * onCreate resolves the annotation from the session, document and annotation id extras, keeps its
 * reply list and registers a change observer that onDestroy removes. The screen switches between
 * two modes. List mode shows the comment list and an add-comment row. Edit mode shows a text box
 * and a send button whose enabled state follows the text. finish always returns the page index and
 * annotation id to the caller.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.CommentInfo;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.model.DocumentSession;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.SourceSansProEditText;
import com.rendavan.iannotate.view.SwipeListView;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentActivity extends PopupActivity implements View.OnClickListener {

    SwipeListView                  commentsList;
    LinearLayout                   addCommentLayout;
    LinearLayout                   commentEditLayout;
    TextView                       commentEditText;
    TextView                       closeTextView;
    TextView                       sendTextView;

    CommentListAdapter             commentAdapter;

    /**
     * Ids from the launching intent; -1 marks a missing extra, and session, document and
     * annotation ids must all be set before any lookup or send.
     */
    private int                    sessionId    = -1;
    private int                    documentId   = -1;
    private int                    annotationId = -1;
    private int                    pageIndex    = -1;
    /**
     * The annotation's reply list as returned by getReplies; null when the annotation was not
     * resolved, which the visibility code treats like an empty list.
     */
    List<CommentInfo>            comments;

    /**
     * Kept so onDestroy can detach commentChangeListener from the same annotation it was added to.
     */
    private Annotation2            observedAnnotation;
    private CommentChangeListener  commentChangeListener;

    /**
     * Pattern gives abbreviated month, two-digit day, year, then 12-hour time with an AM/PM
     * marker, in the default locale.
     */
    SimpleDateFormat               dateFormat   = new SimpleDateFormat("MMM dd yyyy, hh:mma");

    // Deletes the comment at the given position and hides the list once nothing is left
    static void deleteComment(final CommentActivity activity, final int position) {
        // Only the user's own comments are removed. The entry is marked deleted and then removed
        // from its target annotation, so another user's comment at this position is left
        // untouched.
        final CommentInfo conversation = activity.comments.get(position);
        if ((conversation != null) && conversation.isOwnComment()) {
            conversation.properties.markDeleted();
            conversation.target.removeComment(conversation.properties);
        }
        // In edit mode (add row hidden) an emptied list is hidden so the text box keeps the space.
        if ((activity.addCommentLayout.getVisibility() == View.GONE) && activity.comments.isEmpty()) {
            activity.commentsList.setVisibility(View.GONE);
        }
    }

    final void updateSendState() {

        // Whitespace-only input counts as empty, so text of just spaces keeps Send disabled.
        if (commentEditText.getText().toString().trim().isEmpty()) {
            sendTextView.setEnabled(false);
        }
        else {
            sendTextView.setEnabled(true);
        }
    }

    final void showCommentsList() {
        IAnnotateUtils.hideKeyboard(this, commentEditText.getWindowToken());

        commentsList.setVisibility(View.VISIBLE);
        addCommentLayout.setVisibility(View.VISIBLE);
        commentEditLayout.setVisibility(View.GONE);

        // Weight 1 lets the list take the free space now that the edit box is gone.
        final LinearLayout.LayoutParams commentParams1 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

        commentsList.setLayoutParams(commentParams1);
    }

    final void scrollListToEnd() {
        // ScrollToBottomRunnable goes through the list's message queue and runs half a second
        // later, after the current click handling and visibility changes have been processed.
        commentsList.postDelayed(new ScrollToBottomRunnable(this), 500L);
    }

    @Override
    protected final String getPopupTitle() {
        return null;
    }

    @Override
    protected final int getPopupColor() {
        return getResources().getColor(R.color.callout_color);
    }

    @Override
    public void finish() {
        final Intent intent = new Intent();
        // The close button and the default back handling both end here, so every exit carries
        // these extras back with RESULT_OK.
        intent.putExtra("page index", pageIndex);
        intent.putExtra("extra_annotation_id", annotationId);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(final View v) {
        // Switches to edit mode. The add row is hidden, the list stays only if it has entries, and
        // the list and edit box get equal weight so they share the space.
        if (v.getId() == R.id.add_comment_layout) {// show edit text box for
            // entering a comment
            addCommentLayout.setVisibility(View.GONE);

            if ((comments == null) || comments.isEmpty()) {
                commentsList.setVisibility(View.GONE);
            }
            else {
                commentsList.setVisibility(View.VISIBLE);
            }

            commentEditLayout.setVisibility(View.VISIBLE);

            final LinearLayout.LayoutParams commentParams1 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
            final LinearLayout.LayoutParams commentParams2 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);

            commentsList.setLayoutParams(commentParams1);
            commentEditLayout.setLayoutParams(commentParams2);
            // bring up keyboard
            commentEditText.requestFocus();
            commentEditText.getWindowToken();
            IAnnotateUtils.showKeyboard(this);

            updateSendState();
            scrollListToEnd();

        }
        else if (v.getId() == R.id.close_textview) {

            IAnnotateUtils.hideKeyboard(this, commentEditText.getWindowToken());
            finish();
        }
        else {
            if (v.getId() == R.id.send_textview) {
                // send button clicked
                if (commentEditLayout.getVisibility() == View.VISIBLE) {
                    // Concatenating with an empty string turns the editable text into a String
                    // before trimming; a whitespace-only entry is not sent.
                    final String commentText = ("" + commentEditText.getText()).trim();
                    if (!commentText.isEmpty()) {
                        // The annotation is looked up again rather than reusing
                        // observedAnnotation. The comment is added through its session with its
                        // backend, and the box is cleared only when the session was found.
                        if ((documentId != -1) && (sessionId != -1) && (annotationId != -1)) {
                            final DocumentAnnotations session = getAppInstance().getSession(sessionId);
                            if (session != null) {

                            final Annotation2 annotation =
                                    DocumentSession.getInstance(session.findDocument(documentId))
                                            .findAnnotation(annotationId);

                                annotation.session.addComment(commentText, annotation.backend);

                                getAppInstance().logEvent("Conversation", "add", "Conversation Add");

                            commentEditText.setText("");
                        	}

                        }
                    }
                }

                // Send returns to list mode even when nothing was sent, for example with blank
                // text or an unresolved session.
                showCommentsList();
                scrollListToEnd();
            }
        }

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_comment);

        final Bundle comment_extra = getIntent().getExtras();

        if (comment_extra != null) {
            // Missing extras default to -1, which skips the lookup below and disables the send
            // path.
            sessionId = comment_extra.getInt("SessionId", -1);
            documentId = comment_extra.getInt("extra_document_id", -1);
            annotationId = comment_extra.getInt("extra_annotation_id", -1);
            pageIndex = comment_extra.getInt("page index", -1);
        }
        if ((documentId != -1) && (sessionId != -1) && (annotationId != -1)) {
            final DocumentAnnotations session = getAppInstance().getSession(sessionId);

            if (session != null) {

            final DocumentSession docSession =
                    DocumentSession.getInstance(session.findDocument(documentId));

            final Annotation2 annotation = docSession.findAnnotation(annotationId);

            comments = annotation.getReplies();
            // The annotation holds this observer until onDestroy calls removeObserver, which drops
            // the annotation's reference back to this activity.
            commentChangeListener = new CommentChangeListener(this);
            observedAnnotation = annotation;
            annotation.addObserver(commentChangeListener);

        	}
        }

        closeTextView = (TextView) findViewById(R.id.close_textview);
        commentsList = (SwipeListView) findViewById(R.id.comments_list);
        addCommentLayout = (LinearLayout) findViewById(R.id.add_comment_layout);
        // The text box must be a SourceSansProEditText, because the next line casts it to attach a
        // back-key listener.
        commentEditText = (TextView) findViewById(R.id.textView_pop_up_content);
        ((SourceSansProEditText) commentEditText).setBackKeyListener(new CommentRefreshListener(this));
        // source sans pro edittext

        sendTextView = (TextView) findViewById(R.id.send_textview);
        commentEditLayout = (LinearLayout) findViewById(R.id.comment_edit_text_layout);

        commentAdapter = new CommentListAdapter(this, this);
        commentsList.setAdapter(commentAdapter);
        commentsList.setCanDelete(true);

        closeTextView.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        addCommentLayout.setOnClickListener(this);
        // Send starts disabled; CommentTextWatcher is attached afterwards, and updateSendState
        // recomputes the state when edit mode is entered.
        sendTextView.setEnabled(false);
        commentEditText.addTextChangedListener(new CommentTextWatcher(this));

        // With no comments the screen opens straight in edit mode. The edit layout fills the whole
        // area without a weight, and the keyboard is raised.
        if ((comments == null) || comments.isEmpty()) {
            commentsList.setVisibility(View.GONE); // no comments

            addCommentLayout.setVisibility(View.GONE);

            final LinearLayout.LayoutParams commentParams2 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            commentEditLayout.setLayoutParams(commentParams2);
            commentEditLayout.setVisibility(View.VISIBLE);
            commentEditText.requestFocus();
            commentEditText.getWindowToken();
            IAnnotateUtils.showKeyboard(this);
        }
        else {
            commentsList.setVisibility(View.VISIBLE);
            addCommentLayout.setVisibility(View.VISIBLE);
            commentEditLayout.setVisibility(View.GONE);
            // Selects the adapter's last position so the list opens at its end.
            commentsList.setSelection(commentAdapter.getCount() - 1);

        }
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard on every pause so it does not stay over the next screen.
        IAnnotateUtils.hideKeyboard(this, commentEditText.getWindowToken());

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (observedAnnotation != null) {
            observedAnnotation.removeObserver(commentChangeListener);
            observedAnnotation = null;
        }
        super.onDestroy();
    }

}
