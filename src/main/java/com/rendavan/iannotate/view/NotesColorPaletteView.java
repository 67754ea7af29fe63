/*
 * Note-editing panel that shows a color palette with done and delete buttons, inflated from a
 * layout by every constructor. In portrait it shows a TYPE_5 palette and a next-row image. In
 * landscape it shows a TYPE_2 palette and hides that image. A configuration change rebuilds the
 * palette for the new orientation and reapplies the remembered color. setColor toggles between
 * TYPE_5 and TYPE_6 when a preset color is not on the palette now shown. Button clicks go to the
 * NotesActionListener if one is set, and color picks go to the ColorSelectionListener built with
 * this view.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.IAColorPalette.PaletteType;

public class NotesColorPaletteView extends LinearLayout implements View.OnClickListener
{

   private static final String TAG = NotesColorPaletteView.class.getSimpleName();

   LinearLayout paletteLayout;
   ImageView nextRowImage;
   TextView doneText, deleteText;
   NotesActionListener notesActionListener;
   /**
    * Palette now shown. It is replaced, never reused, on each rebuild or toggle, so the selection
    * listener is attached again to each new instance.
    */
   IAColorPalette palette;
   /**
    * One listener shared by every palette instance this view creates.
    */
   OnValueChangedListener colorSelectionListener = new ColorSelectionListener(this);
   StylePropertyListener stylePropertyListener;
   /**
    * Last color passed to setColor, reapplied after an orientation change; 0 until set.
    */
   int color;

   /**
    * Kept so palettes can be rebuilt later in togglePaletteType and onConfigurationChanged.
    */
   private Context context;

   public NotesColorPaletteView(Context context)
   {
      super(context);
      this.context = context;
      initViews(context);
   }

   public NotesColorPaletteView(Context context,
                                AttributeSet attrs)
   {
      super(context, attrs);
      this.context = context;
      initViews(context);
   }

   public NotesColorPaletteView(Context context,
                                AttributeSet attrs,
                                int defStyle)
   {
      super(context, attrs, defStyle);
      this.context = context;
      initViews(context);
   }

   private void initViews(Context context)
   {
      LayoutInflater.from(context).inflate(R.layout.notes_color_palette, this);
      paletteLayout = (LinearLayout) findViewById(R.id.color_palette_layout);
      nextRowImage = (ImageView) findViewById(R.id.next_row_image);
      doneText = (TextView) findViewById(R.id.done_text);
      deleteText = (TextView) findViewById(R.id.delete_text);
      doneText.setOnClickListener(this);
      deleteText.setOnClickListener(this);
      // Builds the first palette, so palette is non-null before setColor or togglePaletteType can
      // read its type.
      updatePalette(context, getResources().getConfiguration().orientation);
   }

   /**
    * Clears the container first so only one palette is attached at a time. Portrait builds TYPE_5
    * and shows the next-row image; any other orientation builds TYPE_2 and removes the image from
    * layout.
    */
   private void updatePalette(Context context,
                              int orientation)
   {
      if (orientation == Configuration.ORIENTATION_PORTRAIT)
      {
         paletteLayout.removeAllViews();
         nextRowImage.setVisibility(View.VISIBLE);
         palette = new IAColorPalette(context, PaletteType.TYPE_5);
         palette.setOnColorSelectionListener(colorSelectionListener);
         paletteLayout.addView(palette);

         // A new click listener is bound on every portrait rebuild; in landscape the image is
         // gone, so it cannot be clicked.
         nextRowImage.setOnClickListener(new PaletteClickListener(this));
      }
      else
      {
         paletteLayout.removeAllViews();
         nextRowImage.setVisibility(View.GONE);
         palette = new IAColorPalette(context, PaletteType.TYPE_2);
         palette.setOnColorSelectionListener(colorSelectionListener);
         paletteLayout.addView(palette);
      }
   }

   /**
    * TYPE_5 switches to TYPE_6, and any other type, including TYPE_2 from landscape, switches to
    * TYPE_5. No color is selected on the new palette by this method.
    */
   public final void togglePaletteType()
   {
      paletteLayout.removeAllViews();

      if (palette.paletteType == PaletteType.TYPE_5)
      {
         palette = new IAColorPalette(context, PaletteType.TYPE_6);
         palette.setOnColorSelectionListener(colorSelectionListener);
         paletteLayout.addView(palette);
      }
      else
      {
         palette = new IAColorPalette(context, PaletteType.TYPE_5);
         palette.setOnColorSelectionListener(colorSelectionListener);
         paletteLayout.addView(palette);
      }
   }

   @Override
   public void onClick(View v)
   {
      // Clicks are dropped when no listener is set; any view other than the two buttons is
      // ignored.
      if (notesActionListener != null)
      {
         if (v == doneText)
         {
            notesActionListener.onDone();
         }else if(v == deleteText)
         {
            notesActionListener.onDelete();
         }
      }
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig)
   {
      // Rebuild first so the remembered color is looked up on the palette that fits the new
      // orientation.
      updatePalette(context, newConfig.orientation);
      setColor(color);

      super.onConfigurationChanged(newConfig);
   }

   /**
    * A preset color is searched for in the current palette type's color list. If found, it is
    * selected there; if not, the palette is toggled once and the color is selected on the new one.
    * For example, a preset color absent from TYPE_5 causes TYPE_6 to be shown. A non-preset color
    * selects a fixed fallback instead, while this.color keeps the value passed in.
    */
   public void setColor(int color)
   {
      boolean colorExists = false;

      this.color = color;

      if (IAnnotateUtils.isPresetColor(this.color))
      {
         int[] paletteColors = IAColorPalette.getPaletteColors(palette.paletteType);

         // Linear scan that stops at the first match.
         for (int i = 0; i < paletteColors.length; i++)
         {
            if (paletteColors[i] == color)
            {
               colorExists = true;
               break;
            }
         }

         new StringBuilder("color [")
                  .append(color)
                  .append("] exists = ")
                  .append(colorExists);
         DebugLog.debug();

         if (colorExists)
         {
            palette.setSelectedColor(color);
         }
         else
         {
            togglePaletteType();
            palette.setSelectedColor(color);
         }
      }
      else
      {
         palette.setSelectedColor(0xed1c24);
      }
   }

   /**
    * Replaces any earlier listener; null turns off done and delete callbacks.
    */
   public void setNotesActionListener(NotesActionListener notesActionListener)
   {
      this.notesActionListener = notesActionListener;
   }

   /**
    * Hears the panel's done and delete buttons.
    */
   public interface NotesActionListener
   {
      void onDone();

      void onDelete();
   }

   public void setOnStylePropertyChangeListener(StylePropertyListener listener)
   {
      stylePropertyListener = listener;
   }

}
