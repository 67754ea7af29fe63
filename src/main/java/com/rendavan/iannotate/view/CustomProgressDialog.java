/*
 * Alert dialog with a custom inflated layout that holds a progress bar, a message and a close
 * icon. Values such as max, progress, secondary progress, increments, drawables and the
 * indeterminate flag live in fields and are pushed into the progress bar in onCreate, once the
 * layout exists. setMessage buffers its text until then. Tapping the close icon dismisses the
 * dialog and then runs the public callback, if one is set.
 */
package com.rendavan.iannotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

import java.text.NumberFormat;

public final class CustomProgressDialog extends AlertDialog {
    private ImageView closeImage;
    private TextView messageView;
    private int max;
    private int progress;
    private int secondaryProgress;
    private int increment;
    private int secondaryIncrement;
    private CharSequence pendingMessage;
    private Handler handler;
    private Drawable progressDrawable;
    private Drawable indeterminateDrawable;
    private boolean indeterminate;
    public CancelCallback callback;
    private ProgressBar progressBar;
    private boolean started;
    private int style;
    private String progressFormat = "%1d/%2d";
    private NumberFormat percentFormat = NumberFormat.getPercentInstance();

    public CustomProgressDialog(Context context) {
        super(context);
        // Style 0 is the default. Only style 1 posts handler updates or sends messages to
        // AlertDialog's built-in message area.
        style = 0;
        // Percentages are shown as whole numbers, so 0.456 is formatted as 46 percent.
        percentFormat.setMaximumFractionDigits(0);
    }

    /**
     * This posts only for style 1 with a non-null handler. hasMessages keeps at most one message 0
     * queued, so rapid updates collapse into one.
     */
    private void postProgressUpdate() {
        if (style == 1 && handler != null && !handler.hasMessages(0))
            handler.sendEmptyMessage(0);
    }

    protected final void onCreate(Bundle bundle) {
        // The layout is inflated with no parent. setView has to come before super.onCreate, which
        // builds the AlertDialog content from it.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.custom_progress_dialog, null);

        progressBar = (ProgressBar) root.findViewById(R.id.progress);
        messageView = (TextView) root.findViewById(R.id.message);
        closeImage = (ImageView) root.findViewById(R.id.close_image_view);
        closeImage.setOnClickListener(new DialogCancelListener(this));
        setView(root);

        // apply values that were set before the views existed
        if (max > 0) {
            int value = max;
            if (progressBar != null) {
                progressBar.setMax(value);
                postProgressUpdate();
            } else {
                max = value;
            }
        }
        if (progress > 0) {
            int value = progress;
            // Progress is applied only while started is true, a flag that onStart sets and onStop
            // clears. Otherwise the value just stays in its field.
            if (started) {
                progressBar.setProgress(value);
                postProgressUpdate();
            } else {
                progress = value;
            }
        }
        if (secondaryProgress > 0) {
            int value = secondaryProgress;
            if (progressBar != null) {
                progressBar.setSecondaryProgress(value);
                postProgressUpdate();
            } else {
                secondaryProgress = value;
            }
        }
        if (increment > 0) {
            int value = increment;
            if (progressBar != null) {
                // This adds to whatever progress the bar already holds rather than setting it.
                progressBar.incrementProgressBy(value);
                postProgressUpdate();
            } else {
                increment = value + increment;
            }
        }
        if (secondaryIncrement > 0) {
            int value = secondaryIncrement;
            if (progressBar != null) {
                progressBar.incrementSecondaryProgressBy(value);
                postProgressUpdate();
            } else {
                secondaryIncrement = value + secondaryIncrement;
            }
        }
        if (progressDrawable != null) {
            Drawable drawable = progressDrawable;
            if (progressBar != null) {
                progressBar.setProgressDrawable(drawable);
            } else {
                progressDrawable = drawable;
            }
        }
        if (indeterminateDrawable != null) {
            Drawable drawable = indeterminateDrawable;
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(drawable);
            } else {
                indeterminateDrawable = drawable;
            }
        }
        // progressBar is now assigned, so setMessage writes the text through instead of buffering
        // it again.
        if (pendingMessage != null)
            setMessage(pendingMessage);
        // The indeterminate flag is always applied, including when it is false.
        boolean value = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(value);
        } else {
            indeterminate = value;
        }
        postProgressUpdate();
        super.onCreate(bundle);

    }

    public final void onStart() {
        super.onStart();
        // started marks the span between onStart and onStop. It gates the progress block in
        // onCreate.
        started = true;
    }

    protected final void onStop() {
        super.onStop();
        started = false;
    }

    /**
     * Until onCreate has looked up the progress bar, the text is kept in pendingMessage. After
     * that, style 1 uses AlertDialog's own message and every other style uses the custom TextView.
     */
    public final void setMessage(CharSequence message) {
        if (progressBar != null) {
            if (style == 1)
                super.setMessage(message);
            else
                messageView.setText(message);
        } else {
            pendingMessage = message;
        }
    }

}
