/*
 * Callback that receives the session picked in the workspace picker list.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.DocumentAnnotations;

public interface OnSessionSelectedListener {

    public void onSessionSelected(DocumentAnnotations session);
}
