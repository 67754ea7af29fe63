/*
 * Supplies an action view whose layout holds four tappable entries (note, typewriter, ink and
 * shape), all sent to one shared click listener.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

/**
* This class defines a view class to select the note, typewriter,
* ink and shape tools
*
*/

public class SpaceSelectionActionView extends IAActionView {

  public SpaceSelectionActionView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public SpaceSelectionActionView(Context context) {
    super(context);
  }

  View noteBtn;

  View shapeBtn;

  View typewriterBtn;

  View inkBtn;

  @Override
  protected void init() {
    super.init();
    mRootView = (ViewGroup) mInflater.inflate(
        R.layout.space_selection_action_view, null);

    noteBtn = mRootView.findViewById(R.id.note_text);
    typewriterBtn = mRootView.findViewById(R.id.typewriter_text);
    inkBtn = mRootView.findViewById(R.id.ink_text);
    shapeBtn = mRootView.findViewById(R.id.shape_text);

  }

  @Override
  protected void setListener() {
    noteBtn.setOnClickListener(onclickListener);
    typewriterBtn.setOnClickListener(onclickListener);
    inkBtn.setOnClickListener(onclickListener);
    shapeBtn.setOnClickListener(onclickListener);
  }
}
