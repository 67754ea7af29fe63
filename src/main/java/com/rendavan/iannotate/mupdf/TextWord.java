/*
 * Accumulates TextChar boxes into one word: Add grows this rectangle by union, appends the char to
 * charArray and appends its character to w, so the box, the char list and the text stay in step.
 */
package com.rendavan.iannotate.mupdf;

import android.graphics.RectF;

import java.util.ArrayList;

public class TextWord extends RectF {
    public String w;
    public ArrayList charArray;

    public TextWord()
    {
        w = new String();
        charArray = new ArrayList();
    }

    public void Add(TextChar tChar) {
        super.union(tChar);
        charArray.add(tChar);
        w = w.concat(new String(new char[]{tChar.c}));
    }

    public String getSubString(RectF rect)
    {
        String subString = new String();
        if(!charArray.isEmpty()) {
            for (Object aCharArray : charArray) {
                TextChar tChar = (TextChar) aCharArray;

                // Edges are inclusive, and a char crossing any side of rect is dropped, so a
                // partly covered char adds nothing to the result.
                if (tChar.top >= rect.top && tChar.bottom <= rect.bottom && tChar.left >= rect.left && tChar.right <= rect.right) {
                    subString = subString.concat(new String(new char[]{tChar.c}));
                }

            }
        }
        return subString;
    }
}
