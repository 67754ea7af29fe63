/*
 * Horizontally scrolling strip of document tabs, all held in one LinearLayout, with each new tab
 * inflated and inserted at the front. Tab width depends on the isTab resource flag and
 * orientation. On larger layouts several tabs share the visible width and each has a close icon;
 * otherwise a tab spans the full width and has no close icon. Selecting a tab updates its selected
 * state, read-mode icon and padding, scrolls it into view when needed, and then runs the
 * scroll-to-selected runnable. readMode and reflowMode should be set before addTab, because they
 * fix a tab's background and text colors when it is created.
 */
package com.rendavan.iannotate.view;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.MuPDFReflowView.ReflowViewMode;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;

public class PdfTabGroupLayout extends HorizontalScrollView
{
   private static final String TAG = PdfTabGroupLayout.class.getSimpleName();

   /**
    * Tabs are its direct children, so a child index is a tab position, and the newest tab is at
    * index 0.
    */
   public LinearLayout tabContainer;

   /**
    * Tab now shown as selected; null until the first selection.
    */
   public View selectedTab;

   /**
    * Cleared to null whenever a tab is selected.
    */
   public View pendingTab;

   PdfTabListener pdfTabListener;

   /**
    * Read when tabs are added and selected; it picks backgrounds, text colors and whether the
    * read-mode icon shows.
    */
   public boolean readMode;

   public ReflowViewMode reflowMode;

   /**
    * Remembers the close icons' enabled state, so setTabCloseEnabled walks the tabs only on a real
    * change.
    */
   boolean tabCloseEnabled = true;

   /**
    * A single listener given to whichever tab is selected on small layouts.
    */
   View.OnClickListener tabClickListener = new TabClickListener(this);

   /**
    * One shared instance, so an immediate run and a delayed post use the same runnable.
    */
   private Runnable scrollToSelectedRunnable = new TabSelectionCheckRunnable(this);

   public PdfTabGroupLayout(Context context)
   {
      super(context);
      initViews();
   }

   public PdfTabGroupLayout(Context context,
                            AttributeSet attrs)
   {
      super(context, attrs);
      initViews();
   }

   public PdfTabGroupLayout(Context context,
                            AttributeSet attrs,
                            int defStyle)
   {
      super(context, attrs, defStyle);
      initViews();
   }

