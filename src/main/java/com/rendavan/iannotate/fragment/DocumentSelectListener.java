/*
 * Callback that receives the document a user chose to open.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.Document;

public interface DocumentSelectListener
{
    public abstract void onDocumentSelected(Document document);
}
