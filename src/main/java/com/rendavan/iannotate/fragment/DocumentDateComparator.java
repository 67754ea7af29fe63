package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.Document;

import java.util.Comparator;

final class DocumentDateComparator
    implements Comparator
{
    final DocumentBrowserFragment fragment;

    DocumentDateComparator(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        obj = (Document)obj;
        obj1 = (Document)obj1;
        // Two documents compare as equal when either has no date; otherwise the order is
        // ascending by date, and the fragment reverses it.
        if(((Document) (obj)).getDate() != null && ((Document) (obj1)).getDate() != null)
            return ((Document) (obj)).getDate().compareTo(((Document) (obj1)).getDate());
        else
            return 0;
    }
}
