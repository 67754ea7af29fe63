/*
 * Orders Annotation2 records by their getRect position, ascending y first and ascending x to break
 * ties. AnnotationManager.getSortedAnnotations uses it to sort each page's records.
 */
package com.rendavan.annotate;

import com.rendavan.annotation.Vec4;

import java.util.Comparator;

final class AnnotationPositionComparator
    implements Comparator
{

    AnnotationPositionComparator(AnnotationManager annotationmanager)
    {
        annotationManager = annotationmanager;
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        int i = -1;
        com.rendavan.annotation.Annotation2 ia4annotation = (com.rendavan.annotation.Annotation2)obj;
        com.rendavan.annotation.Annotation2 ia4annotation1 = (com.rendavan.annotation.Annotation2)obj1;
        Vec4 vec4 = ia4annotation.getRect();
        Vec4 vec4_1 = ia4annotation1.getRect();
        // Traced cases: y 5 against 8 gives -1. Equal y with x 3 against 7 gives -1, and equal x
        // and y gives 0. Every other case, including a larger y or an equal y with a larger x,
        // gives 1.
        if(!(vec4.y < vec4_1.y))
        {
            if(vec4.y == vec4_1.y)
            {
                if(vec4.x < vec4_1.x)
                    return i;
                if(!(vec4.x > vec4_1.x))
                    return 0;
            }
            i = 1;
        }
        return i;
    }

    final AnnotationManager annotationManager;
}
