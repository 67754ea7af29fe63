/*
 * Builds a note editor in code: a cyan LinearLayout holding a yellow EditText stretched to fill
 * it, handed to callers through getView. Visibility calls go straight to that layout. The Rect is
 * only stored for callers to set and read back.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.iannotate.util.AppLog;

/**
 * Represents the Dialog box that comes up on displaying notes in the app.
 */
public class NotesDialogView {
    
	private static final String TAG = NotesDialogView.class.getSimpleName();
    
    private LinearLayout view;
    private EditText notesEditText;
    private Context context;
    private Rect rect;
    private String notesText;
    private int visibility;

    public NotesDialogView(Context context) {
        LayoutInflater.from(context);
        this.context = context;
        init();
    }

    public View getView() {
        return view;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setNotesText(String notesText) {
        // The stored copy does not follow typing; only the EditText holds later edits.
        this.notesText = notesText;
        notesEditText.setText(this.notesText);
    }

    public Rect getRect() {
        return rect;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    private void init() {
        view = new LinearLayout(this.context);
        view.setBackgroundColor(Color.CYAN);

        notesEditText = new EditText(context);
        view.addView(notesEditText);
        // The params exist only after addView gives the child default LinearLayout params, so this
        // cast must follow it; they are then changed in place.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) notesEditText.getLayoutParams();
        notesEditText.setBackgroundColor(Color.YELLOW);
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
    }

    public int getVisibility() {
        return view.getVisibility();
    }

    @SuppressWarnings("unused")
	private void setMinDimension(TextView textView) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) view.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        AppLog.i(TAG, "Width " + layoutParams.width + " Height " + layoutParams.height);
        AppLog.i(TAG, "Width pixels" + displaymetrics.widthPixels + " Height pixels" + displaymetrics.heightPixels);
        int xCentre = displaymetrics.widthPixels / 2;
        int yCentre = displaymetrics.heightPixels / 2;
        // Centres the TextView's layout size on the screen; for a 1080x1920 screen and 400x300
        // params this gives left 340, top 810, right 740 and bottom 1110.
        int left = xCentre - layoutParams.width / 2;
        int top = yCentre - layoutParams.height / 2;
        int right = xCentre + layoutParams.width / 2;
        int bottom = yCentre + layoutParams.height / 2;

        rect = new Rect(left, top, right, bottom);
    }

}
