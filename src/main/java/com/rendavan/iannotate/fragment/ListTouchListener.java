package com.rendavan.iannotate.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ListTouchListener implements View.OnTouchListener {
  final FileBrowserFragment fragment;

  ListTouchListener(FileBrowserFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    // Consumes only move events while sortPending is set, stopping scrolling; taps still pass
    // through.
    return this.fragment.sortPending && event.getAction() == MotionEvent.ACTION_MOVE;
  }
}
