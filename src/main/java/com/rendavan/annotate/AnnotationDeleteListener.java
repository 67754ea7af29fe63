/*
 * Deletes one annotation from both per-page lists that AnnotationManager keeps: the converted
 * Annotation objects and their source Annotation2 records. The manager attaches this listener to
 * every Annotation it builds or adds. The deleted item's mAnnotIndex is mapped to its list
 * position, and the entries after it are renumbered.
 */
package com.rendavan.annotate;

import com.rendavan.iannotate.model.RangeListener;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

final class AnnotationDeleteListener
    implements RangeListener
{

    AnnotationDeleteListener(AnnotationManager annotationmanager)
    {
        annotationManager = annotationmanager;
    }

    @Override
    public final void onRangeSelected(int i, int j)
    {
        AnnotationManager annotationmanager = annotationManager;
        ArrayList arraylist = (ArrayList)annotationmanager.ia4AnnotationsByPage.get(Integer.valueOf(i));
        (new StringBuilder("Delete deleteAnnotation pageNo ")).append(i).append(" Index ").append(j);
        DebugLog.verbose();
        ArrayList arraylist1 = (ArrayList)annotationmanager.annotationsByPage.get(Integer.valueOf(i));
        if(arraylist1 != null)
        {
            int l = 0;
            do
            {
                if(l >= arraylist1.size())
                    break;
                // j arrives as an mAnnotIndex, not a position, and this loop converts it to one.
                // If nothing matches, j is left as given and is used directly as the position.
                if(j == ((Annotation)arraylist1.get(l)).mAnnotIndex)
                {
                    j = l;
                    break;
                }
                l++;
            } while(true);
            (new StringBuilder("Delete deleteAnnotation ia4annotations")).append(annotationmanager.ia4AnnotationsByPage.size());
            DebugLog.verbose();
            // Removing the rendered Annotation first provides the getIa4Annotation reference that
            // picks which record to drop next. The match is by reference, so a record with equal
            // data survives.
            Annotation annotation = (Annotation)arraylist1.remove(j);
            for(Iterator iterator1 = arraylist.iterator(); iterator1.hasNext();)
            {
                com.rendavan.annotation.Annotation2 ia4annotation = (com.rendavan.annotation.Annotation2)iterator1.next();
                if(annotation.getIa4Annotation() == ia4annotation)
                {
                    arraylist.remove(ia4annotation);
                    break;
                }
            }

            annotationmanager.ia4AnnotationsByPage.put(Integer.valueOf(i), arraylist);
            (new StringBuilder("Delete deleteAnnotation modified ia4annotations")).append(((ArrayList)annotationmanager.ia4AnnotationsByPage.get(Integer.valueOf(i))).size());
            DebugLog.verbose();
            // Renumbering keeps mAnnotIndex equal to the list position. For example, with 0,1,2,3
            // and 1 removed, the old 2 and 3 become 1 and 2.
            if(arraylist1.size() > j)
            {
                for(int k = j; k < arraylist1.size(); k++)
                    ((Annotation)arraylist1.get(k)).mAnnotIndex = k;

            }
        }
        annotationmanager.annotationsByPage.put(Integer.valueOf(i), arraylist1);
    }

    final AnnotationManager annotationManager;
}
