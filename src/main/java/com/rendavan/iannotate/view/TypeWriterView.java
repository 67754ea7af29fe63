/*
 * Hosts a free-text annotation on a PDF page. It holds an editable text field, an invisible twin
 * used only to measure wrapped text, and left and right resize handles with wider transparent
 * touch areas. The parent is treated as a MuPDFPageView; measuring and text sizing do nothing
 * until the view has a parent. beginEditing positions the box from the annotation, sizes it to its
 * text and reports the size to an AnnotationChangeListener. setViewDraggable and setMode then
 * switch between typing (handles, cursor, keyboard) and moving (dashed border, move listener on
 * the editor). View pixels map to page units through scale.y in both getAnnotation and
 * dismissEditing.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ReadyEvent;
import com.rendavan.iannotate.eventbus.ViewEvent;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.ReaderView.Property;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Constants;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.IAStyleEditerView.Style;

import java.util.ArrayList;

public class TypeWriterView extends ViewGroup implements GestureDetector.OnGestureListener, AnnotationHost {

    static final String TAG = TypeWriterView.class.getSimpleName();
    IATypeWriterStyleEditor styleEditor;
    ExtendHandleView leftHandle;
    ExtendHandleView rightHandle;
    View spacer;
    /**
     * When true, onInterceptTouchEvent leaves touches with the children and the gesture detector
     * even outside edit mode, instead of taking them itself.
     */
    public boolean isBlocked;
    /** While set, the accessory keeps its keyboard height instead of re-reading it. */
    public boolean keyboardHeightLocked;
    /**
     * Must be set before beginEditing, applyStyle (color, size or alignment) or shrinkFontToFit,
     * which read it without a null check.
     */
    public Annotation annotation;
    /**
     * Created lazily in dispatchDraw on first use and reused by later draws.
     */
    Paint iconPaint;
    Bitmap commentIcon;

	/**
	 * Receives size reports from beginEditing and applyText; shrinkFontToFit clears it after its
	 * single callback.
	 */
	AnnotationChangeListener dimensionListener;
	public String fontType = "Helvetica";
	public int fontSize = 22;
    /**
     * Starts as palette entry 9 until setAnnotation or a Color style replaces it.
     */
    public int textColor = Color.parseColor(Constants.getColorPalette()[9]);
	/**
	 * Extra pixels added after half a handle width when reflowText posts the new position.
	 */
	int handleGap = 2;

	/**
	 * Size floors in pixels; beginEditing may raise minHeight to a one-line placeholder height,
	 * and dismissEditing resets both to these values.
	 */
	public int minWidth = 250;
	public int minHeight = 90;
	/**
	 * Current text-area size in view pixels, handles excluded; onLayout caps it to the available
	 * width and then applies the minimums.
	 */
	int width = minWidth;
	int height = minHeight;
	int measuredWidth = minWidth;
	int measuredHeight = minHeight;
	/**
	 * Page zoom; only the y component is read, for horizontal and vertical conversions alike.
	 */
	PointF2 scale = new PointF2(1,1);
	/**
	 * left and top hold this view's position in the parent, written by onLayout and recomputed by
	 * dismissEditing.
	 */
	float left, top, anchorX, anchorY;
	/**
	 * True between onDragStarted and onDragEnded; while set, applyText lays this view out itself
	 * instead of reporting to dimensionListener.
	 */
	boolean textListenerMuted;
    RectF bounds;
	/**
	 * Last text passed to setText, returned by getFreeText.
	 */
	String freeText = "";
	int touchX = 0, touchY = 0;
	/**
	 * Sees intercepted events only in edit mode or while blocked; onSingleTapUp is its only
	 * callback that acts.
	 */
	private final GestureDetector gestureDetector;
	/**
	 * Set when the last applyText measured text taller than the page view, cleared when it fit.
	 */
	public boolean overflow = false;
	int currentWidth = width;
	/**
	 * Invisible copy of the editor, fed the same text, size and typeface, so wrapped size can be
	 * measured without disturbing the editor.
	 */
	TypewriterEditText measureView;
	boolean styleMode;
	/**
	 * Set only when setInStyleMode flips styleMode, or directly through setIsChanged.
	 */
	private boolean changed = false;
	private int lastColor;

    /**
     * Transparent views larger than the handles that receive resize touches through
     * handleTouchListener.
     */
    View rightTouchArea;
    View leftTouchArea;
	/**
	 * Attached to the editor only while typing; detached in move mode and during drags.
	 */
	OnTextChangeListener textChangeListener = new TextInputListener(this);
    // how far to adjust the editor beyond the handle indent
    private int handleInset;
    TypewriterEditText editor;


    /**
     * Children are added in z-order: measuring view, editor, spacer, touch areas, then handles on
     * top. IME_FLAG_NO_EXTRACT_UI keeps landscape keyboards from replacing the page with a
     * full-screen text field.
     */
    public TypeWriterView(Context context) {

        super(context);
        gestureDetector = new GestureDetector(this);
        // One dp by which the editor reaches past the text area on each side.
        handleInset = IAnnotateUtils.dpToPx(getContext(), 1);
        editor = new TypewriterEditText(getContext());
        spacer = new View(getContext());
        measureView = new TypewriterEditText(getContext());
        Typeface typeface = FontHelper.getTypeface(getContext());
        editor.setTypeface(typeface, Typeface.NORMAL);
        editor.setText("");
        editor.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        addView(measureView);
        measureView.setVisibility(View.INVISIBLE);
        addView(editor);
        addView(spacer);
        spacer.setVisibility(View.GONE);
        rightHandle = new ExtendHandleView(context, 2);
        leftHandle = new ExtendHandleView(context, 1);
        leftTouchArea = new View(context);
        rightTouchArea = new View(context);
        leftTouchArea.setBackgroundColor(Color.TRANSPARENT);
        rightTouchArea.setBackgroundColor(Color.TRANSPARENT);
        addView(leftTouchArea);
        addView(rightTouchArea);
        addView(leftHandle);
        addView(rightHandle);
        editor.setOnTouchListener(null);
    }

	/**
	 * Writes the current box back to the annotation in page units before returning it. Pixels are
	 * divided by scale.y, and the left edge skips the left adjustment and one handle width. For
	 * example, scale 2, left 100, adjustment 4 and handle 20 give annotation.left = 124 / 2 = 62.
	 */
	@Override
	public Annotation getAnnotation(){
		if(annotation!=null){

            Rect padding = new Rect();
            editor.getBackground().getPadding(padding);
            annotation.left = (left + getpaddingLeft() + getHandleViewWidth()) / scale.y;
            annotation.top = (top + getpadding()) / scale.y;
            // Half a handle width is subtracted after the division, so it is not scaled.
            annotation.right = (getRight() / scale.y) - (getHandleViewWidth()/2);
            annotation.bottom = (getBottom() / scale.y);
        }
		return annotation;
	}
    public Annotation getCurrentAnnotation() {
        return annotation;
    }

	/**
	 * When the linked annotation has replies, draws the comment icon flush with the right edge of
	 * the text area. This happens before the children so the editor and handles paint over it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (annotation != null && annotation.getIa4Annotation() != null) {
			if (commentIcon == null) {
				commentIcon = BitmapFactory.decodeResource(getResources(), R.drawable.comment_new);
			}
			if (iconPaint == null) {
				iconPaint = new Paint();
			}
			if (annotation.getIa4Annotation().hasReplies() && commentIcon != null) {
				canvas.drawBitmap(commentIcon, 
						width - commentIcon.getWidth(), 
						0, iconPaint);
			}
		}
		super.dispatchDraw(canvas);
	}
	
	public void setOnDragListener(VisibilityListener listener){
		// Notified by onDragStarted (onShow) and onDragEnded (onHide).
		onDragListenerField = listener;
	}
	
	/**
	 * dismissEditing runs first because it resets position, size and minimums, which the measuring
	 * below then overwrites. An empty editor is measured with the placeholder "Type", that height
	 * becomes minHeight, and the text is cleared again, so an empty box is one line tall. The
	 * editable flag goes straight to setViewDraggable: false opens typing mode, true opens move
	 * mode.
	 */
	public final void beginEditing(AnnotationChangeListener listener, boolean editable){
		DebugLog.error();
		dismissEditing();

		dimensionListener = listener;

		measureEditor();

		if(!TextUtils.isEmpty(editor.getText())){
			if(dimensionListener!=null){
				dimensionListener.onDimensionUpdatd(this, width, height);
			}
		} else {
			editor.setText("Type");
			measureEditor();
			if(dimensionListener!=null){
				dimensionListener.onDimensionUpdatd(this, width, height);
			}
			// Keeps the placeholder's height as the floor so an empty box does not collapse below
			// one line.
			minHeight = height;
			setText("");
		}

		setTextSize(editor);
		rightTouchArea.setOnTouchListener(handleTouchListener);
		leftTouchArea.setOnTouchListener(handleTouchListener);
		editor.requestFocus();
		spacer.setBackgroundColor(Color.TRANSPARENT);
		setViewDraggable(editable);
	}

    /**
     * Lays out the editor, the measuring view and the resize handles on both sides
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Stores this view's position in its parent, which getAnnotation later converts to page
        // units.
        this.left = left;
        this.top = top;
        DebugLog.debug();
        if(editor==null)return;

        int handleHeight = getHandleViewHeight();
        int handleWidth = getHandleViewWidth();
        int handleIndent = handleWidth;
        // One handle width is reserved, half on each side of the text area, which starts at
        // handleIndent / 2.
        int editorWidth = right - left - handleWidth;
        int touchSize = getTouchableSize();
        // The width cap runs before the minimums, so the minimums win. With 200 px available and a
        // 20 px handle, width is capped to 180, then raised back to minWidth 250.
        if (editorWidth < width) {
            width = editorWidth;
        }
        if (height < handleHeight) {
            height = handleHeight;
        }
        if (height < minHeight) {
            height = minHeight;
        }
        if (width < minWidth) {
            width = minWidth;
        }
        // Centres the handles vertically; for example, height 90 and handle 20 give an offset of
        // 35.
        int heightOffset = (int)(height/2 - handleHeight/2);


        // The editor reaches handleInset beyond the text area on both sides; measureView and
        // spacer match the text area exactly.
        editor.layout(handleIndent/2 - handleInset,
                0,
                handleIndent /2 + width + handleInset,
                height);
        measureView.layout(handleIndent/2,
                0,
                handleIndent/2 + width ,
                height);
        spacer.layout(handleIndent /2, 0, handleIndent /2 + width, height);

        leftHandle.layout(0, heightOffset, handleWidth, heightOffset + handleHeight);
        // Each handle overlaps half a handle width of the text area, the left one at its start and
        // the right one at its end.
        rightHandle.layout(width, heightOffset, width + handleWidth, heightOffset + handleHeight);

        // rightTouchArea covers the left edge and leftTouchArea the right edge, each reaching
        // touchSize beyond its handle. Both share one listener.
        rightTouchArea.layout(0, 0, handleWidth + touchSize, height);
        leftTouchArea.layout(width - touchSize, 0, width + handleWidth + touchSize,
                heightOffset + height);
        // Needed after every layout because setViewDraggable raises the editor above the handles.
        bringHandlesToFront();
    }

    // Keep handles in front of the edit text
    private void bringHandlesToFront() {
        leftHandle.bringToFront();
        rightHandle.bringToFront();
        // Touch areas are raised last so they sit above the visible handles and receive touches
        // first.
        rightTouchArea.bringToFront();
        leftTouchArea.bringToFront();
    }

	
	@Override
	public IBinder getWindowToken() {
		return editor.getWindowToken();
	}
	/**
	 * Applies one style change to the editor and the annotation, then mirrors the editor onto
	 * measureView. Color takes an Integer and is saved to preferences. FontSize takes a decimal
	 * String, parsed with Integer.parseInt, and is saved and rescaled. FontType only records the
	 * name. Alignment takes 0 for left, 1 for centre or 2 for right; any other value changes
	 * nothing.
	 */
	public final void applyStyle(Style option, Object value) {
		DebugLog.debug();

        if (option == Style.Color) {
			textColor = (Integer)value;
            editor.setTextColor((Integer) value);
            annotation.setColor((Integer)value);
            lastColor = (Integer)value;
            textColor = lastColor;
			AppPreferences.getInstance(getContext()).putInt("TypeWriter_Color", textColor);
		}
		
		
		if(option == Style.FontSize){
			int size = Integer.parseInt((String)value);
			
			AppPreferences.getInstance(getContext()).putInt("TypeWriter_Font_size", size);
			fontSize = size;
            setTextSize(editor);
            syncEditorStyle();

			// Posted; the task then resizes the box to the text at the new size.
			post(new TextUpdateTask(this));
            // The annotation gets the new size at once, before the posted task refits the box.
            annotation.fontSize = fontSize;


		}
		if(option == Style.FontType){
			fontType = (String)value;

		}
        if (option== Style.Alignment) {
            DebugLog.debug();
            int alignment = (Integer)value;
            // quadding: 0 left, 1 center, 2 right
            if (alignment==0) {
                annotation.quadding = 0;
                editor.setGravity(Gravity.LEFT);
            } else if (alignment==2) {
                annotation.quadding = 2;
                editor.setGravity(Gravity.RIGHT);
            } else if (alignment==1) {
                annotation.quadding = 1;
                editor.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }
        syncEditorStyle();
	}

    // Mirror the editor's text and style onto the measuring view
    private void syncEditorStyle() {

        // Needed after every text or size change, since all size measurements come from
        // measureView rather than the editor.
        measureView.setText(editor.getText());
        setTextSize(measureView);
        measureView.setTypeface(editor.getTypeface());

    }

    /**
     * Sets width and height to the editor's wrapped size within the page view's width, floored at
     * the minimums. Empty text resets both to the minimums. Non-empty text with no parent leaves
     * both unchanged.
     */
    private void measureEditor() {
        if (!TextUtils.isEmpty(editor.getText())) {
            if(getParent() != null) {
                Point point = editor.measureForWidth(((MuPDFPageView)getParent()).getWidth());
                width = point.x;
                height = point.y;
                if (width < minWidth) {
                    width = minWidth;
                }
                if (height < minHeight) {
                    height = minHeight;
                }
            }
        } else {
            width = minWidth;
            height = minHeight;
        }
    }

    /**
     * Converts the page font size to the TextView's sp size: fontSize × scale.y ÷ (density ÷ 2),
     * with density taken from a DisplayMetrics reset to defaults. At density 2.0 and scale 1, size
     * 22 stays 22; at density 3.0 it becomes about 14.7. Without a parent nothing changes.
     */
    private void setTextSize(TextView view) {
        if(getParent() != null){
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            double convertedScale = metrics.density / 2.0;
            view.setTextSize((float) (fontSize * scale.y / (convertedScale)));
        }
    }

    /**
     * Rebuilds the text from the editor's laid-out lines, so soft wraps become real newlines, and
     * trims each line. "Hello world" wrapped after "Hello " returns "Hello\nworld". Before the
     * editor has a layout, the result is an empty string.
     */
    public String getText(){
		TextView textView = editor;
		ArrayList<CharSequence> lines = new ArrayList<CharSequence>();
        Layout layout = textView.getLayout();

        int lineCount = 0;
        if (layout != null) {
            for (int i = 0, idx = 0; i < (lineCount = layout.getLineCount()); i++) {
                int lineEnd = layout.getLineEnd(i);
                lines.add(layout.getText().subSequence(idx, lineEnd));
                idx = lineEnd;
            }
        }
		StringBuilder builder = new StringBuilder("");
		if (lines.size()>0) {
			builder.append(trimText(lines.get(0).toString()));
			for (int i = 1; i < lines.size(); i++) {
				CharSequence string = lines.get(i);
				String processedString = trimText(string.toString());
				builder.append("\n");
				builder.append(processedString);
			}
		} 
		return builder.toString();
	}
	/**
	 * Removes one trailing newline from strings longer than one character, then surrounding
	 * whitespace. Null or empty input is returned as given.
	 */
	static String trimText(String s){
		String temp = s;
		if(!TextUtils.isEmpty(temp)){
			if(temp.length()>1){
				if(temp.charAt(temp.length()-1) == '\n')
					temp = temp.substring(0, temp.length()-1);
			}
			temp = temp.trim();
		}
		return temp;
	}

    /**
     * Height and width read the same dimension, so handles are square.
     */
    public int getHandleViewHeight() {
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.typewriter_handle_size);
    }
    public int getHandleViewWidth() {
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.typewriter_handle_size);
    }

	public int getTouchableSize(){
		return getContext().getResources().getDimensionPixelSize(
                R.dimen.typewriter_handle_touchable_size);
		
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DebugLog.error();

        if (event.getActionMasked() == MotionEvent.ACTION_UP){
			((MuPDFPageView)getParent()).passClickEvent(event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean canMoveDoc = false;
		if (!editMode && !isBlocked) {
            onTouchEvent(event);
            canMoveDoc = true;
		} else {
			// let the gesture detector see the event
			gestureDetector.onTouchEvent(event);
		}
		return canMoveDoc;
	}
	
	/**
	 * Set on the editor in move mode so touching the text moves the box.
	 */
	private OnTouchListener textTouchListener = new FreeTextTouchListener(this);
	
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        MuPDFPageView pageView = (MuPDFPageView) getParent();
        if (editMode && annotation.getIa4Annotation().isAuthoredByUser()) {
            setViewDraggable(false);
            BusProvider.getBus().post(new ReadyEvent());
            pageView.dismissFloatingDialogWithNoAction();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Adopts the annotation's color, font size and alignment; bounds becomes the same object as
     * the annotation.
     */
    public void setAnnotation(Annotation annotation) {
        this.annotation = annotation;
        if (this.annotation != null) {
            lastColor = this.annotation.getColor();
            textColor = this.annotation.getColor();
            fontSize = this.annotation.fontSize;
            bounds = this.annotation;
            applyStyle(Style.Alignment, Integer.valueOf(this.annotation.quadding));
        }
    }

    public void setClickListener(OnClickListener clickListener) {
	}
    public void setInStyleMode(boolean styleMode) {
        if (this.styleMode != styleMode) {
            changed = true;
        }
        this.styleMode = styleMode;
    }
	public void setKeyListener(OnKeyListener listener) {
		if (editor!=null) {
			editor.setOnKeyListener(listener);
		}
		
	}
	/**
	 * Shared by both touch areas; attached in typing mode and removed in move mode.
	 */
	OnTouchListener handleTouchListener = new ResizeTouchListener(this);
	private boolean editMode = false;
    @Override
	public void setMode(boolean edit) {	
		DebugLog.error();
		
		if(!edit)
			editor.setOnTextChangeListener(null);
		if (editMode!=edit) {
            editor.setEditMode(edit);
            editMode = edit;
			if (!editMode) {
				setHandleVisibility(View.GONE);
				editor.setCursorVisible(false);
				eventPosted = false; // reset the view event posted flag
				editor.setFocusableInTouchMode(false);
				editor.setFocusable(false);
				styleMode = false;
            } else {
            	editor.setOnTextChangeListener(textChangeListener);
            }
            
            invalidate();
        }
	}


    @Override
    public final boolean isEditing() {
		return editMode;
	}

    /**
     * Size and color are applied before the text, and the result is copied to measureView so later
     * measurements match the editor.
     */
    public void setText(String text) {
        setTextSize(editor);
        editor.setTextColor(textColor);
		editor.setText(text);
		freeText = text;
        syncEditorStyle();
    }
    public String getFreeText(){
        return freeText;
    }


	/**
	 * Adds a style editing delegate
	 */
    public void setStyleEditor(IATypeWriterStyleEditor styleEditor) {
        this.styleEditor = styleEditor;
        if (styleEditor != null) {
            // Seeds the style controls with the current size and color.
            styleEditor.fontSizeView.setText(fontSize+"");
            styleEditor.setColor(lastColor);
        }

    }

	/**
	 * put view in a state in which it can be moved around
	 */
    public void setViewDraggable(boolean draggable) {
        DebugLog.error();
        // false enters typing mode. Handles and touch areas are shown and active, the editor is
        // focused with the cursor at the end, the keyboard opens, and a ViewEvent is posted at
        // most once until setMode(false) clears eventPosted.
        if (!draggable) {
            bringToFront();
            rightTouchArea.setOnTouchListener(handleTouchListener);
            leftTouchArea.setOnTouchListener(handleTouchListener);
            editor.setEnabled(true);
            editor.setFocusableInTouchMode(true);
            editor.setFocusable(true);
            editor.setVisibility(View.VISIBLE);
            setHandleVisibility(View.VISIBLE);
            editor.setOnTouchListener(null);
            setOnTouchListener(null);
            editor.setCursorVisible(true);
            editor.requestFocus();

            editor.bringToFront();
            bringHandlesToFront();

            editor.setSelection(editor.getText().toString().length());
            editor.setOnTextChangeListener(textChangeListener);
            editor.setEditMode(true);
            IAnnotateUtils.showKeyboard(getContext());
            if (!eventPosted) {
                eventPosted = true;
                ViewEvent event = new ViewEvent();
                event.view = this;
                BusProvider.getBus().post(event);
            }
        } else {

            ((IAnnotateApp) ((Activity)getContext()).getApplication()).sendEvent("Toolbar", "move", "Annotation Move");

            // true enters move mode. Text updates stop, handles are hidden, the editor cannot take
            // focus, and its touch listener moves the box.
            editor.setOnTextChangeListener(null);
            editor.setCursorVisible(false);
             // The dashed border is drawn in the current text color, and only while in edit mode.
             if (editMode) {
                // dashed border in the text color while dragging
                editor.setBackgroundResource(R.drawable.border_typewriter_draggable);
                ((GradientDrawable) editor.getBackground()).setStroke(
                        editor.getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_width),
                        textColor,
                        editor.getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_width),
                        editor.getContext().getResources().getDimensionPixelSize(R.dimen.annot_selection_dash_gap));
             } else {
                editor.setEditMode(false);
            }
            setHandleVisibility(View.GONE);
            rightTouchArea.setOnTouchListener(null);
            leftTouchArea.setOnTouchListener(null);
            editor.bringToFront();
            editor.setOnTouchListener(textTouchListener);
            editor.setFocusableInTouchMode(false);
            editor.setFocusable(false);
        }
    }

    /**
     * Mutes text updates while the view is being dragged or resized
     */
    void onDragStarted() {
        // Mutes size reports so applyText lays this view out locally while a drag is in progress.
        textListenerMuted = true;
        editor.setOnTextChangeListener(null);
        if (onDragListenerField != null) {
            onDragListenerField.onShow();
        }
    }

    /**
     * Resumes text updates after dragging or resizing and shows the keyboard again
     */
    void onDragEnded() {
        textListenerMuted = false;
        editor.setOnTextChangeListener(textChangeListener);
        if (onDragListenerField != null) {
            onDragListenerField.onHide();
        }
        IAnnotateUtils.showKeyboard(getContext());
    }

    /**
     * Joins the lines into one when the measured text is narrower than the given width
     */
    void reflowText(int w) {
        // Measures measureView's text rather than the editor's. If it fits in w, newlines become
        // spaces so the text rewraps; otherwise the same text is set again. Either way the cursor
        // moves to the end, and a position update is posted with w plus half a handle plus
        // handleGap: w 300 and handle 20 give 312.
        if (getParent() != null) {
            int textWidth = measureView.measureForWidth(((MuPDFPageView) getParent()).getWidth()).x;
            String text = editor.getText().toString();
            if (textWidth < w) {
                String joined = text.replaceAll("\n", " ");
                editor.setText(joined);
            } else {
                editor.setText(text);
            }
            editor.setSelection(editor.getText().toString().length());
            post(new PositionUpdateTask(this, w + getHandleViewWidth() / 2 + handleGap));
        }
    }

    void applyText(String val) {
        // Uses the current text-area width.
        applyText(val, width);
    }

    /**
     * Text area of view is resized according as per the text length
     */
    void applyText(String val, int w) {
        // Copies the editor's line count and the new text to measureView first, so the measurement
        // matches what the editor will show.
        measureView.setLines(editor.getLineCount());
        measureView.setText(val);
        if(getParent()==null)return;
        Point p = measureView.measureForWidth(((MuPDFPageView) getParent()).getWidth());

		measuredHeight = height;
		if(measuredHeight < minHeight){
			measuredHeight = minHeight;
		}

		measuredWidth = p.x;
		if(measuredWidth < minWidth){
			measuredWidth = minWidth;
		}
		if(height < minHeight){
			height = minHeight;
		}

        int profileHeight = ((MuPDFPageView)getParent()).getHeight();

        // Text taller than the page view sets overflow, grows height to the measured height, and
        // reports it unless muted.
        if (p.y > profileHeight) {
            overflow = true;
        	height = p.y;
            DebugLog.debug();
			if(dimensionListener!=null&&
                    !textListenerMuted){
    			dimensionListener.onDimensionUpdatd(this, width, height);
	    	}
        }

        // A measured height that changed and fits is adopted and reported. While muted, this view
        // instead relays itself out at that height, floored at the handle size and minHeight. For
        // example, height 90, measured 120 and page 800 give height 120. A measurement exactly
        // equal to the page height matches neither branch.
        if (p.y != height && p.y < profileHeight) {
            currentWidth = w;
            overflow = false;
            height = p.y;
		if(dimensionListener!=null&& !textListenerMuted){
        		dimensionListener.onDimensionUpdatd(this, width, height);
		}else if(textListenerMuted){
			int marginBottom = getHandleViewHeight();

			if(height < marginBottom){
				height = marginBottom;
			}

			if(height < minHeight){
				height = minHeight;
			}

			layout(getLeft(), getTop(), getRight(), getTop()+height);

		}
        }
    }

    /**
     * Shrink the text size down to a minimum acceptable size until it all
     * fits in the text area
     */
    public final void shrinkFontToFit() {

		int returnFontSize = fontSize;
		int saveHeight = height;
		int lineCount = editor.getLineCount();
		measureView.setLines(editor.getLineCount());

		measureView.setTypeface(editor.getTypeface());
		String moveText = getText();
		// Loops while the last measured height is at least the page height plus 20, lowering
		// fontSize one step and remeasuring the same text; it stops at 0. For a page of 800,
		// shrinking continues while the height is 820 or more.
		while(saveHeight-20 >= ((View)getParent()).getHeight()){
			if(fontSize <= 0){
				break;}
			--fontSize;
			setTextSize(editor);
			setTextSize(measureView);
			measureView.setText(moveText);
			saveHeight = measureView.measureForWidth(((MuPDFPageView)getParent()).getWidth()).y;
			returnFontSize = fontSize;
		}
		// The listener is told once and then dropped, so later applyText calls report nothing
		// until a new listener is set.
		annotation.fontSize = returnFontSize;
		if (dimensionListener!=null) {
			height = saveHeight;
			dimensionListener.onFontSizeReduced(this, width, height);
			dimensionListener = null;
		}
		
		// Restores the line count and sets the text again, which also applies the reduced size.
		editor.setLines(lineCount);
		setText(moveText);
        	
    }
    
    //flag for eventbus
    public boolean eventPosted = false;
	VisibilityListener onDragListenerField = null;

    private void setHandleVisibility(int visibility) {

        // The touch areas share the handles' visibility, so hidden handles cannot be dragged.
        leftHandle.setVisibility(visibility);
        rightHandle.setVisibility(visibility);

        rightTouchArea.setVisibility(visibility);
        leftTouchArea.setVisibility(visibility);
    }


	/**
    * Clears the left and top offsets introduced as a result of dragging
    */
    @Override
    public final void dismissEditing() {
        // Resets minimums and size, then converts the annotation's page position to view pixels
        // with scale.y.
        minHeight = 90;
        minWidth = 250;
        left = (annotation.left * scale.y);
        top = (annotation.top * scale.y);
        width = minWidth;
        height = minHeight;
        int handleY = getHandleViewWidth();
        int handleX = getHandleViewHeight();
        int width1;
        int height1;

        if (height < handleX) {
            height = handleX;
        }
        if (height < minHeight) {
            height = minHeight;
        }
        if (width < minWidth) {
            width = minWidth;
        }

        // Subtracts the offsets that getAnnotation adds back. annotation.left 62 at scale 2 with
        // handle 20 and adjustment 4 gives 124 − 20 − 4 = 100.
        left=left -handleY-getpaddingLeft();
        top=top - getpadding();

        // The right edge allows two handle widths beyond the text width.
        width1=(int)(left+width + handleY*2);

        height1=(int)(top+height);

        layout((int)left, (int)top, (int)width1, (int)height1);
        setVisibility(VISIBLE);
        bringToFront();
    }

	public int getInputDeviceType() {
        // Returns -1 when there is no editor.
        return editor!=null?editor.getInputDeviceType():-1;
    }

    public int getFontSize() {
    	return fontSize;
    }
    public int getTextColor() {
    	return textColor;
    }
    public String getFontType() {
    	return fontType;
    }

    /**
     * Vertical offset between this view's top and the annotation's top, used by getAnnotation and
     * dismissEditing.
     */
    public int getpadding(){
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.typewriter_border_padding_top);
    }
    public int getpaddingLeft(){
        return getContext().getResources().getDimensionPixelSize(
                R.dimen.typewriter_adjustment_left);
    }
    
	public void setOnDimensionUpdateListener(AnnotationChangeListener listener) {
		dimensionListener = listener;
	}

    @Override
    public final void onPropertyChanged(Property property, Object value) {

    }

    @Override
    public final void onPositionChanged(int x, int y) {
        // Only records the position.
        touchX = x;
        touchY = y;
    }

    public void setIsChanged(boolean changed) {
        this.changed  = changed;
    }

    @Override
    public void setScale(PointF2 scale) {
        // Keeps the caller's object rather than a copy.
        this.scale  = scale;
    }

    @Override
    public final void refresh() {

    }

}