   private void initViews()
   {
      Resources resources = getResources();

      tabContainer = new LinearLayout(getContext());
      addView(tabContainer);
      tabContainer.setOrientation(LinearLayout.HORIZONTAL);

      // Only on larger layouts: appearing tabs are not animated, and disappearing ones scale
      // horizontally from 1 to 0 over 300 ms.
      if (resources.getBoolean(R.bool.isTab))
      {
         LayoutTransition transition = new LayoutTransition();
         transition.disableTransitionType(LayoutTransition.APPEARING);
         transition.setDuration(300);

         ObjectAnimator objAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                                                                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0));
         objAnim.setDuration(300);
         transition.setAnimator(LayoutTransition.DISAPPEARING, objAnim);
         tabContainer.setLayoutTransition(transition);
      }

      // addView gave the container FrameLayout params, since HorizontalScrollView is a
      // FrameLayout, so the cast holds; the height is then set to fill the strip.
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabContainer.getLayoutParams();
      layoutParams.height = LayoutParams.MATCH_PARENT;

      setHorizontalScrollBarEnabled(false);
   }

   /**
    * A null view is ignored. The scroll is posted so it runs after pending layout. With
    * forceScroll false, a tab already fully on screen causes no scroll.
    */
   void scrollToTab(View view,
                            boolean forceScroll)
   {
      if (view == null)
         return;

      final boolean tabFullyVisible = isFullyVisible(view);

      if (forceScroll || !tabFullyVisible)
      {
         post(new ScrollToViewRunnable(this, view));
      }
   }

   /**
    * Compares the tab's hit rectangle, given in the container's coordinates, with this view's
    * drawing rectangle, which includes the scroll offset. A tab cut off by even one pixel on any
    * edge is not fully visible.
    */
   boolean isFullyVisible(View view)
   {
      Rect touchedRect = new Rect();
      view.getHitRect(touchedRect);

      Rect drawingRect = new Rect();
      getDrawingRect(drawingRect);

      return touchedRect.top >= drawingRect.top &&
               touchedRect.right <= drawingRect.right &&
               touchedRect.bottom <= drawingRect.bottom &&
               touchedRect.left >= drawingRect.left;
   }

   /**
    * Gives every tab the width computeTabWidth() returns now, as addTab does for a new tab.
    */
   final void resizeTabs()
   {
      int tabWidth = computeTabWidth();
      for (int i = 0; i < tabContainer.getChildCount(); i++)
      {
         View tab = tabContainer.getChildAt(i);
         ViewGroup.LayoutParams params = tab.getLayoutParams();
         if (params != null)
         {
            params.width = tabWidth;
            tab.setLayoutParams(params);
         }
      }
   }

   /**
    * Starts from the strip's measured width, so it returns 0 before the first measure. On larger
    * layouts 4 dp are taken off, then the rest is divided by 5 in landscape and by 3 otherwise.
    * For example, 1284 px at 1 px per dp gives 1280 / 5 = 256 px per tab. On other layouts a tab
    * takes the full width.
    */
   final int computeTabWidth()
   {
      Resources resources = getResources();
      int tabWidth = getMeasuredWidth();
      if (getResources().getBoolean(R.bool.isTab))
      {
         tabWidth = tabWidth - (IAnnotateUtils.dpToPx(getContext(), 1) * 4);
      }

      int screenOrientation = resources.getConfiguration().orientation;

      if (resources.getBoolean(R.bool.isTab))
      {
         if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
         {
            tabWidth = tabWidth / 5;
         }
         else
         {
            tabWidth = tabWidth / 3;
         }
      }
      else
      {
         tabWidth = tabWidth / 1;
      }
      return tabWidth;
   }

   /**
    * Chooses the read-mode or normal color selector, parses it, and always closes the parser. If
    * parsing fails, null is returned.
    */
   final ColorStateList getTextColorStates()
   {
      int resColorId = readMode ? R.color.sel_read_mode_text
                               : R.color.sel_text_black_white;
      XmlResourceParser parser = getResources().getXml(resColorId);
      ColorStateList colors = null;
      try
      {
         colors = ColorStateList.createFromXml(getResources(), parser);
      }
      catch (Exception e)
      {
         DebugLog.error();
      }
      finally
      {
         parser.close();
      }
      return colors;
   }

   /**
    * The old tab is reset before the new one is marked, so selecting the same view again still
    * leaves it selected. On small layouts the deselected tab's click listener is set to null and
    * the new tab gets tabClickListener. In read mode the read-mode icon moves to the new tab, and
    * on larger layouts its left padding is widened.
    */
   void setTabSelected(View view)
   {
      scrollToTab(view, false);

      boolean isTab = getResources().getBoolean(R.bool.isTab);

      if (selectedTab != null)
      {
         if (readMode)
         {
            // Every tab layout is expected to contain the read-mode icon; findViewById returns
            // null otherwise.
            View readModeImageView = selectedTab.findViewById(R.id.read_mode_imageView);
            readModeImageView.setVisibility(View.GONE);

            if (isTab)
            {
               int tabLeftPadding = getResources().getDimensionPixelSize(R.dimen.tab_left_padding);
               selectedTab.setPadding(tabLeftPadding, 0, 0, 0);
            }
         }

         if (!isTab)
            selectedTab.setOnClickListener(null);

         selectedTab.setSelected(false);
      }

      if (!isTab)
         view.setOnClickListener(tabClickListener);

      view.setSelected(true);

      selectedTab = view;
      pendingTab = null;

      if (readMode)
      {
         View readModeImageView = selectedTab.findViewById(R.id.read_mode_imageView);
         readModeImageView.setVisibility(View.VISIBLE);

         if (isTab)
         {
            int tabLeftPadding = getResources().getDimensionPixelSize(R.dimen.read_mode_selected_tab_left_padding);
            view.setPadding(tabLeftPadding, 0, 0, 0);
         }
      }

      // Runs the scroll-to-selected check at once, after the scrollToTab post above has been
      // queued.
      scheduleScrollToSelected(0);
   }

   /**
    * An out-of-range index returns null instead of throwing.
    */
   public final View getTabAt(int index)
   {
      View tab = null;

      if (index >= 0 && index < tabContainer.getChildCount())
      {
         tab = tabContainer.getChildAt(index);
      }

      return tab;
   }

   /**
    * Zero runs the runnable synchronously on the calling thread; any other value posts it to this
    * view's queue with that delay.
    */
   public final void scheduleScrollToSelected(long delayMs)
   {
      if (delayMs == 0)
         scrollToSelectedRunnable.run();
      else
         postDelayed(scrollToSelectedRunnable, delayMs);
   }

   /**
    * Width is fixed at creation from computeTabWidth, so resizeTabs must follow size changes.
    * Inserting at index 0 moves every existing tab up one position, which makes earlier position
    * values stale.
    */
   public final void addTab(String tabTitile,
                            final String identifier)
   {
      final int tabWidth = computeTabWidth();

      DebugLog.debug();

      LayoutInflater inflater = LayoutInflater.from(getContext());
      View tab = inflater.inflate(R.layout.pdf_tab, null);
      tab.setTag(identifier);

      int tabLeftPandding = getResources().getDimensionPixelSize(R.dimen.tab_left_padding);
      tab.setPadding(tabLeftPandding, 0, 0, 0);

      if (getResources().getBoolean(R.bool.isTab))
      {
         if (readMode)
         {
            tab.setBackgroundResource(reflowMode == ReflowViewMode.DAY
                                                                      ? R.drawable.sel_tab_day_mode
                                                                      : R.drawable.sel_tab_night_mode);
         }
         else
         {
            tab.setBackgroundResource(R.drawable.sel_pdf_tab_background);
         }
      }
      else
      {
         tab.setBackground(null);
      }

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(tabWidth,
                                                                             LayoutParams.MATCH_PARENT);

      boolean isTab = getResources().getBoolean(R.bool.isTab);

      if (isTab)
      {
         // Set again because applying a background drawable can replace the view's padding with
         // the drawable's own.
         tab.setPadding(tabLeftPandding, 0, 0, 0);

         // Checked before the add, so the first tab gets no margin, and each later tab, inserted
         // in front, gets 1 dp on its right side next to the previous front tab.
         if (getTabCount() > 0)
         {
            layoutParams.rightMargin = IAnnotateUtils.dpToPx(getContext(), 1);
         }
      }

      tabContainer.addView(tab, 0, layoutParams);

      // Every new tab gets this listener. On small layouts, setTabSelected later replaces it with
      // tabClickListener on selection and sets it to null on deselection.
      tab.setOnClickListener(new TabSelectClickListener(this));

      TextView tabTitleTextView = (TextView) tab.findViewById(R.id.file_name_text);
      tabTitleTextView.setText(tabTitile);
      tabTitleTextView.setTextColor(getTextColorStates());

      View closeIcon = tab.findViewById(R.id.close_icon);

      if (isTab)
      {
         // The icon carries its tab as tag, so the tab can be reached from the icon's listeners.
         closeIcon.setTag(tab);
         closeIcon.setOnTouchListener(new CloseTouchListener(this));
         closeIcon.setOnClickListener(new CloseClickListener(this));
      }
      else
      {
         closeIcon.setVisibility(View.GONE);
      }
   }

   /**
    * Dimming sets alpha 100 of 255 on the title colors and 0.5 on the close icon; undimming
    * restores 255 and 1. Only alpha changes, so the per-state selector colors are kept.
    */
   public final void setTabsDimmed(final boolean dimIt)
   {
      int childCount = tabContainer.getChildCount();

      for (int i = 0; i < childCount; i++)
      {
         View tab = tabContainer.getChildAt(i);

         TextView tabTitle = (TextView) tab.findViewById(R.id.file_name_text);
         ImageView closeIcon = (ImageView) tab.findViewById(R.id.close_icon);

         if (dimIt)
         {
            tabTitle.setTextColor(tabTitle.getTextColors().withAlpha(100));

            closeIcon.setAlpha(0.5f);
         }
         else
         {
            tabTitle.setTextColor(tabTitle.getTextColors().withAlpha(255));

            closeIcon.setAlpha(1f);
         }
      }
   }

   /**
    * Container indices of tabs not fully inside the visible area; empty when every tab fits.
    */
   public ArrayList getOffScreenTabPositions()
   {
      ArrayList<Integer> positions = new ArrayList<Integer>();

      int tabCount = getTabCount();

      for (int position = 0; position < tabCount; position++)
      {
         final View tab = getTabAt(position);

         if (!isFullyVisible(tab))
         {
            positions.add(position);
         }
      }

      new StringBuilder("OffScreen Positions = ")
               .append(positions);
      DebugLog.debug();

      return positions;
   }

   /**
    * -1 when nothing is selected, and also -1 when the selected view is no longer a child.
    */
   public int getSelectedTabPosition()
   {
      return selectedTab == null ? -1
                                : tabContainer.indexOfChild(selectedTab);
   }

   public int getTabCount()
   {
      return tabContainer.getChildCount();
   }

   @Override
   protected void onSizeChanged(int w,
                                int h,
                                int oldw,
                                int oldh)
   {
      super.onSizeChanged(w, h, oldw, oldh);

      // Posted so it runs after layout at the new size.
      post(new TabScrollRunnable(this));
   }

   /**
    * Consumes touches that fall outside the tab container.
    */
   @Override
   public boolean onTouchEvent(MotionEvent ev)
   {
      float x = ev.getX();
      float y = ev.getY();

      // Returns true only for points to the right of or below the container. Touches over the tabs
      // return false, and the base class never sees the event, so dragging does not scroll the
      // strip through this method.
      boolean xBelongsToTab = x < tabContainer.getWidth();
      boolean yBelongsToTab = y < tabContainer.getHeight();

      boolean consume = !yBelongsToTab || !xBelongsToTab;

      return consume;
   }

   public void setPdfTabListener(PdfTabListener tabListener)
   {
      pdfTabListener = tabListener;
   }

   /**
    * Stored for tabs added later; backgrounds of existing tabs are not changed here.
    */
   public void setReflowMode(ReflowViewMode reflowMode)
   {
      this.reflowMode = reflowMode;
      scheduleScrollToSelected(0);
   }

   /**
    * Enables or disables the close icon on each existing tab; tabs added later are not affected by
    * this call.
    */
   public void setTabCloseEnabled(boolean enabled)
   {
      if (tabCloseEnabled != enabled)
      {
         int childCount = tabContainer.getChildCount();

         for (int i = 0; i < childCount; i++)
         {
            View childView = tabContainer.getChildAt(i);
            ImageView imageView = (ImageView) childView.findViewById(R.id.close_icon);
            imageView.setEnabled(enabled);
         }

         tabCloseEnabled = enabled;
      }
   }

   /**
    * Does nothing when the index is already selected. The index must be a valid position, because
    * getChildAt returns null outside the range.
    */
   public void setTabSelected(int newTabPosition)
   {
      int selectedTabPosition = getSelectedTabPosition();
      new StringBuilder("selectedTabPosition = ")
               .append(selectedTabPosition)
               .append(", newTabPosition = ")
               .append(newTabPosition);
      DebugLog.debug();
      if (getSelectedTabPosition() != newTabPosition)
      {
         setTabSelected(tabContainer.getChildAt(newTabPosition));
      }
   }
}
