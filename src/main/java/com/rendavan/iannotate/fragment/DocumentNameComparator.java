/*
 * Orders documents by name using the default locale's Collator, so the order follows locale rules
 * rather than raw character codes; sortDocuments uses it when sortMode is 100.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.annotation.Document;

import java.text.Collator;
import java.util.Comparator;

final class DocumentNameComparator
    implements Comparator
{
    final DocumentBrowserFragment fragment;

    DocumentNameComparator(DocumentBrowserFragment documentbrowserfragment)
    {
        fragment = documentbrowserfragment;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Document document = (Document)obj;
        Document document1 = (Document)obj1;
        return Collator.getInstance().compare(document.getName(), document1.getName());
    }
}
