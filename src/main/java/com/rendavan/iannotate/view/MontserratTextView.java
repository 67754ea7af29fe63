/*
 * Text label that applies a bold or regular Montserrat font asset chosen by a style attribute.
 * This happens both when the label is inflated from XML and when a text appearance style is
 * applied later. Both attribute-taking constructors and setTextAppearance pass a TypedArray to
 * loadFontFromAttributes, which reads it, recycles it and sets the typeface. setBoldTypeface
 * forces the bold asset whatever the attributes say. The one-argument constructor keeps the
 * default typeface.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rendavan.resources.StyleAttrs;

public class MontserratTextView extends TextView
{
   private static final String TAG = MontserratTextView.class.getSimpleName();

   /**
    * Last typeface applied; each load replaces it with a newly created one.
    */
   private Typeface typeface;

   public MontserratTextView(final Context context)
   {
      super(context, null);
   }

   public MontserratTextView(Context context,
                             AttributeSet attributeSet)
   {
      super(context, attributeSet);
      // Skipped in the layout editor preview, where asset loading is not done.
      if (!isInEditMode())
      {
         loadFontFromAttributes(context.getTheme().obtainStyledAttributes(attributeSet,
                                                                          StyleAttrs.MontserratTextView,
                                                                          0,
                                                                          0));
      }
   }

   public MontserratTextView(Context context,
                             AttributeSet attributeSet,
                             int defStyle)
   {
      super(context, attributeSet, defStyle);
      if (!isInEditMode())
      {
         loadFontFromAttributes(context.getTheme().obtainStyledAttributes(attributeSet,
                                                                          StyleAttrs.MontserratTextView,
                                                                          0,
                                                                          0));
      }
   }

   /**
    * Takes ownership of the array and recycles it, so callers must not use it afterwards. Index 0
    * defaults to 1 and only a value of 2 gives bold: an attribute value of 1, or none at all,
    * gives regular.
    */
   private void loadFontFromAttributes(final TypedArray styledAttributes)
   {
      String fontFileName;
      try
      {
         switch (styledAttributes.getInt(0, 1))
         {
            case 2 :
               fontFileName = "font/Montserrat-Bold.ttf";
               break;
            default :
               fontFileName = "font/Montserrat-Regular.ttf";
         }

      }
      finally
      {
         styledAttributes.recycle();
      }
      // Loading comes after recycle because only the file name is needed from the array.
      typeface = Typeface.createFromAsset(getContext().getAssets(), fontFileName);
      setTypeface(typeface);
   }

   /**
    * Overrides whatever the attributes chose; a later setTextAppearance call reloads the font from
    * the style and may switch it back.
    */
   public final void setBoldTypeface()
   {
      typeface = Typeface.createFromAsset(getContext().getAssets(), "font/Montserrat-Bold.ttf");
      setTypeface(typeface);
   }

   @Override
   public void setTextAppearance(final Context context,
                                 final int resid)
   {
      super.setTextAppearance(context, resid);
      // Reads the font attribute from the appearance style itself, after the base class has
      // applied the style. A style whose index 0 is 2 therefore makes the label bold.
      final TypedArray montAttrs = context.getTheme().obtainStyledAttributes(resid,
                                                                             StyleAttrs.MontserratTextView);
      
      loadFontFromAttributes(montAttrs);
   }
}
