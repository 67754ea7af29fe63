/*
 * Binds a list of Activity2 records to RecyclerView rows, each showing an icon, an optional
 * document or entity name, a description, the user's name and a relative timestamp.
 * onCreateViewHolder inflates the row layout and wraps it in an ActivityViewHolder that keeps a
 * reference back to this adapter, so a tap can reach the listener stored here. onBindViewHolder
 * picks the icon from the record's display type and type, then builds the time text. setItems
 * swaps the whole list and redraws every row.
 */
package com.rendavan.iannotate.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationConverter;
import com.rendavan.annotation.Activity2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.AnnotationIconLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ActivityListAdapter extends RecyclerView.Adapter {
    /**
     * Left package-visible because ActivityViewHolder reads it at click time; null means taps are
     * ignored.
     */
    ActivityItemClickListener itemClickListener;
    private Context context;
    private boolean showDocumentName;
    /**
     * Raw list; each element is cast to Activity2 when bound, so any other element type fails at
     * bind time.
     */
    private List       items;

    /**
     * showDocumentName decides whether a record's document name may be shown; when false the
     * entity name is the fallback.
     */
    public ActivityListAdapter(Context context, List items, ActivityItemClickListener itemClickListener, boolean showDocumentName) {
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.showDocumentName = showDocumentName;
    }
    
    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap with the colour
     * applied as a DST_ATOP filter. When slashed, a red line as thick as the small_padding
     * dimension is drawn across its vertical middle. A new bitmap is created on every call, so
     * each bind allocates one.
     */
    private Bitmap createTintedIcon(int resourceId, int color, boolean slashed) {
        Drawable d = context.getResources().getDrawable(resourceId);
        d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.DST_ATOP));
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), 
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas or the drawable would draw at zero size.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        if(slashed) {
            Paint linePaint = new Paint();
            linePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.small_padding));
            linePaint.setColor(Color.RED);
            canvas.drawLine(0, canvas.getHeight()/2, canvas.getWidth(), canvas.getHeight()/2, linePaint);
        }
        return bitmap;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_list_item, parent, false);
        ActivityViewHolder holder = new ActivityViewHolder(this, view);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ActivityViewHolder holder = (ActivityViewHolder) viewHolder;
        Activity2 item = (Activity2) items.get(position);
        
        // The checks run in order and the first match wins: comment display type, asset display
        // type or "assets" type, "share", "unshare" (same icon, slashed), and then anything else
        // is treated as an annotation.
        if(item.getDisplayType().equals("comment")) {
            Bitmap commentIcon = createTintedIcon(R.drawable.comment_mask, 
                    context.getResources().getColor(R.color.black), false);
            holder.icon.setImageBitmap(commentIcon);
        } else if(item.getDisplayType().equals("asset") || item.type.equals("assets")) {
            Bitmap assetIcon = createTintedIcon(R.drawable.assets, 
                    context.getResources().getColor(R.color.black), false);
            holder.icon.setImageBitmap(assetIcon);
        } else if(item.type.equals("share")) {
            Bitmap shareIcon = createTintedIcon(R.drawable.ic_add_person_light, 
                    context.getResources().getColor(R.color.black), false);
            holder.icon.setImageBitmap(shareIcon);
        } else if(item.type.equals("unshare")) {
            Bitmap shareIcon = createTintedIcon(R.drawable.ic_add_person_light, 
                    context.getResources().getColor(R.color.black), true);
            holder.icon.setImageBitmap(shareIcon);
        } else {
            // Deleted annotations get the annotation icon with a red slash.
            boolean slashed = item.type.equals("deleteAnnotation");
            // With a page, the icon loader draws the specific annotation type in the colour
            // AnnotationConverter derives from the page; without one a generic black icon is used.
            if(item.getPage()!=null) {
                Annotation.Type annoType = AnnotationConverter.parseType(item.getDisplayType());
                AnnotationIconLoader.getInstance().loadIcon(context, holder.icon, annoType, AnnotationConverter.getColor(item.getPage()), slashed);
            } else {
                Bitmap annotationIcon = createTintedIcon(R.drawable.annotations, 
                        context.getResources().getColor(R.color.black), slashed);
                holder.icon.setImageBitmap(annotationIcon);
            }
        }
        
        // A document name wins only when showDocumentName is set; otherwise the entity name is
        // used. The field is hidden if neither exists, so recycled rows don't keep stale text.
        if(item.getDocument() != null && showDocumentName) {
            holder.documentName.setText(item.getDocument().getName());
            holder.documentName.setVisibility(View.VISIBLE);
        } else if(item.getEntity() != null) {
            holder.documentName.setText(item.getEntity().getName());
            holder.documentName.setVisibility(View.VISIBLE);
        } else {
            holder.documentName.setVisibility(View.GONE);
        }
        
        holder.description.setText(item.description);
        holder.userName.setText(item.user.getName());

        // The three formats live in static fields of Activity2, are created once on the first
        // bind, and are then shared by every later bind.
        if (Activity2.timeFormat == null) {
            Activity2.timeFormat = new SimpleDateFormat("h:mma");
            Activity2.stampFormat = new SimpleDateFormat("EEE h:mma");
            Activity2.dateFormat = new SimpleDateFormat("MM/d h:mma");
        }
        Date now = new Date();
        // Example: an item stamped 300000 ms before now gives secondsAgo 300.0.
        double secondsAgo = (now.getTime() - item.date.getTime()) / 1000.0;
        String timeString;
        // Anything under two minutes shows a fixed phrase.
        if (secondsAgo < 120.0) {
            timeString = "Just recently";
        } else if (secondsAgo < 3546.0) {
            // Minutes are rounded up by adding one before truncation: 300 s gives 5 + 1, "6
            // minutes ago". The upper bound of 3546 keeps the largest value at 60 (3545 s gives
            // 60).
            timeString = new Integer((int) (secondsAgo / 60.0 + 1.0)).toString() + " minutes ago";
        } else if (secondsAgo < 7200.0) {
            // From 3546 s up to two hours the text is a fixed phrase.
            timeString = "An hour ago";
        } else {
            Calendar itemTime = Calendar.getInstance();
            itemTime.setTime(item.date);
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTime(now);
            // Day comparisons are only made within the same era and year, using the default
            // calendar and time zone.
            if (itemTime.get(Calendar.ERA) == currentTime.get(Calendar.ERA)
                    && itemTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) {
                if (itemTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR)) {
                    timeString = "Today at " + Activity2.timeFormat.format(item.date);
                } else if (itemTime.get(Calendar.DAY_OF_YEAR) + 1 == currentTime.get(Calendar.DAY_OF_YEAR)) {
                    timeString = "Yesterday at " + Activity2.timeFormat.format(item.date);
                } else {
                    // within six days the weekday is shown, otherwise the date
                    timeString = secondsAgo < 518400.0 ? Activity2.stampFormat.format(item.date) : Activity2.dateFormat.format(item.date);
                }
            } else {
                // The same six-day rule applies to items from another year or era; 518400 is 6 ×
                // 86400 seconds.
                timeString = secondsAgo < 518400.0 ? Activity2.stampFormat.format(item.date) : Activity2.dateFormat.format(item.date);
            }
        }
        holder.timeStamp.setText(timeString);
    }

    /**
     * Replaces the list reference outright and tells the RecyclerView that every row changed.
     */
    public final void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
