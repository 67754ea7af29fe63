/*
 * Callbacks for tab selection and closing by index, and for file selection and closing by index
 * and name.
 */
package com.rendavan.iannotate.view;

import android.view.View;

public interface PdfTabListener
{
    public abstract void onTabSelected(int i, View view);

    public abstract void onFileSelected(int i, String s);

    public abstract void onTabClosed(int i);

    public abstract void onFileClosed(int i, String s);
}
