/*
 * Text input field that, when inflated with attributes outside the layout editor, reads a style
 * attribute to choose the bold or regular Montserrat font asset and applies it. It also passes a
 * back-key release seen before the input method to a callback registered through
 * setOnEditTextImeBackListener. The one-argument constructor keeps the default typeface.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.rendavan.resources.StyleAttrs;

public class MontserratEditText extends EditText
{
   /**
    * Callback run on back-key release; while null, back presses are not reported.
    */
   private ActionCallback imeBackListener;

   /**
    * Set only by the two-argument constructor; it stays null when the view is built without
    * attributes or in edit mode.
    */
   private Typeface typeface;

   public MontserratEditText(Context context)
   {
      super(context);
   }

   public MontserratEditText(Context context,
                             AttributeSet attributeSet)
   {
      super(context, attributeSet);

      // isInEditMode is true in the layout editor preview, where asset font loading is skipped.
      if (!isInEditMode())
      {
         String fontFileName;
         TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributeSet,
                                                                                 StyleAttrs.MontserratTextView,
                                                                                 0,
                                                                                 0);
         try
         {
            // Index 0 is read with default 1. A value of 2 picks the bold asset; 1, a missing
            // attribute or any other value picks the regular one.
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
            // The TypedArray must be recycled after reading; finally does it even if reading
            // throws.
            styledAttributes.recycle();
         }
         // The field is still null at this point in construction, so the asset is always loaded
         // and applied here.
         if (typeface == null)
         {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
            setTypeface(typeface);
         }
      }
   }

   /**
    * Notifies the listener when the back key is released while the IME is shown.
    */
   @Override
   public boolean onKeyPreIme(int keyCode,
                              KeyEvent event)
   {
      // Only the release (ACTION_UP) counts, so one back press notifies once, and only when a
      // listener is set.
      if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (imeBackListener != null))
      {
         getText().toString();
         imeBackListener.onAction();
      }
      return super.dispatchKeyEvent(event);
   }

   /**
    * Replaces any earlier listener; passing null stops notifications.
    */
   public void setOnEditTextImeBackListener(final ActionCallback listener)
   {
      imeBackListener = listener;
   }
}
