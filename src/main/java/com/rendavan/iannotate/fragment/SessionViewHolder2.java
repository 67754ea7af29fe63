/*
 * View holder for one session row. It looks up the name, owner, modification-date and
 * document-count text views once per inflated row, so rebinding skips findViewById.
 */
package com.rendavan.iannotate.fragment;

import android.view.View;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

final class SessionViewHolder2 {
    TextView nameText;

    TextView ownerText;

    TextView dateText;

    TextView countText;

    SessionViewHolder2(View view) {
        nameText = (TextView) view.findViewById(R.id.session_name_text);
        ownerText = (TextView) view.findViewById(R.id.owner_name_text);
        dateText = (TextView) view.findViewById(R.id.modification_date_text);
        countText = (TextView) view.findViewById(R.id.document_count_text);
    }
}
