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
        // Two documents compare as equal when either has no entity; otherwise the order is
        // ascending by entity, and the fragment reverses it.
        if(((Document) (obj)).getEntity() != null && ((Document) (obj1)).getEntity() != null)
            return ((Document) (obj)).getEntity().compareTo(((Document) (obj1)).getEntity());
        else
            return 0;
    }
}
