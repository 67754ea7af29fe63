/*
 * Exposes a context and activity launching, with or without a result request code.
 */
package com.rendavan.iannotate;

import android.content.Context;
import android.content.Intent;

public interface ActivityContextHost {
    Context getContext();

    void startActivity(Intent intent);
    void startActivityForResult(Intent intent, int requestCode);
}
