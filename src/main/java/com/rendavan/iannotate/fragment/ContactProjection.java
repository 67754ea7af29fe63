/*
 * Column list for a contacts query that reads only the email data column.
 */
package com.rendavan.iannotate.fragment;

import android.provider.ContactsContract.CommonDataKinds.Email;

interface ContactProjection {
    String[] PROJECTION = new String[] {
            Email.DATA,
    };
}
