/*
 * Renders one PDF page through MuPDFCore and layers annotation viewing, selection and creation on
 * top of it. Annotations are fetched in a background task from the reader's session bridge,
 * compacted and sorted, then drawn by AnnotationLayout. Taps are hit-tested in page units: the
 * smallest annotation under the touch opens an edit popup, and otherwise a form widget is handed
 * to the core. New ink, shape, markup, note and free-text annotations are built from page-unit
 * geometry, normalized by page size into fractional rectangles, stored through AnnotationCreator,
 * reported to the bridge and followed by a reload. Selection state is shared across two arrays:
 * originalList keeps load order and is the index space of mSelectedAnnotationIndex, while
 * mAnnotations holds the same objects sorted; setSelectionIndex maps between them by identity.
 */
package com.rendavan.iannotate.mupdf;

import android.os.AsyncTask;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotate.AnnotationConverter;
import com.rendavan.annotate.AnnotationCreator;
import com.rendavan.annotate.AnnotationLayout;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.CommentListener;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.Quad;
import com.rendavan.annotation.Vec2;
import com.rendavan.annotation.Vec4;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.CommentActivity;
import com.rendavan.iannotate.DrawingPointF;
import com.rendavan.iannotate.IAnnotateApp;
import com.rendavan.iannotate.eventbus.AnnotationEvent;
import com.rendavan.iannotate.eventbus.AnnotationUpdateEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.ClearEvent;
import com.rendavan.iannotate.eventbus.DismissEvent;
import com.rendavan.iannotate.eventbus.EnabledEvent;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.PointF2;
import com.rendavan.iannotate.model.PageText;
import com.rendavan.iannotate.model.SessionListener;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.AnnotationChangeListener;
import com.rendavan.iannotate.view.AnnotationEditPopup;
import com.rendavan.iannotate.view.ColorPaletteWindow;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.iannotate.view.EditActionView;
import com.rendavan.iannotate.view.ParentPointProvider;
import com.rendavan.iannotate.view.PinAnnotationView;
import com.rendavan.iannotate.view.SelectionCallback;
import com.rendavan.iannotate.view.SelectionGrabber;
import com.rendavan.iannotate.view.SpaceSelectionView;
import com.rendavan.iannotate.view.StylePropertyListener;
import com.rendavan.iannotate.view.TextSelectionActionView;
import com.rendavan.iannotate.view.TextSelectionController;
import com.rendavan.iannotate.view.TypeWriterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Acts as both the ParentPointProvider and the SelectionCallback for the TextSelectionController
 * built in the constructor. The controller reports through getParentPosition, onSelectionAvaiable
 * and onGrabberMovement.
 */
public class MuPDFPageView extends PageView implements MuPDFView,
        ParentPointProvider, SelectionCallback {
    static final String TAG = MuPDFPageView.class.getSimpleName();
    /**
     * Source of page size, page text, links, widget areas and rendering for this page. Every
     * coordinate conversion here divides by mCore.getPageSize(mPageNumber).
     */
    final MuPDFCore mCore;
    private AlertDialog.Builder mAlertBuilder;
    private AlertDialog.Builder mPasswordEntryBuilder;
    private AlertDialog.Builder mChoiceEntryBuilder;
    private AlertDialog.Builder mSigningDialogBuilder;
    private AlertDialog.Builder mSignatureReportBuilder;
    private AlertDialog mPasswordEntry;


    /**
     * Handles to background tasks, kept in fields so that releaseResources can cancel and null the
     * ones it lists before the page is recycled.
     */
    private AsyncTask mDeleteAnnotation;
    private AsyncTask<Void, Void, RectF[]> mLoadWidgetAreas;
    private AsyncTask mSetWidgetText;
    AsyncTask mSetWidgetChoice;
    private AsyncTask mAddStrikeOut;
    private AsyncTask<Void, Void, Annotation[]> mLoadAnnotations;
    private AsyncTask mUpdateFreeText;
    private AlertDialog.Builder mTextEntryBuilder;
    private AsyncTask mPassClick;
    private AsyncTask mCheckSignature;
    private AsyncTask<Void, Void, Boolean> mSign;


    /**
     * Form-field rectangles in page units. The field is null until either setPage's task or the
     * draw task fills it. While it is null, passClickEvent skips widget hit-testing entirely.
     */
    RectF[] mWidgetAreas;

    /**
     * Annotations in the order the load task returned them, with nulls removed.
     * mSelectedAnnotationIndex, getAnnotationIndex and most selection code index into this array.
     */
    Annotation[] originalList;
    /**
     * The same annotation objects as originalList, sorted by sortAnnotations. Hit-testing, drawing
     * and the markup index use this order. An index into this array must go through
     * setSelectionIndex before it is used on originalList.
     */
    Annotation[] mAnnotations;
    Annotation selectedAnnotation;
    /**
     * The annotation that doesAnnotationExistAt last found under a touch point.
     */
    private RectF currentWidgetRect;
    PinAnnotationView textAnnotationIconView;
    Annotation textAnnotation;
    EditText mPasswordText;
    /**
     * Supplied by setChangeReporter and run from the widget text and choice tasks' onPostExecute
     * without a null check. It must therefore be set before any such task finishes.
     */
    Runnable changeReporter;
    /**
     * Raw touch position of the last blank-space popup, recorded by showSpaceSelectionDialog.
     */
    float lastTouchX;
    float lastTouchY;
    /**
     * Set by setScale and cleared by the annotation load task, so it is true between a zoom change
     * and the next load.
     */
    boolean scaleChanged = true;
    EditActionView editActionView;
    ColorPaletteWindow colorDialog;
    boolean deleteMode;
    /**
     * Flag indicating whether field annotation view is active
     */
    private boolean editing;
    /**
     * Raised by onSizeChanged just before it dismisses the floating popup. The popup's dismiss
     * listener then skips its selection and mode handling and lowers the flag again.
     */
    boolean sizeChanged;
    /**
     * Page size in page units, captured by the load task on its background thread.
     */
    PointF mupdfPageSize;
    MuPDFReaderView muPdfReaderView;
    final FilePicker.FilePickerSupport mFilePickerSupport;
    /**
     * Bridge to the workspace's annotation store. It is the reader itself when the reader
     * implements SessionListener, otherwise null; with no bridge, loadAnnotations yields an empty
     * list and new annotations are not reported.
     */
    SessionListener sessionDocumentAnnotationBridge = null;
    ColorWindow floatingdialog = null;
    AnnotationEditPopup quickAction = null;
    boolean editMode = false;
    /**
     * Copy of the last rectangle returned by selectText or selectWord.
     */
    private RectF textSelectionRect = new RectF();
    /**
     * Index into mAnnotations, not originalList, of the selected markup annotation, or -1 for
     * none. getMarkUpAnnotations uses it to flag that annotation as selected.
     */
    private int mMarkUpSelectionIndex = -1;

    /**
     * Listener objects are created once per page, each bound to this view, and are reused by every
     * popup and typewriter session.
     */
    CommentListener commentListener = new AnnotationCommentListener(this);
    AnnotationChangeListener listener = new TypeWriterDimensionListener(this);
    View.OnClickListener inkActionViewClickListener = new EditActionClickListener(this);
    StylePropertyListener onInkPropertyChangeListener = new MarkupStyleListener(this);
    StylePropertyListener textAnnotationColorChangeListener = new TextColorStyleListener(this);
    View.OnClickListener actionViewClickListener = new ContextMenuClickListener(this);
    PopupWindow.OnDismissListener noActionListener = new PopupDismissListener(this);


    /**
     * Size in pixels of the anchor rectangle used to place the blank-space popup at a touch point.
     */
    private final static int SELECT_RECT_WIDTH = 5;
    private final static int SELECT_RECT_HEIGHT = 5;
    /**
     * Page units added below an annotation's bottom edge before scaling, so that popups anchored
     * to a text selection leave room under it.
     */
    private final static int EXTRA_SPACE = 90;

    /**
     * Flag for check mode
     */
    private boolean textMode = false;

    /**
     * Typewriter View
     */
    private Annotation typeWriterAnnotation;


    /**
     * Builds the dialog builders once per page; each dialog is later shown from these shared
     * builders. Both cancel buttons, on the certificate dialog and the password dialog, clear
     * mSign.
     */
    public MuPDFPageView(Context context,
                         FilePicker.FilePickerSupport filePickerSupport, MuPDFCore core, Point parentSize,
                         Point maxSize, Bitmap sharedHqBm, MuPDFReaderView reader) {
        super(context, parentSize, maxSize, sharedHqBm);
        // The reader is adopted as the session bridge only when it implements SessionListener.
        if (reader instanceof SessionListener) {
            sessionDocumentAnnotationBridge = (SessionListener) reader;
        }
        mFilePickerSupport = filePickerSupport;
        mCore = core;
        muPdfReaderView = reader;
        mTextEntryBuilder = new AlertDialog.Builder(context);
        mTextEntryBuilder.setTitle(getContext().getString(R.string.alert_fill_out_text_field));

        mChoiceEntryBuilder = new AlertDialog.Builder(context);
        mChoiceEntryBuilder.setTitle(getContext().getString(R.string.alert_choose_value));

        mSigningDialogBuilder = new AlertDialog.Builder(context);
        mSigningDialogBuilder.setTitle(R.string.alert_select_certificate);
        mSigningDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSign = null;
                dialog.dismiss();
            }
        });
        mSigningDialogBuilder
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        invokeSigningDialog();

                    }
                });
        mSignatureReportBuilder = new AlertDialog.Builder(context);
        mSignatureReportBuilder.setTitle(R.string.alert_signature_check);
        mSignatureReportBuilder
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // One password field is shared by every signing attempt. signWithKeyFile reads it when
        // Sign is pressed.
        mPasswordText = new EditText(context);
        mPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordText.setTransformationMethod(new PasswordTransformationMethod());

        mPasswordEntryBuilder = new AlertDialog.Builder(context);
        mPasswordEntryBuilder.setTitle(R.string.alert_enter_password);
        mPasswordEntryBuilder.setView(mPasswordText);
        mPasswordEntryBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mSign = null;
                        dialog.dismiss();
                    }
                });
        // The password dialog is created once, so that signWithKeyFile can reset its positive
        // button and soft-input mode on the same instance each time.
        mPasswordEntry = mPasswordEntryBuilder.create();

        // This page is passed twice, once for parent-position lookups and once for selection
        // callbacks. The annotation layout is also bound to this page.
        selectionExecutor = new TextSelectionController(leftHandleView, rightHandleView, this, this);
        annotationRender = new AnnotationLayout(this);


    }

    /**
     * Marks up the current selection as annotationType, then clears the selection and handles and
     * returns the reader to Viewing. The mode argument is only logged.
     */
    final void applyMarkup(Mode mode, Annotation.Type annotationType) {
        new StringBuilder("applyMarkup, ").append(mode);
        DebugLog.error();
        markupSelection(annotationType);
        deselectText();
        hideHandles();
        muPdfReaderView.setMode(Mode.Viewing);
    }

    /**
     * arrayList holds four page-unit corner points per selected line, built by markupSelection.
     * The markup is stored first, the bridge is told, and then a reload starts. The callback runs
     * right after the reload task starts, so it runs before the refreshed annotations arrive.
     */
    private void executeMarkupSelection(Annotation.Type type, ArrayList arrayList, String selectionText, CompletionCallback callback) {
        addMarkup((PointF[]) arrayList.toArray(new PointF[arrayList.size()]), selectionText, type);
        markuprectArray.clear();
        if (sessionDocumentAnnotationBridge != null) {
            sessionDocumentAnnotationBridge.onSessionUpdated(mPageNumber);
        }

        loadAnnotations();
        if (callback != null) {
            callback.onComplete(null);
        }
        deselectText();
    }

    /**
     * Finds the annotation by identity in originalList and returns -1 when it is absent.
     * originalList must already have been set by a load.
     */
    final int getAnnotationIndex(Annotation mAnnot) {
        for (int i = 0; i < originalList.length; i++) {
            if (originalList[i] == mAnnot) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts a page-unit rectangle into screen pixels. It multiplies by the current scale,
     * extends the bottom by EXTRA_SPACE, then shifts by the view's on-screen origin. For example,
     * with scale 2 and bottom 100, y2 is (100 + 90) × 2 = 380 before the origin's y is added.
     */
    private Rect getAnnotationtScreenLocation(RectF annotationRect) {
        int x, y, x2, y2;
        PointF2 pointF2 = getCurrentScale();
        float mWidthFactor = pointF2.x;
        float mHeightFactor = pointF2.y;
        x = (int) (annotationRect.left * mWidthFactor);
        y = (int) ((annotationRect.top) * mHeightFactor);
        x2 = (int) (annotationRect.right * mWidthFactor);
        y2 = (int) ((annotationRect.bottom + EXTRA_SPACE) * mHeightFactor);
        Rect rect = new Rect(x, y, x2, y2);
        int[] location = new int[2];
        getLocationOnScreen(location);
        new StringBuilder("Ypos location[0] ").append(location[0]).append(", location[1] ").append(location[0]).append(", Rect ").append(rect.toShortString());
        DebugLog.debug();
        // getLocationOnScreen fills location with x at index 0 and y at index 1, which turns
        // view-relative pixels into screen pixels.
        rect.left += location[0];
        rect.right += location[0];
        rect.top += location[1];
        rect.bottom += location[1];
        return rect;
    }

    /**
     * Same mapping as the RectF overload but without the extra space. When the scaled rectangle is
     * taller than the view, its top is pushed down by the excess so the anchor height equals the
     * view height. For example, a height of 1500 in a 1200-pixel view moves top down by 300.
     */
    Rect getAnnotationtScreenLocation(Annotation annotation) {
        new StringBuilder("touch AnnotationRect ").append(annotation.toShortString());
        DebugLog.debug();
        int x, y, x2, y2;
        PointF2 pointF2 = getCurrentScale();
        float mWidthFactor = pointF2.x;
        float mHeightFactor = pointF2.y;
        x = (int) (annotation.left * mWidthFactor);
        y = (int) (annotation.top * mHeightFactor);
        x2 = (int) (annotation.right * mWidthFactor);
        y2 = (int) (annotation.bottom * mHeightFactor);
        Rect rect = new Rect(x, y, x2, y2);
        int[] location = new int[2];
        getLocationOnScreen(location);
        new StringBuilder("touch location[0] ").append(location[0]).append(" location[1] ").append(location[0]).append("Rect ").append(rect.toShortString());
        DebugLog.debug();
        rect.left += location[0];
        rect.right += location[0];
        rect.top += location[1];
        rect.bottom += location[1];
        int height = rect.bottom - rect.top;
        if (height > getHeight()) {
            rect.top += height - getHeight();
        }

        return rect;
    }

    /**
     * Next local index used in the "page_N_index_M" tag: the number of loaded annotations, or 0
     * before any load.
     */
    final int getNewAnnotatationIndex() {
        return (mAnnotations == null) ? 0 : mAnnotations.length;
    }

    /**
     * Lists the widget's options. Tapping one sends that single value to the core off the UI
     * thread and waits for a possible alert. An alert is shown through showAlert; otherwise the
     * session is marked updated and the reader is told the action is done.
     */
    private void invokeChoiceDialog(final String[] options) {
        mChoiceEntryBuilder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mSetWidgetChoice = new AsyncTask<String, Void, MuPDFAlert>() {
                    @Override
                    protected MuPDFAlert doInBackground(String... arg0) {
                        mCore.setFocusedWidgetChoiceSelected(arg0);
                        return mCore.waitForAlert();
                    }

                    @Override
                    protected void onPostExecute(final MuPDFAlert result) {
                        changeReporter.run();
                        if (result != null) {
                            showAlert(result.message);
                        } else {
                            if (sessionDocumentAnnotationBridge != null) {
                                sessionDocumentAnnotationBridge.onSessionUpdated(mPageNumber);
                            }
                            muPdfReaderView.onActionDone();
                        }
                    }
                };
                mSetWidgetChoice.execute(new String[]{options[which]});
            }
        });
        mChoiceEntryBuilder.create().show();
    }

    private void invokeSigningDialog() {
        AlertDialog dialog = mSigningDialogBuilder.create();
        dialog.show();
    }

    /**
     * Compares areas. It is true only when rect1 is strictly smaller, so an equal-area candidate
     * does not replace the current one.
     */
    private boolean isSmaller(RectF rect1, RectF rect2) {
        return (rect1.width() * rect1.height()) < (rect2.width() * rect2.height());

    }

    /**
     * Receives the load task's result on the UI thread. Nulls left for hidden annotations are
     * squeezed out. For example, [a, null, b] gives count 2, and both arrays hold a and b before
     * sorting.
     */
    final void onAnnotationLoaded(Annotation[] array, CompletionCallback callback) {
        Annotation[] onlyNotNull = null;
        int count = 0;
        if (array != null && array.length > 0) {
            onlyNotNull = new Annotation[array.length];
            for (int i = 0; i < array.length; i++) {
                if (array[i] != null) {
                    onlyNotNull[count++] = array[i];
                }
            }
        }
        // mAnnotations becomes non-null here even when nothing was loaded (an empty array). Later
        // code that reads its length relies on this.
        mAnnotations = new Annotation[count];
        // originalList is replaced only when at least one annotation survives. Both arrays then
        // share the same objects, which lets identity comparisons between them work.
        if (array != null && count > 0) {
            originalList = new Annotation[count];
            for (int i = 0; i < count; i++) {
                originalList[i] = onlyNotNull[i];
                mAnnotations[i] = onlyNotNull[i];
            }
        }
        // Sorting has to follow the copy. It reorders only mAnnotations, leaving originalList in
        // load order.
        sortAnnotations();
        if (mAnnotations != null && mAnnotations.length > 0) {
            annotationRender.addAnnotationViews(mAnnotations);
        }
        if (mSearchView != null) {
            mSearchView.invalidate();
        }

        // The callback fires after the views are added, on the UI thread, so callers see the new
        // annotation set.
        if (callback != null) {
            callback.onComplete(null);
        }
        new StringBuilder("#####mAnnotations: ").append(mAnnotations.length);
        DebugLog.error();
    }

    /**
     * Clears both selection indices, but only while a typewriter view is attached to this page.
     */
    private void resetIfNotEditMode() {
        if (typeWriterView != null && typeWriterView.getParent() != null) {
            mSelectedAnnotationIndex = -1;
            mMarkUpSelectionIndex = -1;
        }
    }

    private void resetOnTextSelectionListener() {
        onTextSelectionListener = null;
    }

    /**
     * Clears both indices and the isSelected flag on every markup annotation. Because
     * mMarkUpSelectionIndex is already -1 when getMarkUpAnnotations runs here, that call marks
     * none as selected.
     */
    final void resetSelectionForMarkUp() {
        mMarkUpSelectionIndex = -1;
        mSelectedAnnotationIndex = -1;
        for (Annotation annotation : getMarkUpAnnotations()) {
            annotation.isSelected = false;
        }
    }

    /**
     * Builds one ink annotation from every stroke drawn on the page. Style comes from the first
     * point of the first stroke, where setProperty writes it. Each point is divided by the page
     * size into a 0..1 fraction, and the bounds grow over all points. The callback runs
     * synchronously at the end.
     */
    private void saveInk(boolean isFreeDraw, final CompletionCallback callback) {
        DrawingPointF[][] currentList = getDraw();
        // Returns without running the callback. saveDraw checks for a null drawing and runs the
        // callback itself before it reaches this method.
        if (currentList == null) {
            return;
        }
        // Requires the first stroke to hold at least one point, because its first point carries
        // the pen type, colour and width.
        DrawingPointF pointF = currentList[0][0];
        int color = pointF.penType;
        int force = pointF.penColor;
        int penWidht = pointF.penWidth;
        PointF pageSize = mCore.getPageSize(mPageNumber);
        AnnotationCreator annotationCreator = new AnnotationCreator(mContext, onAnnotationEditListener.getDocument());

        final int currentPageNumber = mPageNumber;
        int newAnnotatationIndex = getNewAnnotatationIndex();
        float w = pageSize.x;
        float h = pageSize.y;
        String author = IAnnotateUtils.getUserEmail(annotationCreator.context);
        Quad colorValue = AnnotationCreator.toColor(color, force);
        Vec4 rect = new Vec4(0.0, 0.0, 0.0, 0.0);
        List<List<Vec2>> inkList = new ArrayList<>();
        RectF bounds = new RectF(currentList[0][0].x, currentList[0][0].y, currentList[0][0].x, currentList[0][0].y);
        // inkList keeps stroke order, with one inner list of normalized points per stroke.
        for (int i = 0; i < currentList.length; i++) {
            DrawingPointF[] stroke = currentList[i];
            List<Vec2> points = new ArrayList<>();
            for (int j = 0; j < stroke.length; j++) {
                PointF point = stroke[j];
                points.add(new Vec2(point.x / w, point.y / h));
                AnnotationCreator.expandRect(bounds, point);
            }
            inkList.add(points);
        }
        // the ink rect gets a 30pt margin on each side
        rect.x = (bounds.left - 30.0F) / w;
        rect.y = (bounds.top - 30.0F) / h;
        // For example, on a 600 × 800 page with bounds 100,200 to 300,260, the stored rect is
        // x=(100−30)/600≈0.117, y=(200−30)/800≈0.213, width=(200+60)/600≈0.433 and
        // height=(60+60)/800=0.15.
        rect.z = (bounds.right - bounds.left + 60.0F) / w;
        rect.w = (bounds.bottom - bounds.top + 60.0F) / h;
        new StringBuilder("AddAnnot rect ").append(rect.x).append(" , ").append(rect.y).append(", ").append(rect.z)
                .append(" ,").append(rect.w);
        DebugLog.debug();
        DebugLog.debug();
        Annotation2 inkAnnotation = new Annotation2("ink", colorValue, currentPageNumber, rect, author, new Date());
        // Integer division halves the stored width, so a drawn width of 5 is stored as 2.
        inkAnnotation.setPenWidth(penWidht / 2);
        inkAnnotation.setPaths(inkList);
        // The local tag combines page and next index, such as "page_3_index_4" when four
        // annotations are loaded on page 3.
        Annotation2 annotation = annotationCreator.store.createAnnotation(inkAnnotation, "page_" + currentPageNumber + "_index_" + newAnnotatationIndex);
        if (sessionDocumentAnnotationBridge != null) {
            sessionDocumentAnnotationBridge.onAnnotationAdded(annotation, mPageNumber, (int) pageSize.x, (int) pageSize.y);
            sessionDocumentAnnotationBridge.onSessionUpdated(mPageNumber);
        }
        setModeType(Mode.Viewing);
        // The caller's callback runs here, synchronously, before saveDraw's cancelDraw.
        callback.onComplete(null);

    }

    /**
     * Hands the current shape drawing and the mode to ShapeCreationTask. The completion callback
     * runs when that task finishes, not on return.
     */
    private void saveShape(Mode mode, final CompletionCallback mCompletionCallback, boolean showEdit) {
        new ShapeCreationTask(this, showEdit, mCompletionCallback).execute(mDrawing, mode);
    }

    /**
     * Commits an in-place widget text edit, and does so only while one is active. The core call
     * and alert wait run in the background, while the keyboard and editor are hidden at once.
     * Unlike the Done-key path in onEditorAction, a successful save does not notify the bridge or
     * the reader.
     */
    private void saveText() {
        if (editing) {
            mSetWidgetText = new AsyncTask<String, Void, MuPDFAlert>() {
                protected MuPDFAlert doInBackground(String... arg0) {
                    mCore.setFocusedWidgetText(mPageNumber, arg0[0]);
                    return mCore.waitForAlert();
                }

                protected void onPostExecute(final MuPDFAlert result) {
                    changeReporter.run();
                    if (result != null) {
                        showAlert(result.message);
                    }
                }
            };

            // The text is read on the UI thread before the task starts, so later edits to the view
            // do not reach the core.
            mSetWidgetText.execute(new String[]{editTextView.getText().toString()});
            IAnnotateUtils.hideKeyboard(getContext(), this.getWindowToken());
            editTextView.setVisibility(View.GONE);
            editing = false;

        }
    }

    /**
     * Packs the page number, selection box, handle positions and page text, then forwards them
     * through onTextSelected to the reader's saveSelection.
     */
    private void saveTextSelection() {
        SelectedTextInfo selection = new SelectedTextInfo();
        selection.pageNumber = getPage();
        selection.selectedRect = mSelectBox;
        selection.leftHandlePos = leftHandleView.getPosition();
        selection.rightHandlePos = rightHandleView.getPosition();
        selection.selectedText = mText;
        onTextSelected(selection);
    }

    /**
     * Posts a visible, selected AnnotationEvent on the bus carrying the message. No annotation is
     * attached.
     */
    private void showAlert(String message) {
        AnnotationEvent event = new AnnotationEvent();
        event.label = message;
        event.startPage = getPage();
        // endPage carries the current originalList selection index, or -1 when nothing is
        // selected.
        event.endPage = mSelectedAnnotationIndex;
        event.selected = true;
        event.visible = true;
        new StringBuilder("Sent show Annotation= ").append(event.annotation);
        DebugLog.error();
        BusProvider.getBus().post(event);
    }


    /**
     * Reconfigures the shared password dialog for this key file and then shows it. The positive
     * button is replaced on every call, so Sign uses the latest keyFileUri and whatever is in
     * mPasswordText at press time.
     */
    final void signWithKeyFile(final Uri keyFileUri) {

        // Forces the soft keyboard to open with the dialog so the password can be typed at once.
        mPasswordEntry.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mPasswordEntry.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.sign),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        signWithKeyFileAndPassword(keyFileUri, mPasswordText.getText().toString());
                    }
                });

        mPasswordEntry.show();
    }

    /**
     * The task is kept in mSign; both cancel buttons clear that reference.
     */
    final void signWithKeyFileAndPassword(Uri keyFileUri, String password) {
        mSign = new SignKeyFileTask(this, keyFileUri, password);
        mSign.execute();
    }

    /**
     * Reorders mAnnotations in place and leaves originalList alone. mAnnotations must be non-null;
     * onAnnotationLoaded guarantees that before it calls this method.
     */
    private void sortAnnotations() {
        List<Annotation> sortList = new ArrayList<Annotation>(Arrays.asList(mAnnotations));
        List<Comparator<Annotation>> sortDefinitions = new ArrayList<Comparator<Annotation>>();
        sortDefinitions.add(new SortPriority(this));
        sortDefinitions.add(new SortCreatedDate(this));

        // SortAnnotation receives the priority comparator followed by the creation-date
        // comparator. Collections.sort is stable, so annotations it ranks equal keep their load
        // order.
        Collections.sort(sortList, new SortAnnotation(this, sortDefinitions));

        mAnnotations = new Annotation[sortList.size()];
        for (int pointer = 0; pointer < sortList.size(); pointer++) {
            Annotation sortedAnnot = sortList.get(pointer);
            mAnnotations[pointer] = sortedAnnot;
        }

        for (int i = 0; i < mAnnotations.length; i++) {
            new StringBuilder("Sort [").append(i).append("]=").append(mAnnotations[i].type);
            DebugLog.error();
            new StringBuilder("CreateDate: ").append(mAnnotations[i].getCreatedDate());
            DebugLog.error();
            new StringBuilder("Priority: ").append(mAnnotations[i].type.getPriority(mAnnotations[i].type.getValue()));
            DebugLog.error();
        }
    }

    /**
     * Opens the comment thread for one annotation with request code 6. The result goes to the
     * hosting Activity. The context must be both a BaseActivity and an Activity.
     */
    final void startCommentActivity(int annotationId, int index) {
        Document document = onAnnotationEditListener.getDocument();
        int documentId = document.info.record.recordId;
        int sesId = document.container.document.localId;
        // CommentActivity reads the session, document and annotation ids plus the page index from
        // the extras, under these key names.
        Intent intent = new Intent(this.getContext(), CommentActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("SessionId", sesId);
        extras.putInt("extra_document_id", documentId);
        extras.putInt("extra_annotation_id", annotationId);
        extras.putInt("page index", index);
        intent.putExtras(extras);
        ((BaseActivity) this.getContext()).getAppInstance().sendEvent("Conversation", "click", "Conversation Open");

        ((Activity) this.getContext()).startActivityForResult(intent, 6);
    }

    /**
     * Pushes the edited typewriter state onto its stored annotation as change events for contents,
     * rect, color and fontSize. The rect is in page fractions. For example, on a 600 × 800 page,
     * left 60, top 80, right 360 and bottom 240 give Vec4(0.1, 0.1, 0.5, 0.2).
     */
    private void updateTypeWriterAnnotation() {
        PointF pageSize = mCore.getPageSize(mPageNumber);
        float w = pageSize.x;
        float h = pageSize.y;
        double x = (typeWriterAnnotation.left / w);
        double y = (typeWriterAnnotation.top / h);
        double nw = (typeWriterAnnotation.right - typeWriterAnnotation.left) / w;
        double nh = (typeWriterAnnotation.bottom - typeWriterAnnotation.top) / h;
        typeWriterAnnotation.fireEvent("contents", typeWriterView.getText());
        Vec4 rect = new Vec4(x, y, nw, nh);
        typeWriterAnnotation.fireEvent("rect", rect);
        Quad color = AnnotationCreator.toColor(typeWriterAnnotation.getColor(), typeWriterAnnotation.alpha);
        typeWriterAnnotation.fireEvent("color", color);
        double fontSize = typeWriterAnnotation.fontSize;
        typeWriterAnnotation.fireEvent("fontSize", fontSize);
    }

    private void warnNoSignatureSupport() {
        AlertDialog dialog = mSignatureReportBuilder.create();
        dialog.setTitle("App built with no signature support");
        dialog.show();
    }

    /**
     * Stores a FREETEXT annotation and reloads the page annotations.
     */
    public boolean addAnnotation(Annotation annot) {

        DebugLog.error();
        int index = getPage();
        // Only FREETEXT is stored here. Every other type skips storing but still marks the session
        // updated and reloads, and the method returns true in every case. The rect is normalized
        // by page size just as in updateTypeWriterAnnotation.
        if (annot.type == Annotation.Type.FREETEXT) {
            new StringBuilder("##Freetext add Rect ").append(annot.toShortString());
            DebugLog.debug();
            AnnotationCreator annotationCreator = new AnnotationCreator(mContext, onAnnotationEditListener.getDocument());
            PointF pageSize = mCore.getPageSize(mPageNumber);
            double x = (annot.left / pageSize.x);
            double y = (annot.top / pageSize.y);
            double nw = (annot.right - annot.left) / pageSize.x;
            double nh = (annot.bottom - annot.top) / pageSize.y;
            Vec4 rect = new Vec4(x, y, nw, nh);
            new StringBuilder("#####addmAnnotations: ").append(mAnnotations);
            DebugLog.error();
            final int currentAnnotationIndex = getNewAnnotatationIndex();
            DebugLog.error();
            String textcontent = annot.getText();
            int color = annot.getColor();
            int fontSize = annot.fontSize;
            Quad colorValue = AnnotationCreator.toColor(color, annot.alpha);
            String author = IAnnotateUtils.getUserEmail(annotationCreator.context);
            Annotation2 freeText = new Annotation2(AnnotationConverter.typeToName(Annotation.Type.FREETEXT), colorValue, index, rect, author, new Date());
            freeText.setFontSize(fontSize);
            freeText.setContents(textcontent);
            new StringBuilder("localtag: page_").append(index).append("_index_").append(annotationCreator.store.getPagesCopy().size());
            DebugLog.error();
            Annotation2 mAnnot = annotationCreator.store.createAnnotation(freeText, "page_" + index + "_index_" + currentAnnotationIndex);
            new StringBuilder("session.annotations: ").append(annotationCreator.store.getPagesCopy().size());
            DebugLog.error();

            if (sessionDocumentAnnotationBridge != null) {
                sessionDocumentAnnotationBridge.onAnnotationAdded(mAnnot, this.mPageNumber, (int) pageSize.x, (int) pageSize.y);
            }
        }
        if (sessionDocumentAnnotationBridge != null)
            sessionDocumentAnnotationBridge.onSessionUpdated(this.mPageNumber);
        loadAnnotations();
        return true;

    }

    /**
     * Creates one highlight, strikeout or underline annotation from quad points in page units.
     * Colour comes from the per-type setting. Alpha comes from preferences, defaulting to 102 for
     * highlight and 255 otherwise; any other type keeps colour 0 and alpha 255. Unlike the other
     * create paths, the tag index here is the size of the store's page copy, and no reload happens
     * because executeMarkupSelection does that.
     */
    @Override
    protected void addMarkup(PointF[] quadPointArray, String text, Annotation.Type type) {
        int color = 0;
        int alpha = 255;
        switch (type) {
            case HIGHLIGHT:
                color = IAnnotateUtils.getColorForType(this.getContext(), 105);
                alpha = AppPreferences.getInstance(this.getContext()).getIntOrDefault("highlight_color_alpha", 102);
                break;
            case STRIKEOUT:
                color = IAnnotateUtils.getColorForType(this.getContext(), 106);
                alpha = AppPreferences.getInstance(this.getContext()).getIntOrDefault("strikeout_color_alpha", 255);
                break;
            case UNDERLINE:
                color = IAnnotateUtils.getColorForType(this.getContext(), 107);
                alpha = AppPreferences.getInstance(this.getContext()).getIntOrDefault("underline_color_alpha", 255);
                break;
        }

        DebugLog.info();
        DebugLog.info();
        PointF pageSize = mCore.getPageSize(this.mPageNumber);
        AnnotationCreator annotationCreator = new AnnotationCreator(mContext, onAnnotationEditListener.getDocument());
        int page = mPageNumber;
        float w = pageSize.x;
        float h = pageSize.y;
        Quad colorValue = AnnotationCreator.toColor(color, alpha);
        String author = IAnnotateUtils.getUserEmail(annotationCreator.context);
        RectF rect = new RectF(quadPointArray[0].x, quadPointArray[0].y, quadPointArray[0].x, quadPointArray[0].y);
        for (int i = 1; i < quadPointArray.length; i++) {
            AnnotationCreator.expandRect(rect, quadPointArray[i]);
        }

        // For example, on a 600 × 800 page with points spanning x 60..300 and y 400..420, the rect
        // is Vec4(0.1, 0.5, 0.4, 0.025).
        Vec4 r = new Vec4(rect.left / w, rect.top / h, (rect.right - rect.left) / w, (rect.bottom - rect.top) / h);

        String typeName = AnnotationConverter.typeToName(type);
        Annotation2 annotation2 = new Annotation2(typeName, colorValue, page, r, author, new Date());
        annotation2 = annotationCreator.store.createAnnotation(annotation2, "page_" + page + "_index_" + annotationCreator.store.getPagesCopy().size());
        // The individual line areas are attached after creation, also as page fractions.
        annotation2.setAreas(AnnotationConverter.quadPointsToRects(quadPointArray, w, h));
        new StringBuilder("session.annotations: ").append(annotationCreator.store.getPagesCopy().size());
        DebugLog.error();
        annotation2.setValue(text, "markupText");
        annotation2.touchLastModified();
        // Clears the grabber's shared selection so the marked-up text is not offered again.
        SelectionGrabber.clearSharedSelection();
        if (sessionDocumentAnnotationBridge != null) {
            sessionDocumentAnnotationBridge.onAnnotationAdded(annotation2, mPageNumber, (int) pageSize.x, (int) pageSize.y);
        }

    }

    /**
     * Adds a note at a touch point given in parent coordinates. The point becomes page units by
     * subtracting this view's left and top and dividing by the scale. A square the width of the
     * comment icon is centred on it. For example, x1=500, left=100 and scale 2 give x=200; with a
     * 48-pixel icon, left is 176 and right is 224.
     */
    @Override
    public void addTextAnnotation(String text, float x1, float y1) {

        DebugLog.error();
        PointF2 currentScale = getCurrentScale();


        new StringBuilder("**Get Left ").append(getLeft());
        DebugLog.error();
        new StringBuilder("**Get Top ").append(getTop());
        DebugLog.error();
        float x = (x1 - getLeft()) / currentScale.x;
        float y = (y1 - getTop()) / currentScale.y;

        int color = IAnnotateUtils.getColorForType(this.getContext(), 109);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_comment_light);
        float left = x - bitmap.getWidth() / 2;
        float top = y - bitmap.getWidth() / 2;
        float right = left + bitmap.getWidth();
        float bottom = top + bitmap.getWidth();
        RectF rect = new RectF(left, top, right, bottom);
        float cX = rect.centerX() * currentScale.x;
        float cY = rect.centerY() * currentScale.y;
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getWidth();
        float hLeft = (cX < bitmap.getWidth() / 2) ? 0 : cX - imageWidth / 2.0F;
        if (hLeft + imageWidth > getMeasuredWidth()) {
            getMeasuredWidth();
        }

        float hTop = cY - imageHeight / 2.0F;
        if (((hTop < 0) ? 0 : hTop) + imageHeight > getMeasuredHeight()) {
            getMeasuredHeight();
        }

        //add annotation to pdf file
        int index = getPage();

        PointF pageSize = mCore.getPageSize(mPageNumber);
        double x2 = (left / pageSize.x);
        double y2 = (top / pageSize.y);
        double nw2 = (right - left) / pageSize.x;
        double nh2 = (bottom - top) / pageSize.y;

        Vec4 rect2 = new Vec4(x2, y2, nw2, nh2);
        AnnotationCreator annotationCreator = new AnnotationCreator(mContext, onAnnotationEditListener.getDocument());
        final int currentAnnotatationIndex = getNewAnnotatationIndex();
        DebugLog.error();

        Quad quad = AnnotationCreator.toColor(color, 255);
        String author = IAnnotateUtils.getUserEmail(annotationCreator.context);
        Annotation2 a2 = new Annotation2("note", quad, index, rect2, author, new Date());
        a2.setContents(text);
        a2 = annotationCreator.store.createAnnotation(a2, "page_" + index + "_index_" + currentAnnotatationIndex);
        if (sessionDocumentAnnotationBridge != null) {
            sessionDocumentAnnotationBridge.onAnnotationAdded(a2, mPageNumber, (int) pageSize.x, (int) pageSize.y);
            sessionDocumentAnnotationBridge.onSessionUpdated(this.mPageNumber);
        }
        loadAnnotations();

    }

    /**
     * Editing rights come from the document held by the edit listener.
     */
    public boolean canAddAnnotation() {
        return onAnnotationEditListener.getDocument().canEdit();
    }

    /**
     * Empties both arrays, but only once a load has set mAnnotations; before that, both are left
     * as they are.
     */
    @Override
    protected void clearAllAnnotations() {
        if (mAnnotations != null) {
            mAnnotations = new Annotation[]{};
            originalList = new Annotation[]{};
        }
    }

    /**
     * Joins the selected text. Words within a line are separated by single spaces and lines by
     * newlines. For character-level lines, a space is inserted whenever the owning word changes:
     * chars "a" and "b" from one word and "c" from the next give "ab c".
     */
    @Override
    @TargetApi(11)
    public String copySelection() {

        final StringBuilder text = new StringBuilder();

        processSelectedText(
                new TextProcessor() {

                    StringBuilder line;

                    public void onStartLine() {
                        line = new StringBuilder();
                    }

                    public void onWord(TextWord word) {
                        if (line.length() > 0)
                            line.append(' ');
                        line.append(word.w);
                    }

                    TextWord lastWord;

                    // The first and last lines of a selection come as characters.
                    public void onChar(TextChar c, TextWord word, com.rendavan.iannotate.model.TextLine textLine) {
                        if (word != lastWord && line.length() > 0)
                            line.append(' ');
                        lastWord = word;
                        line.append(c.c);
                    }

                    public void onEndLine() {
                        if (text.length() > 0)
                            text.append('\n');
                        text.append(line);
                    }
                }
        );

        return text.toString();

    }


    /**
     * Deletes the annotation at mSelectedAnnotationIndex and does nothing when none is selected.
     * Notes keep the reader's mode; other types return it to Viewing. The callback runs before the
     * async reload completes. Markups need the search view redrawn as well.
     */
    @Override
    public void deleteSelectedAnnotation(boolean showEdit, CompletionCallback callback) {

        if (mSelectedAnnotationIndex != -1) {
            Annotation.Type type = originalList[mSelectedAnnotationIndex].type;
            if (type == Annotation.Type.TEXT) {
                textMode = true;
            } else {
                textMode = false;
            }

            boolean isMarkup = false;
            if (type == Annotation.Type.HIGHLIGHT || type == Annotation.Type.UNDERLINE || type == Annotation.Type.STRIKEOUT) {
                isMarkup = true;
            }

            new StringBuilder("##Delete deleteSelectedAnnotation  mSelectedAnnotationIndex ").append(mSelectedAnnotationIndex);
            DebugLog.debug();
            Annotation annotation = originalList[mSelectedAnnotationIndex];
            new StringBuilder("##Delete deleteSelectedAnnotation  annotatio index ").append(annotation.mAnnotIndex);
            DebugLog.debug();
            annotation.delete();
            if (!textMode) {
                muPdfReaderView.setMode(Mode.Viewing);
            }
            BusProvider.getBus().post(new ClearEvent());
            loadAnnotations();
            this.setItemSelectBox(null);
            if (callback != null) {
                callback.onComplete(null);
            }
            mSelectedAnnotationIndex = -1;
            mMarkUpSelectionIndex = -1;
            if (isMarkup) {
                mSearchView.postInvalidate();
            }
        }
    }

    /**
     * Takes the annotation at selectedIndex out of edit mode and runs the callback synchronously.
     * With index -1 and a typewriter attached, completion goes through updateFreeTextOnSwitch
     * instead. The select box is cleared on every path.
     */
    public void deselectAnnotation(boolean save, CompletionCallback callback, int selectedIndex) {
        if (selectedIndex != -1) {

            annotationRender.setModeForAnnotation(false, originalList[selectedIndex]);

            if (callback != null) {
                callback.onComplete(null);
            }

        } else {
            // Free Text
            if (typeWriterView != null && typeWriterView.getParent() != null) {
                updateFreeTextOnSwitch(selectedIndex, callback);
            } else {
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        }
        setItemSelectBox(null);

    }

    /**
     * Returns true only when a showing floating popup was dismissed. It also leaves edit mode,
     * clears the select box, closes the colour dialog and drops pending ink strokes, but it keeps
     * mSelectedAnnotationIndex.
     */
    @Override
    public boolean deselectAnnotation(boolean save) {
        boolean isSelectionCleared = false;
        if (floatingdialog != null && floatingdialog.isShowing()) {
            floatingdialog.dismiss();
            isSelectionCleared = true;
        }

        new StringBuilder("##INK deselectAnnotation ").append(mSelectedAnnotationIndex);
        DebugLog.debug();
        if (mSelectedAnnotationIndex != -1) {
            annotationRender.setModeForAnnotation(false, originalList[mSelectedAnnotationIndex]);
        }
        this.setItemSelectBox(null);
        if (colorDialog != null) {
            colorDialog.dismiss();
        }

        if (inkDrawings != null)
            inkDrawings.clear();

        return isSelectionCleared;
    }

    /**
     * Commits an attached typewriter, without view removal, through the save flag; otherwise it
     * only clears the selection indices. It then drops the text-selection listener and closes
     * every popup. The return value is false in all cases.
     */
    public boolean deselectAnnotationIfAvailable(boolean save) {
        if (typeWriterView != null && typeWriterView.getParent() != null) {
            saveTypeWriterAnnotation(save, false);
        } else {
            resetSelectedAnnotationIndex();
        }

        resetOnTextSelectionListener();
        if (floatingdialog != null) {
            floatingdialog.dismiss();
        }
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
        if (quickAction != null) {
            quickAction.dismiss();
        }
        return false;
    }

    public void dismissFloatingDialog() {
        if (floatingdialog != null) {
            floatingdialog.dismiss();
        }
    }

    /**
     * Swaps in noActionListener before dismissing, so the popup's own listener, which changes
     * selection and mode, does not run.
     */
    public void dismissFloatingDialogWithNoAction() {
        if (floatingdialog != null) {
            floatingdialog.setOnDismissListener(noActionListener);
            floatingdialog.dismiss();
        }
    }

    @Override
    public void dismissPopup() {
        if (floatingdialog != null) {
            floatingdialog.dismiss();
        }
        if (colorDialog != null) {
            colorDialog.dismiss();
        }

        if (quickAction != null) {
            quickAction.dismiss();
        }

    }

    /**
     * Returns true if any showing popup was dismissed. With dismissWithNoAction, the floating and
     * colour popups lose their own dismiss listeners and the reader is not told of a mode change.
     * The quick-action popup is dismissed with its own listener in both cases.
     */
    @Override
    public boolean dismissPopup(boolean dismissWithNoAction) {

        DebugLog.debug();
        boolean isDismissed = false;
        if (floatingdialog != null && floatingdialog.isShowing()) {
            DebugLog.debug();
            if (dismissWithNoAction) {
                floatingdialog.setOnDismissListener(noActionListener);
            }
            floatingdialog.dismiss();
            if (!dismissWithNoAction)
                muPdfReaderView.onModeChange();
            isDismissed = true;
        }
        if (colorDialog != null && colorDialog.isShowing()) {
            if (dismissWithNoAction) {
                colorDialog.setOnDismissListener(noActionListener);
            }
            colorDialog.dismiss();
            if (!dismissWithNoAction)
                muPdfReaderView.onModeChange();
            isDismissed = true;
        }


        if (quickAction != null && quickAction.isShowing()) {
            quickAction.dismiss();
            isDismissed = true;
        }

        return isDismissed;
    }

    /**
     * Commits any active widget text edit first. It then scans mAnnotations in sorted order and
     * reports the first annotation containing the point, recording it in currentWidgetRect. Unlike
     * passClickEvent, it does not prefer the smallest hit.
     */
    public boolean doesAnnotationExistAt(float x, float y) {
        PointF2 currentScale = getCurrentScale();
        float x1 = (x - getLeft()) / currentScale.x;
        float y1 = (y - getTop()) / currentScale.y;
        new StringBuilder("touch cooridnates x= ").append(x1).append("   y= ").append(y1);
        DebugLog.debug();
        saveText();
        if (mAnnotations != null) {
            for (int i = 0; i < mAnnotations.length; i++) {
                new StringBuilder("mAnnotations[i].type").append(mAnnotations[i].toString());
                DebugLog.verbose();
                if (mAnnotations[i].contains(x1, y1)) {
                    new StringBuilder("contains").append(mAnnotations[i].toString());
                    DebugLog.debug();
                    currentWidgetRect = mAnnotations[i];
                    return true;
                }
            }
        }


        return false;

    }

    /**
     * Asks the page listener to start shape mode with an empty AnnotationMeta.
     */
    public void enableShapeMode() {
        AnnotationMeta annotationMeta = new AnnotationMeta();
        pageViewListener.onContextMenuClick(Annotation.Type.SHAPE, annotationMeta);
    }

    @Override
    public int getAnnotationIndex() {
        return mSelectedAnnotationIndex;
    }

    /**
     * Pixels per page unit along each axis, using measured size: mSourceScale × measured size ÷
     * mSize. For example, mSourceScale 1.5, measured width 1200 and mSize.x 900 give x = 2.0.
     */
    @Override
    public PointF2 getCurrentScale() {
        int nonScaledWidth = getMeasuredWidth();
        int nonScaledHeight = getMeasuredHeight();
        float mWidthFactor = (mSourceScale * (float) nonScaledWidth / mSize.x);
        float mHeightFactor = (mSourceScale * (float) nonScaledHeight / mSize.y);
        PointF2 pointF = new PointF2();
        pointF.x = mWidthFactor;
        pointF.y = mHeightFactor;
        return pointF;
    }

    /**
     * Widget areas are loaded lazily on the draw task's background thread the first time a page
     * draws, unless fast scrolling is active. A failed draw is only logged.
     */
    @Override
    protected CancellableTaskDefinition getDrawPageTask(Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth, int patchHeight) {
        return new MuPDFCancellableTaskDefinition<Void, Bitmap>(mCore, mPageNumber, bm,
                sizeX, sizeY, patchX, patchY, patchWidth, patchHeight) {

            public Bitmap doInBackground(MuPDFCore.Cookie cookie, Void... params) {
                if (mWidgetAreas == null && !isInFastScrollMode) {
                    mWidgetAreas = mCore.getWidgetAreas(mPageNumber);
                }

                try {
                    return super.doInBackground(cookie, params);
                } catch (Exception e) {
                    DebugLog.error();
                    return null;
                }
            }
        };
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        return mCore.getPageLinks(mPageNumber);
    }

    /**
     * Collects highlight, underline and strikeout annotations from mAnnotations and returns them
     * sorted by creation date. It flags the one at mMarkUpSelectionIndex as selected but never
     * clears flags on the others. With nothing loaded it returns an empty array.
     */
    @Override
    protected Annotation[] getMarkUpAnnotations() {
        List<Annotation> markupList = new ArrayList<Annotation>();
        if (mAnnotations != null) {
            new StringBuilder("markUpSelectionIndex: ").append(mMarkUpSelectionIndex);
            DebugLog.error();
            for (int i = 0; i < mAnnotations.length; i++) {
                if (mAnnotations[i].type == Annotation.Type.STRIKEOUT ||
                        mAnnotations[i].type == Annotation.Type.UNDERLINE ||
                        mAnnotations[i].type == Annotation.Type.HIGHLIGHT) {
                    if (mMarkUpSelectionIndex == i) {
                        mAnnotations[i].isSelected = true;
                    }
                    markupList.add(mAnnotations[i]);
                }
            }
        }
        Collections.sort(markupList, new CreatedDateSort(this));

        new StringBuilder("total markup annotation:").append(markupList.size());
        DebugLog.debug();
        return markupList.toArray(new Annotation[markupList.size()]);
    }

    public Mode getMode() {
        return muPdfReaderView.getMode();
    }

    public AnnotationChangeListener getOnDimesionUpdatedListener() {
        return listener;
    }

    public PointF getPageSize() {
        return mCore.getPageSize(mPageNumber);
    }

    @Override
    public PageText getPageText() {
        return mText;
    }

    @Override
    public PointF getParentPosition() {
        return new PointF(getX(), getY());
    }

    /**
     * Scales independently along each axis with a matrix. For example, a 100 × 50 bitmap resized
     * to 200 × 100 uses factors 2 and 2.
     */
    public Bitmap getResizedBitmap(Bitmap bm, float newWidth, float newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Inverse of the current scale, turning a parent-coordinate point into page units. It uses the
     * laid-out width and height rather than the measured ones. For example, factor 2 and left 100
     * map x 500 to 200.
     */
    @Override
    public PointF getScaledPoint(PointF upPoint) {
        int nonScaledWidth = getWidth();
        int nonScaledHeight = getHeight();
        float mWidthFactor = (mSourceScale * (float) nonScaledWidth / mSize.x);
        float mHeightFactor = (mSourceScale * (float) nonScaledHeight / mSize.y);
        float x2 = (upPoint.x - getLeft()) / mWidthFactor;
        float y2 = (upPoint.y - getTop()) / mHeightFactor;
        PointF point = new PointF(x2, y2);
        return point;
    }

    /**
     * Returns null when nothing is selected or the index falls outside originalList.
     */
    public Annotation getSelectedAnnotation() {
        if (mSelectedAnnotationIndex == -1 || mSelectedAnnotationIndex >= originalList.length)
            return null;
        return originalList[mSelectedAnnotationIndex];
    }

    /**
     * Returns UNKNOWN when nothing is loaded or selected. The bound is checked against
     * mAnnotations, while the type is read from originalList.
     */
    @Override
    public Annotation.Type getSelectedAnnotationType() {
        if (mAnnotations == null || mSelectedAnnotationIndex == -1 || mSelectedAnnotationIndex >= mAnnotations.length)
            return Annotation.Type.UNKNOWN;

        return originalList[mSelectedAnnotationIndex].type;
    }

    public SessionListener getSessionDocumentAnnotationBridge() {
        return sessionDocumentAnnotationBridge;
    }

    @Override
    protected PageText getText() {
        return mCore.textLines(mPageNumber);
    }

    /**
     * Re-renders one patch of the page into bm, using the core's cookie for cancellation. Nothing
     * is drawn while mPageNumber is -1.
     */
    @Override
    protected CancellableTaskDefinition getUpdatePageTask(Bitmap bm,
                                                          int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
                                                          int patchHeight) {
        return new MuPDFCancellableTaskDefinition<Void, Void>(mCore) {
            public Void doInBackground(MuPDFCore.Cookie cookie, Void... params) {
                if (mPageNumber != -1)
                    mCore.updatePage(bm, mPageNumber, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight, cookie);
                return null;
            }
        };
    }

    /**
     * Converts the point to page units and returns the first link, in array order, whose rect
     * contains it. It returns null when the links are not loaded.
     */
    @Override
    public LinkInfo hitLink(float x, float y) {
        int nonScaledWidth = getWidth();
        float mWidthFactor = (mSourceScale * (float) nonScaledWidth / mSize.x);
        float x2 = (x - getLeft()) / mWidthFactor;
        float y2 = (y - getTop()) / mWidthFactor;

        if (mLinks == null)
            return null;

        for (LinkInfo l : mLinks)
            if (l.rect.contains(x2, y2))
                return l;

        return null;
    }

    /**
     * True only after a load that produced at least one annotation.
     */
    public boolean isAnnotationsLoaded() {
        return mAnnotations != null && mAnnotations.length > 0;
    }

    /**
     * True if any free-text annotation contains the point, whatever its sort position.
     */
    public boolean isHitFreeTextAnnotation(float mDownX, float mDownY) {
        PointF2 currentScale = getCurrentScale();
        float x1 = (mDownX - getLeft()) / currentScale.x;
        float y1 = (mDownY - getTop()) / currentScale.y;
        if (mAnnotations != null) {
            for (int i = 0; i < mAnnotations.length; i++) {
                if (mAnnotations[i].contains(x1, y1) && (Annotation.isFreeText(mAnnotations[i].type))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isHitShapeAnnotation(float mDownX, float mDownY) {
        PointF2 currentScale = getCurrentScale();
        float x1 = (mDownX - getLeft()) / currentScale.x;
        float y1 = (mDownY - getTop()) / currentScale.y;
        if (mAnnotations != null) {
            for (int i = 0; i < mAnnotations.length; i++) {
                if (mAnnotations[i].contains(x1, y1) && (Annotation.isShape(mAnnotations[i].type))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isTypewriterAvailable() {
        return (this.typeWriterView != null && typeWriterView.getParent() != null);
    }

    @Override
    public void loadAnnotations() {
        loadAnnotations(null);
    }

    /**
     * Clears the views built from the last load before starting a new one. Any earlier load task
     * is cancelled, so its onPostExecute does not run and only the newest result reaches
     * onAnnotationLoaded.
     */
    @Override
    public void loadAnnotations(final CompletionCallback callback) {
        DebugLog.error();
        inkDrawings.clear();
        annotationRender.clearViews();
        if (textAnnotationView.getParent() != null) {
            ((ViewGroup) textAnnotationView.getParent()).removeView(textAnnotationView);
        }
        textAnnotations.clear();

        if (mLoadAnnotations != null) {
            mLoadAnnotations.cancel(true);
            mLoadAnnotations = null;
        }

        mLoadAnnotations = new AsyncTask<Void, Void, Annotation[]>() {
            @Override
            protected Annotation[] doInBackground(Void... params) {
                // The page's annotations come from the workspace's store through the bridge,
                // null when there is no bridge or none on the page.
                mupdfPageSize = mCore.getPageSize(mPageNumber);
                scaleChanged = false;
                if (sessionDocumentAnnotationBridge == null)
                    return null;
                // Observers on the previous set are removed before new ones are added, so an
                // annotation shown again is observed once. This runs on the background thread
                // against the mAnnotations current at that moment.
                if (mAnnotations != null)
                    for (Annotation old : mAnnotations)
                        old.getIa4Annotation().removeObserver();
                ArrayList<Annotation> list = sessionDocumentAnnotationBridge.getAnnotationForPage(mPageNumber,
                        (int) mupdfPageSize.x, (int) mupdfPageSize.y);
                if (list == null || list.isEmpty())
                    return null;
                // Sized for the whole list. Hidden annotations leave trailing nulls, which
                // onAnnotationLoaded drops.
                Annotation[] result = new Annotation[list.size()];
                int i = 0;
                for (Annotation a : list) {
                    Annotation2 a2 = a.getIa4Annotation();
                    // Only annotations the session shows are kept and observed for comments.
                    if (a2.session.isVisible(a2)) {
                        a2.addObserver(commentListener);
                        result[i++] = a;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(final Annotation[] result) {
                onAnnotationLoaded(result, callback);
            }
        };

        mLoadAnnotations.execute();
    }

    /**
     * @param type STRIKEOUT /UNDERLINE/HIGHLIGHT
     */
    @Override
    public boolean markupSelection(Annotation.Type type) {
        return markupSelection(type, null);
    }

    /**
     * Converts the selected line rectangles, in view pixels, into page-unit quad points and stores
     * a markup of the given type. On an empty selection it only runs the callback and returns
     * false. rectArray is cleared after a successful store.
     */
    public boolean markupSelection(Annotation.Type type, final CompletionCallback callback) {

        final ArrayList arrayList = new ArrayList();
        markuprectArray.clear();
        markuprectArray.addAll(rectArray);

        if (markuprectArray.size() > 0) {
            int nonScaledWidth = getWidth();
            int nonScaledHeight = getHeight();
            float mWidthFactor = (mSourceScale * (float) nonScaledWidth / mSize.x);
            float mHeightFactor = (mSourceScale * (float) nonScaledHeight / mSize.y);
            for (RectF r : markuprectArray) {
                // Corners are added bottom-left, bottom-right, top-right, top-left. With factor 2,
                // rect 200,100 to 400,130 yields (100,65), (200,65), (200,50), (100,50).
                arrayList.add(new PointF(r.left / mWidthFactor, r.bottom / mHeightFactor));
                arrayList.add(new PointF(r.right / mWidthFactor, r.bottom / mHeightFactor));
                arrayList.add(new PointF(r.right / mWidthFactor, r.top / mHeightFactor));
                arrayList.add(new PointF(r.left / mWidthFactor, r.top / mHeightFactor));
            }

        }

        DebugLog.debug();
        // Nothing was selected, so the callback still runs to keep the caller's flow moving.
        if (arrayList.size() == 0) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return false;
        }
        executeMarkupSelection(type, arrayList, copySelection(), callback);
        rectArray.clear();
        return true;

    }

    /**
     * Finishes the reader's current tool on this page. Free text is committed and the callback
     * runs. Markup modes store the selection only when save is set; unsaved markup and every other
     * mode fall through to clearing the markup selection.
     */
    @Override
    public void onActionDone(Mode mode, boolean save, final CompletionCallback callback) {
        new StringBuilder("#####donemAnnotations: ").append(mAnnotations);
        DebugLog.error();
        new StringBuilder("#####mode: ").append(mode);
        DebugLog.error();
        if (mode == Mode.FreeText) {
            saveTypeWriterAnnotation(save, true);
            if (callback != null) {
                callback.onComplete(null);
            }
        } else if (mode == Mode.MarkupHighlight && save) {
            markupSelection(Annotation.Type.HIGHLIGHT, callback);
        } else if (mode == Mode.MarkupStrikeOut && save) {
            markupSelection(Annotation.Type.STRIKEOUT, callback);
        } else if (mode == Mode.MarkupUnderline && save) {
            markupSelection(Annotation.Type.UNDERLINE, callback);
        } else {
            resetSelectionForMarkUp();
            if (callback != null) {
                callback.onComplete(null);
            }
        }
    }

    /**
     * Records this page in the reader's drawing history. A new stroke in a freehand or shape mode
     * clears the redo history.
     */
    @Override
    public void onDrawComplete() {
        super.onDrawComplete();
        muPdfReaderView.rememberDrawingPage(this);
        if (getModeType() == Mode.Drawing || getModeType() == Mode.CircleShape || getModeType() == Mode.SquareShape || getModeType() == Mode.LineShape) {
            muPdfReaderView.clearRedoDrawingPageStack();

        }
    }

    /**
     * The Done key commits the in-place widget text the same way saveText does. In addition, on
     * success it marks the session updated and tells the reader the action is done.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            editTextView.setVisibility(GONE);
            editing = false;
            IAnnotateUtils.hideKeyboard(getContext(), this.getWindowToken());

            mSetWidgetText = new AsyncTask<String, Void, MuPDFAlert>() {
                protected MuPDFAlert doInBackground(String... arg0) {
                    mCore.setFocusedWidgetText(mPageNumber, arg0[0]);
                    return mCore.waitForAlert();
                }

                protected void onPostExecute(final MuPDFAlert result) {
                    changeReporter.run();
                    if (result != null) {
                        showAlert(result.message);
                    } else {
                        if (sessionDocumentAnnotationBridge != null) {
                            sessionDocumentAnnotationBridge.onSessionUpdated(mPageNumber);
                        }
                        muPdfReaderView.onActionDone();
                    }
                }
            };
            mSetWidgetText.execute(new String[]{textView.getText().toString()});

            return true;
        }

        // Other editor actions only show a toast, and only for key-down events. The method returns
        // false so default handling still applies.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            String toastText = "Action key " + actionId;
            IAnnotateUtils.showShortToast(toastText, getContext());
        }

        return false;
    }

    /**
     * Only an erase that changed something is recorded, and only then is redo cleared.
     */
    @Override
    public void onEraseComplete(float x1, float y1) {
        super.onEraseComplete(x1, y1);
        if (isErasingHappened()) {
            muPdfReaderView.rememberDrawingPage(this);
            muPdfReaderView.clearRedoDrawingPageStack();
        }
    }

    /**
     * Only in Selecting mode: when actionDone is false the selection popup is shown or moved; when
     * it is true the popup is closed without its own dismiss action and the reference is dropped.
     */
    @Override
    public void onGrabberMovement(boolean actionDone) {
        if (getMode() == Mode.Selecting) {
            if (actionDone) {
                dismissFloatingDialogWithNoAction();
                floatingdialog = null;
            } else {
                showTextSelectionDialog();
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    /**
     * Annotation views are removed for the duration of a pinch; onScaleEnd rebuilds them by
     * reloading.
     */
    @Override
    public void onScaleBegin() {
        annotationRender.clearViews();
    }

    /**
     * Clears the shared text selection and reloads so annotation views are laid out at the new
     * scale.
     */
    @Override
    public void onScaleEnd() {
        int nonScaledWidth = getWidth();
        int nonScaledHeight = mSize.x;
        TextSelectionController.clear();
        DebugLog.debug();
        loadAnnotations();


    }

    /**
     * Stores the selected lines and box, forwards them to the reader, then requests a redraw of
     * the search view, which postInvalidate allows from any thread.
     */
    @Override
    public void onSelectionAvaiable(RectF boxRect, ArrayList lineArray) {

        this.selectionArray = lineArray;
        this.mSelectBox = boxRect;

        saveTextSelection();
        mSearchView.postInvalidate();

    }

    /**
     * A resize invalidates popup anchors. The colour dialog is closed and a mode change is
     * reported. Otherwise, a showing floating popup is dismissed with sizeChanged raised so its
     * listener skips cleanup; the selection is then cleared here, and the reader returns to
     * Viewing unless text is being selected.
     */
    @Override
    protected void onSizeChanged(final int width, final int height,
                                 final int eFormatOrW, final int ColorSpace) {

        super.onSizeChanged(width, height, eFormatOrW, ColorSpace);
        if (quickAction != null) {
            quickAction.dismiss();
        }

        if (colorDialog != null) {
            colorDialog.dismiss();
            muPdfReaderView.onModeChange();
        } else if (floatingdialog != null && floatingdialog.isShowing()) {
            DebugLog.error();
            sizeChanged = true;
            floatingdialog.dismiss();
            setItemSelectBox(null);
            deselectAnnotation(true);
            if (muPdfReaderView.getMode() != Mode.Selecting) {
                muPdfReaderView.setMode(Mode.Viewing);
            }
        }

    }

    @Override
    protected void onTextSelected(final SelectedTextInfo selection) {
        muPdfReaderView.saveSelection(selection);
    }

    /**
     * Handles a tap in parent coordinates. Any widget edit is committed first, then annotations
     * are tested, and only then form widgets. Annotation hits return Hit.Annotation and open the
     * popup for their type; widget hits start a background click on the core and return
     * Hit.Widget.
     */
    @Override
    public Hit passClickEvent(float x, float y) {
        new StringBuilder("#####passClickEvent: x-").append(x).append(", y-").append(y);
        DebugLog.error();
        if (pageViewListener != null) {
            if (!pageViewListener.isValidDocForCurrentTier()) {
                DebugLog.error();
            }
        }
        boolean hit = false;
        // Touch point in page units, from the parent-relative offset divided by the scale.
        PointF2 currentScale = getCurrentScale();
        float x1 = (x - getLeft()) / currentScale.x;
        float y1 = (y - getTop()) / currentScale.y;
        new StringBuilder("touch cooridnates x= ").append(x1).append("   y= ").append(y1);
        DebugLog.debug();
        saveText();
        // Captures the previous selection before setSelectionIndex overwrites it. That value is
        // what decides whether free text or ink must first be deselected.
        int selectedIndex = mSelectedAnnotationIndex != -1 ? mSelectedAnnotationIndex : -1;
        new StringBuilder("mAnnotations: ").append(mAnnotations);
        DebugLog.error();
        int indexTobeSelect = -1;
        if (mAnnotations != null) {
            int count = mAnnotations.length;
            // Scans from the end of the sorted array. With equal areas, the later entry found
            // first is kept, because isSmaller is strict.
            for (int i = count - 1; i >= 0; i--) {
                new StringBuilder("mAnnotations[i].type").append(mAnnotations[i].toString());
                DebugLog.verbose();
                if (mAnnotations[i].contains(x1, y1)) {
                    hit = true;
                    // the smallest annotation under the touch point wins
                    if (indexTobeSelect != -1 && !isSmaller(mAnnotations[i], mAnnotations[indexTobeSelect])) {
                        continue;
                    }
                    // For example, with a 20 × 20 note (area 400) over a 100 × 100 square (area
                    // 10000), the note is selected.
                    indexTobeSelect = i;
                }
            }
            DebugLog.error();
            // An analytics event is sent for every annotation selection.
            if (hit && indexTobeSelect != -1) {
                ((IAnnotateApp) ((Activity) this.getContext()).getApplication()).sendEvent("Toolbar", "select", "Annotation Select");
                new StringBuilder("mAnnotations[i].type").append(mAnnotations[indexTobeSelect].type);
                DebugLog.error();
                setSelectionIndex(indexTobeSelect);
                DebugLog.error();
                // After setSelectionIndex, mSelectedAnnotationIndex indexes originalList, so the
                // type is read from there. A note returns Hit.Annotation here without opening any
                // popup.
                if (originalList[mSelectedAnnotationIndex].type == Annotation.Type.HIGHLIGHT ||
                        originalList[mSelectedAnnotationIndex].type == Annotation.Type.STRIKEOUT ||
                        originalList[mSelectedAnnotationIndex].type == Annotation.Type.UNDERLINE) {
                    //Handle Markup
                    updateFreeTextOnSwitch(selectedIndex, new CompletionCallback() {
                        @Override
                        public void onComplete(Object result) {
                            setItemSelectBox(originalList[mSelectedAnnotationIndex]);
                            showEditDialog(originalList[mSelectedAnnotationIndex].type);
                        }
                    });
                    return Hit.Annotation;
                } else if (originalList[mSelectedAnnotationIndex].type == Annotation.Type.TEXT) {
                    //action for comment
                    new StringBuilder("Annotation RectF=").append(originalList[mSelectedAnnotationIndex]);
                    DebugLog.error();
                    return Hit.Annotation;
                } else if (originalList[mSelectedAnnotationIndex].type == Annotation.Type.SQUIGGLY) {
                    setItemSelectBox(originalList[mSelectedAnnotationIndex]);
                    return Hit.Annotation;
                } else if (originalList[mSelectedAnnotationIndex].type == Annotation.Type.FREETEXT) {
                    updateFreeTextOnSwitch(selectedIndex, new CompletionCallback() {
                        @Override
                        public void onComplete(Object result) {
                            selectedAnnotation = originalList[mSelectedAnnotationIndex];
                            typeWriterView = (TypeWriterView) annotationRender.setModeForAnnotation(true, selectedAnnotation);
                            showEditDialog(selectedAnnotation.type);
                        }
                    });
                    return Hit.Annotation;
                } else if (originalList[mSelectedAnnotationIndex].type == Annotation.Type.INK
                        || originalList[mSelectedAnnotationIndex].type == Annotation.Type.LINE
                        || originalList[mSelectedAnnotationIndex].type == Annotation.Type.CIRCLE
                        || originalList[mSelectedAnnotationIndex].type == Annotation.Type.SQUARE) {
                    //Handle Ink/Shape
                    deselectAnnotation(true, new CompletionCallback() {
                        @Override
                        public void onComplete(Object result) {
                            selectedAnnotation = originalList[mSelectedAnnotationIndex];
                            annotationRender.setModeForAnnotation(true, selectedAnnotation);
                            setItemSelectBox(selectedAnnotation);
                            showEditDialog(selectedAnnotation.type);
                            ((MuPDFReaderView) getParent()).onHit(Hit.Annotation, selectedAnnotation.type, MuPDFPageView.this);
                        }
                    }, selectedIndex);
                    return Hit.Annotation;
                }
            }
        }

        // This is reached both when nothing was hit and when the hit annotation's type has no
        // branch above. Either way the select box is cleared; a tap on a form field returns Widget.
        resetIfNotEditMode();
        setItemSelectBox(null);

        // When the core supports JavaScript, form fields are not handled from this tap.
        if (mCore.javascriptSupported()) {
            return Hit.Nothing;
        }

        // A text field is edited in place by editTextView (saved by saveText or the Done action);
        // a list or combo box opens the choice dialog.
        if (mWidgetAreas != null) {
            for (final RectF area : mWidgetAreas) {
                if (area.contains(x1, y1)) {
                    // x1 and y1 are effectively final, so the task can capture them. The click
                    // itself runs on the core off the UI thread.
                    mPassClick = new AsyncTask<Void, Void, PassClickResult>() {
                        protected PassClickResult doInBackground(Void... arg0) {
                            return mCore.passClickEvent(mPageNumber, x1, y1);
                        }

                        protected void onPostExecute(PassClickResult result) {
                            if (result.changed) {
                                changeReporter.run();
                            }
                            // The result's kind decides the UI. A text field opens the in-place
                            // editor over its area, a choice field opens the options dialog, and a
                            // signature field opens the certificate dialog when unsigned and a
                            // warning otherwise.
                            result.acceptVisitor(new PassClickResultVisitor() {
                                public void visitText(PassClickResultText text) {
                                    editTextView.setRectF(area);
                                    editTextView.setText(text.text);
                                    editTextView.setVisibility(View.VISIBLE);
                                    editing = true;
                                    requestLayout();
                                }

                                public void visitChoice(PassClickResultChoice choice) {
                                    invokeChoiceDialog(choice.options);
                                }

                                public void visitSignature(PassClickResultSignature signature) {
                                    if (signature.state == SignatureState.Unsigned) {
                                        invokeSigningDialog();
                                    } else {
                                        warnNoSignatureSupport();
                                    }
                                }
                            });
                        }
                    };
                    mPassClick.execute(new Void[0]);
                    return Hit.Widget;
                }
            }
        }

        return Hit.Nothing;
    }

    @Override
    public void reDraw() {
        DebugLog.error();
        mSearchView.invalidate();
        mInkShapeBoardView.invalidate();


    }

    /**
     * A successful redo records the page again and pops the reader's redo history.
     */
    @Override
    public boolean redo() {
        boolean result = super.redo();
        if (result) {
            muPdfReaderView.rememberDrawingPage(this);
            muPdfReaderView.popRedoDrawingPageStack();
        }
        return result;
    }

    /**
     * Tasks are cancelled and their handles nulled before the base class frees its own resources.
     */
    @Override
    public void releaseResources() {
        if (mPassClick != null) {
            mPassClick.cancel(true);
            mPassClick = null;
        }

        if (mLoadWidgetAreas != null) {
            mLoadWidgetAreas.cancel(true);
            mLoadWidgetAreas = null;
        }

        if (mLoadAnnotations != null) {
            mLoadAnnotations.cancel(true);
            mLoadAnnotations = null;
        }

        if (mSetWidgetText != null) {
            mSetWidgetText.cancel(true);
            mSetWidgetText = null;
        }

        if (mSetWidgetChoice != null) {
            mSetWidgetChoice.cancel(true);
            mSetWidgetChoice = null;
        }

        if (mAddStrikeOut != null) {
            mAddStrikeOut.cancel(true);
            mAddStrikeOut = null;
        }

        if (mDeleteAnnotation != null) {
            mDeleteAnnotation.cancel(true);
            mDeleteAnnotation = null;
        }

        super.releaseResources();
    }

    /**
     * Flags the annotation layout so it lays out again on its next pass.
     */
    public void resetAnnotationRenderer() {
        if (this.annotationRender != null) {
            DebugLog.error();
            this.annotationRender.pendingLayout = true;
        }
    }

    /**
     * Both indices are reset only when an annotation is selected. A markup index alone is left
     * untouched.
     */
    public void resetSelectedAnnotationIndex() {
        if (mSelectedAnnotationIndex != -1) {
            mSelectedAnnotationIndex = -1;
            mMarkUpSelectionIndex = -1;
        }
    }

    /**
     * Saves whatever the current tool holds. The result is true only when ink, a shape or a markup
     * was queued. Free text is committed, but the result stays false. Modes with nothing to save
     * just discard the drawing.
     */
    public boolean saveAllEdits(final CompletionCallback callback) {
        boolean bSave = false;
        if (getModeType() == Mode.Drawing || getModeType() == Mode.ZoomInk) {
            DrawingPointF[][] currentList = getDraw();
            if (currentList != null && currentList.length != 0) {
                saveDraw(callback);
                bSave = true;
            }
        } else if (getModeType() == Mode.LineShape || getModeType() == Mode.SquareShape || getModeType() == Mode.CircleShape) {
            if (mDrawing != null && !mDrawing.isEmpty()) {
                saveDraw(callback);
                bSave = true;
            }
        } else if (getModeType() == Mode.MarkupHighlight) {
            if (mSelectBox != null) {
                markupSelection(Annotation.Type.HIGHLIGHT, callback);
                hideHandles();
                bSave = true;
            }
        } else if (getModeType() == Mode.MarkupStrikeOut) {
            if (mSelectBox != null) {
                markupSelection(Annotation.Type.STRIKEOUT, callback);
                hideHandles();
                bSave = true;
            }
        } else if (getModeType() == Mode.MarkupUnderline) {
            if (mSelectBox != null) {
                markupSelection(Annotation.Type.UNDERLINE, callback);
                hideHandles();
                bSave = true;
            }
        } else if (getModeType() == Mode.FreeText) {
            saveTypeWriterAnnotation(true, true);
            cancelDraw();
        } else {
            cancelDraw();
        }

        return bSave;
    }

    /**
     * @return Whether draw edits were saved
     */
    @Override
    public boolean saveDraw() {
        return saveDraw(null);
    }

    /**
     * Saves using the page's current mode and shows the editor afterwards.
     */
    @Override
    public boolean saveDraw(CompletionCallback callback) {
        return saveDraw(callback, getModeType(), true);
    }

    /**
     * Ink, erase and zoom-ink strokes go through saveInk; shapes go through ShapeCreationTask. An
     * empty drawing runs the callback and returns false. Any other mode only cancels the drawing
     * and returns true, without running the callback.
     */
    public boolean saveDraw(final CompletionCallback callback, Mode type, boolean showEdit) {
        boolean isSaved = false;
        if (type == Mode.Drawing || type == Mode.Erase || type == Mode.ZoomInk) {

            // getDraw returns null when no strokes exist, so saveInk's first-point access is never
            // reached with an empty drawing.
            if (getDraw() == null) {
                if (callback != null) {
                    callback.onComplete(null);
                }
                return isSaved;
            }

            final CompletionCallback mCompletionCallback = new CompletionCallback() {
                @Override
                public void onComplete(Object result) {
                    loadAnnotations();
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            };

            // saveInk finishes synchronously, so the reload and the caller's callback have run
            // before cancelDraw clears the strokes.
            saveInk(showEdit, mCompletionCallback);
            cancelDraw();
            return true;
        } else if (type == Mode.LineShape || type == Mode.SquareShape || type == Mode.CircleShape) {
            if (mDrawing == null || mDrawing.isEmpty()) {
                if (callback != null) {
                    callback.onComplete(null);
                }
                return isSaved;
            }
            final CompletionCallback mCompletionCallback = new CompletionCallback() {
                @Override
                public void onComplete(Object result) {
                    loadAnnotations();
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            };

            // Shape saving runs in ShapeCreationTask, so the callback fires after that task, while
            // cancelDraw below runs immediately.
            saveShape(type, mCompletionCallback, showEdit);
        }
        // This runs right after ShapeCreationTask is started, and also for modes that have nothing
        // to save.
        cancelDraw();
        return true;

    }

    /**
     * Commits the attached typewriter. A new box is marked by isBlocked. With save set, an empty
     * new box is discarded without storing; a non-empty new box is stored through addAnnotation
     * and its view removed; an existing annotation is updated through events. Afterwards the
     * reference is dropped, edit mode ends and an EnabledEvent with enabled false is posted.
     */
    public void saveTypeWriterAnnotation(boolean save, boolean removeView) {
        if (typeWriterView != null && typeWriterView.getParent() != null) {
            new StringBuilder("##430 saveTypeWriter text , ").append(typeWriterView.getText().toString());
            DebugLog.error();
            String text = typeWriterView.getText().toString();
            // An overflowing box shrinks its font before the text and size are read.
            if (typeWriterView.overflow) {
                typeWriterView.shrinkFontToFit();
            }
            DebugLog.error();
            typeWriterView.setOnDimensionUpdateListener(listener);
            typeWriterAnnotation = typeWriterView.getAnnotation();
            typeWriterAnnotation.setText(text);
            IAnnotateUtils.hideKeyboard(this.getContext(), getWindowToken());
            // Checks the text copied onto the annotation, not the view. A new box left empty is
            // removed without creating anything.
            if (save) {
                if (TextUtils.isEmpty(typeWriterAnnotation.getText())) {
                    if (typeWriterView.isBlocked) {
                        removeView(typeWriterView);
                        typeWriterView.setText("");
                        return;
                    }

                }

                // For a new box, addAnnotation normalizes the rect and reloads, and the view is
                // removed and cleared afterwards.
                if (typeWriterView.isBlocked) {
                    addAnnotation(typeWriterAnnotation);
                    removeView(typeWriterView);
                    typeWriterView.setText("");

                } else {
                    updateTypeWriterAnnotation();
                }
            } else {
                if (typeWriterView.isBlocked) {
                    //do nothing
                }
            }

            // Cleared before edit mode ends so later checks see no active typewriter.
            typeWriterView = null;

            annotationRender.setModeForAnnotation(false, typeWriterAnnotation);
            EnabledEvent enabledEvent = new EnabledEvent();
            enabledEvent.enabled = false;
            BusProvider.getBus().post(enabledEvent);
        }
    }

    /**
     * Selects the matching loaded annotation, for example after an external request. The match is
     * the last entry in sorted order with the same type whose rect contains the given one. Free
     * text, notes, ink and shapes enter edit mode through the layout; markups only get a select
     * box.
     */
    public void selectAnnotation(Annotation annotation) {
        DebugLog.debug();
        if (mAnnotations != null) {
            boolean selected = false;
            int i = 0;
            for (i = mAnnotations.length - 1; i >= 0; i--) {
                new StringBuilder("mAnnotations[i].type").append(mAnnotations[i].toString());
                DebugLog.verbose();

                // The loop index lives outside the loop so the break leaves it at the match.
                if (mAnnotations[i].type == annotation.type && mAnnotations[i].contains(annotation)) {
                    selected = true;
                    break;
                }
            }

            if (selected) {
                setSelectionIndex(i);
                selectedAnnotation = originalList[mSelectedAnnotationIndex];

                if (selectedAnnotation != null) {
                    switch (selectedAnnotation.type) {
                        case HIGHLIGHT:
                        case UNDERLINE:
                        case STRIKEOUT:
                            setItemSelectBox(selectedAnnotation);
                            break;
                        case FREETEXT:
                            typeWriterView = (TypeWriterView) annotationRender.setModeForAnnotation(true, selectedAnnotation);
                            break;
                        // A note's popup is opened by showPopUp, which also performs the
                        // selection, so the shared edit-dialog call below is skipped.
                        case TEXT:
                            PinAnnotationView pinView = (PinAnnotationView) annotationRender.setModeForAnnotation(true, selectedAnnotation);
                            if (pinView != null) {
                                showPopUp(pinView.getAnnotation().getText(), pinView);
                            }
                            return;

                        case INK:
                        case LINE:
                        case CIRCLE:
                        case SQUARE:
                            annotationRender.setModeForAnnotation(true, selectedAnnotation);
                            break;

                        case SQUIGGLY:
                            setItemSelectBox(selectedAnnotation);
                            break;
                    }

                    // Opens the edit popup, then reports the hit to the parent reader, which must
                    // be a MuPDFReaderView.
                    showEditDialog(originalList[mSelectedAnnotationIndex].type);
                    ((MuPDFReaderView) this.getParent()).onHit(Hit.Annotation, selectedAnnotation.type, this);
                }
            } else
                return;
        }
    }

    /**
     * Keeps a copy of the selection rect in textSelectionRect; a null result leaves the old copy
     * in place.
     */
    @Override
    public RectF selectText(float x0, float y0, int mPosition, Mode mode) {
        RectF rectF = super.selectText(x0, y0, mPosition, mode);
        if (rectF != null) {

            textSelectionRect.set(rectF.left, rectF.top, rectF.right, rectF.bottom);

        }
        return rectF;
    }

    @Override
    public RectF selectWord(PointF point, Mode mode) {

        RectF rectF = super.selectWord(point, mode);
        if (rectF != null) {
            textSelectionRect.set(rectF.left, rectF.top, rectF.right, rectF.bottom);
        }
        return rectF;
    }

    /**
     * Must be called before any widget edit completes, because the tasks run the reporter without
     * a null check.
     */
    @Override
    public void setChangeReporter(final Runnable observer) {
        this.changeReporter = observer;
    }

    /**
     * Widget areas are fetched in the background unless fast scrolling is active, and are assigned
     * on the UI thread. The draw task can fill them instead if it gets there first.
     */
    @Override
    public void setPage(final int page, final PointF size) {
        if (!isInFastScrollMode) {
            mLoadWidgetAreas = new AsyncTask<Void, Void, RectF[]>() {
                protected RectF[] doInBackground(Void... params) {
                    return mCore.getWidgetAreas(page);
                }

                protected void onPostExecute(final RectF[] result) {
                    mWidgetAreas = result;
                }
            };
            mLoadWidgetAreas.execute();
        }
        super.setPage(page, size);

    }

    /**
     * Applies a style change to the selected annotation through the layout. In drawing modes it
     * also rewrites the pending strokes and the redo history. The value must be an Integer for
     * COLOR, ALPHA and THICKNESS.
     */
    @Override
    public void setProperty(ReaderView.Property property, Object value, Mode mode) {
        DebugLog.debug();
        if (mSelectedAnnotationIndex != -1) {
            annotationRender.updateAnnotationProperty(originalList[mSelectedAnnotationIndex], property, value);
        }

        // Stroke style lives only on each stroke's first point, which is also where saveInk reads
        // it.
        if (mode == Mode.Drawing || mode == Mode.EditingInk || mode == Mode.LineShape
                || mode == Mode.SquareShape || mode == Mode.CircleShape) {
            if (mDrawing != null && mDrawing.size() > 0) {
                for (ArrayList<DrawingPointF> drawing : mDrawing) {
                    if (drawing != null && drawing.size() > 0) {
                        // COLOR is stored in penType, ALPHA in penColor and THICKNESS in penWidth,
                        // matching how saveInk reads them back.
                        if (property == ReaderView.Property.COLOR) {
                            drawing.get(0).penType = (Integer) value;
                        } else if (property == ReaderView.Property.ALPHA) {
                            drawing.get(0).penColor = (Integer) value;
                        } else if (property == ReaderView.Property.THICKNESS) {
                            drawing.get(0).penWidth = (Integer) value;
                        }
                    }
                }
            }


            if (redoDrawingStack != null && !redoDrawingStack.isEmpty()) {
                for (ArrayList<DrawingPointF> drawing : redoDrawingStack) {
                    if (drawing != null && drawing.size() > 0) {
                        if (property == ReaderView.Property.COLOR) {
                            drawing.get(0).penType = (Integer) value;
                        } else if (property == ReaderView.Property.ALPHA) {
                            drawing.get(0).penColor = (Integer) value;
                        } else if (property == ReaderView.Property.THICKNESS) {
                            drawing.get(0).penWidth = (Integer) value;
                        }
                    }
                }
            }
        }

        mSearchView.invalidate();
        mInkShapeBoardView.invalidate();


    }

    /**
     * Scale changes are ignored during fast scrolling, and scaleChanged stays as it was.
     */
    @Override
    public void setScale(float scale) {

        if (!isInFastScrollMode) {
            super.setScale(scale);
            scaleChanged = true;
        }

    }

    /**
     * Takes an index into mAnnotations and resolves the same object's position in originalList.
     * For example, with mAnnotations [b, a] and originalList [a, b], index 0 selects b and sets
     * mSelectedAnnotationIndex to 1. If the object is not found, the old value stays.
     */
    public void setSelectionIndex(int index) {
        DebugLog.error();
        // The comparison is by identity against the annotation at mSelectedAnnotationIndex, an
        // originalList index. showPopUp sets the field to -1 first, so the mapping always runs.
        if (mSelectedAnnotationIndex == -1 || mSelectedAnnotationIndex >= originalList.length
                || originalList[mSelectedAnnotationIndex] != mAnnotations[index]) {
            final Annotation markupAnnotation = mAnnotations[index];
            new StringBuilder("Type: ").append(markupAnnotation.type);
            DebugLog.error();
            if (markupAnnotation.type == Annotation.Type.STRIKEOUT ||
                    markupAnnotation.type == Annotation.Type.UNDERLINE ||
                    markupAnnotation.type == Annotation.Type.HIGHLIGHT) {
                // The markup index is recorded in mAnnotations order, which getMarkUpAnnotations
                // compares against.
                mMarkUpSelectionIndex = index;
            }
            for (int i = 0; i < originalList.length; i++) {
                Annotation orignalAnnotation = originalList[i];
                if (markupAnnotation == orignalAnnotation) {
                    mSelectedAnnotationIndex = i;
                    new StringBuilder("setSlectionIndex mSelectedAnnotationIndex:").append(mSelectedAnnotationIndex);
                    DebugLog.info();
                    break;
                }
            }
        }
    }

    /**
     * Like the single-argument form, but carries the annotation and a position, and is posted with
     * visible set to false.
     */
    public void showAlert(String message, Annotation annot, int position) {

        AnnotationEvent event = new AnnotationEvent();
        event.label = message;
        event.startPage = getPage();
        event.endPage = position;
        event.annotation = annot;
        getResources().getString(R.string.device_type);

        event.selected = true;
        event.visible = false;
        new StringBuilder("Sent Annotation= ").append(event.annotation);
        DebugLog.error();
        BusProvider.getBus().post(event);

    }

    /**
     * Replaces any floating popup with an edit popup for the selected annotation. Delete is
     * offered only when the current user wrote the annotation, and the reply count is shown. Notes
     * anchor the popup to their pin icon; other types anchor it to the annotation's screen
     * rectangle.
     */
    public void showEditDialog(Annotation.Type annotationType) {
        if (floatingdialog != null) {
            floatingdialog.dismiss();
        }
        // Without a selection, the popup is only dismissed and nothing new is shown.
        if (mSelectedAnnotationIndex != -1) {
            editActionView = new EditActionView(this.mContext, annotationType);
            new StringBuilder("@$$ selected annotation index:").append(mSelectedAnnotationIndex);
            DebugLog.debug();
            boolean canDelete = originalList[mSelectedAnnotationIndex].getIa4Annotation().isAuthoredByUser();
            getPage();
            floatingdialog = new ColorWindow(this.mContext, originalList[mSelectedAnnotationIndex], editActionView);
            List replies = originalList[mSelectedAnnotationIndex].getIa4Annotation().getReplies();
            int replyCount = 0;
            if (replies != null) {
                replyCount = replies.size();
            }
            // Markup popups keep the window's default focusability. Every other type is made
            // non-focusable so the typewriter and drawing keep input.
            switch (annotationType) {

                case HIGHLIGHT:
                case UNDERLINE:
                case STRIKEOUT:
                    editActionView.setClickListener(inkActionViewClickListener);
                    editActionView.bindAnnotation(replyCount, originalList[mSelectedAnnotationIndex].getAuthor(), canDelete);
                    break;

                case FREETEXT:
                    floatingdialog.setFocusable(false);
                    editActionView.setClickListener(actionViewClickListener);
                    editActionView.bindAnnotation(replyCount, originalList[mSelectedAnnotationIndex].getAuthor(), canDelete);
                    break;

                case INK:
                case LINE:
                case CIRCLE:
                case SQUARE:
                    floatingdialog.setFocusable(false);
                    editActionView.setClickListener(inkActionViewClickListener);
                    editActionView.bindAnnotation(replyCount, originalList[mSelectedAnnotationIndex].getAuthor(), canDelete);
                    break;

                case TEXT:
                    floatingdialog.setFocusable(false);
                    editActionView.setClickListener(inkActionViewClickListener);
                    editActionView.bindAnnotation(replyCount, originalList[mSelectedAnnotationIndex].getAuthor(), canDelete);

                    break;
            }
            // When sizeChanged is set, a resize caused this dismissal. The listener only drops
            // the popup and clears the flag, so the selection and mode handling below are skipped.
            floatingdialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    floatingdialog = null;
                    // While a colour dialog is open, the annotation stays in edit mode. Otherwise
                    // the annotation leaves edit mode, and in free-text mode the typewriter is
                    // committed; in other modes the reader returns to Viewing unless text is being
                    // selected.
                    if (!sizeChanged) {
                        if (annotationRender != null && mSelectedAnnotationIndex != -1 && mSelectedAnnotationIndex < originalList.length) {

                            setItemSelectBox(null);
                            if (colorDialog == null) {
                                if (annotationRender != null) {

                                    annotationRender.setModeForAnnotation(false, originalList[mSelectedAnnotationIndex]);
                                    mSearchView.invalidate();


                                }

                                if (muPdfReaderView.getMode() == Mode.FreeText && typeWriterView != null && typeWriterView.getParent() != null) {
                                    saveTypeWriterAnnotation(true, true);
                                } else if (muPdfReaderView.getMode() != Mode.Selecting) {
                                    muPdfReaderView.setMode(Mode.Viewing);
                                }
                            }

                        }


                    } else

                    {
                        sizeChanged = false;
                    }
                }

            });
            // The flag is cleared before showing, so only a resize after this point suppresses the
            // listener's cleanup.
            sizeChanged = false;

            if (annotationType == Annotation.Type.TEXT) {
                floatingdialog.showAtPin(this.textAnnotationIconView);
            } else {
                Annotation selectedAnnotation = originalList[mSelectedAnnotationIndex];
                floatingdialog.showAt(getAnnotationtScreenLocation(selectedAnnotation), this);
            }
        }
    }

    /**
     * Selects the note behind a tapped pin and opens its popup. The match uses equals, scanning
     * from the end of mAnnotations. The index is reset to -1 first so setSelectionIndex always
     * remaps it.
     */
    public void showPopUp(String text, PinAnnotationView textAnnotationIconView) {
        DebugLog.error();
        this.textAnnotationIconView = textAnnotationIconView;
        textAnnotation = textAnnotationIconView.getAnnotation();

        if (mAnnotations != null) {
            for (int i = mAnnotations.length - 1; i >= 0; i--) {
                if (mAnnotations[i].equals(textAnnotationIconView.getAnnotation())) {
                    mSelectedAnnotationIndex = -1;
                    setSelectionIndex(i);
                    break;
                }
            }
        }

        textAnnotationIconView.setMode(true);

        showEditDialog(originalList[mSelectedAnnotationIndex].type);
    }

    /**
     * Offered only for editable documents. It deselects any annotation, remembers the touch, and
     * opens the blank-space menu anchored at the touch point.
     */
    public void showSpaceSelectionDialog(float x, float y) {

        if (onAnnotationEditListener.getDocument().canEdit()) {

            if (mSelectedAnnotationIndex != -1) {

                deselectAnnotation(true);
            }

            lastTouchX = x;
            lastTouchY = y;

            SpaceSelectionView spaceSelectionView = new SpaceSelectionView(mContext);
            spaceSelectionView.setClickListener(actionViewClickListener);
            floatingdialog = new ColorWindow(mContext, spaceSelectionView);
            floatingdialog.setFocusable(true);
            floatingdialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    floatingdialog = null;
                    muPdfReaderView.onModeChange();
                }
            });

            // The anchor is shifted down by the tab height dimension.
            float nY = y + getResources().getDimension(R.dimen.tab_height);

            floatingdialog.showAt(new Rect((int) x, (int) nY, (int) x + SELECT_RECT_WIDTH, (int) nY + SELECT_RECT_HEIGHT), this);
        }
    }

    @Override
    public void showTextPopup(float x, float y) {
        showAlert("");
    }

    /**
     * Shows or moves the text-selection popup and posts a DismissEvent on every call. Markup
     * buttons are hidden for documents that cannot be edited.
     */
    public void showTextSelectionDialog() {
        // mSelectBox is copied before deselecting and restored afterwards, so the text selection
        // outlives the annotation deselection.
        if (mSelectedAnnotationIndex != -1) {
            RectF lastSelection = new RectF(mSelectBox);
            deselectAnnotation(true);
            mSelectBox = lastSelection;
        }
        setTextReselected(false);
        // An existing popup is only moved to the new selection rectangle, keeping its dismiss
        // listener.
        if (floatingdialog != null) {
            floatingdialog.updateLocation(getAnnotationtScreenLocation(getSelectionRect()));
        } else {
            TextSelectionActionView actionView = new TextSelectionActionView(mContext);
            if (!onAnnotationEditListener.getDocument().canEdit()) {
                actionView.hideMarkupButtons();
            }
            actionView.setClickListener(actionViewClickListener);

            floatingdialog = new ColorWindow(mContext, actionView);
            floatingdialog.setFocusable(false);
            floatingdialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    floatingdialog = null;
                    // Unless a resize caused it, dismissal clears the text selection when the
                    // reader has left Selecting mode and no annotation is selected.
                    if (!sizeChanged) {
                        if (getMode() != Mode.Selecting && mSelectedAnnotationIndex == -1) {
                            deselectText();
                        }
                    } else {
                        sizeChanged = false;
                    }
                }

            });

            floatingdialog.showAt(getAnnotationtScreenLocation(getSelectionRect()), this);
        }
        DismissEvent dismissEvent = new DismissEvent();
        BusProvider.getBus().post(dismissEvent);
    }

    /**
     * Opens a new typewriter box at a parent-coordinate point and returns INPUT. If one is already
     * attached, it returns ADDED and creates nothing.
     */
    public TypewriterStatus showTypeWriterView(float x, float y) {
        new StringBuilder("#####showTypeWriterView, ").append(x).append(", ").append(y);
        DebugLog.error();
        TypewriterStatus status = null;
        setModeType(Mode.FreeText);

        if (typeWriterView != null && typeWriterView.getParent() != null) {
            status = TypewriterStatus.ADDED;
        } else {
            typeWriterView = new TypeWriterView(mContext);

            // Clamps the point so a minimum-size box and its handle fit. For example, with right
            // 1000, minWidth 200 and handle 40, any x beyond 760 becomes 760.
            if ((x + typeWriterView.minWidth) > getRight() - typeWriterView.getHandleViewWidth()) {
                x = getRight() - typeWriterView.minWidth - typeWriterView.getHandleViewWidth();
            }
            if ((y + typeWriterView.minHeight) > getBottom()) {
                y = getBottom() - typeWriterView.minHeight;
            }


            PointF2 currentScale = getCurrentScale();
            float x2 = (x - getLeft()) / currentScale.x;
            float y2 = (y - getTop()) / currentScale.y;
            float nw = (x - getLeft()) / currentScale.x;
            float nh = (y - getTop()) / currentScale.y;

            //================Calculate for pdf===============
            AppPreferences pref = AppPreferences.getInstance(this.getContext());
            // Font size comes from preferences and defaults to 22.
            int fontSize = pref.getIntOrDefault("TypeWriter_Font_size", 22);

            typeWriterAnnotation = new Annotation("", typeWriterView.fontType, x2, y2, nw, nh,
                    Annotation.Type.FREETEXT.getValue(), 1, 0, 0, 1, fontSize, mPageNumber,
                    mSize.x, mSize.y, 0);
            int typeWriterColor = IAnnotateUtils.getColorForType(this.getContext(), 108);
            typeWriterAnnotation.setColor(typeWriterColor);

            addView(typeWriterView);
            typeWriterView.setScale(currentScale);
            typeWriterView.setAnnotation(typeWriterAnnotation);
            typeWriterView.setText(typeWriterAnnotation.getText());

            typeWriterView.onPositionChanged(getWidth(), getHeight());
            // isBlocked marks the box as new, which leads saveTypeWriterAnnotation to store it
            // through addAnnotation instead of updating an existing annotation.
            typeWriterView.isBlocked = true;
            typeWriterView.beginEditing(listener, false);
            status = TypewriterStatus.INPUT;

        }
        return status;
    }

    /**
     * A successful undo removes this page from the reader's drawing history.
     */
    @Override
    public boolean undo() {
        boolean result = super.undo();
        if (result) {
            muPdfReaderView.forgetDrawingPage(this);
        }
        return result;
    }

    /**
     * Finds the loaded annotation whose backend record id equals the given id and refreshes it.
     * Markups are refreshed by redrawing the search view, other types by invalidating their view.
     * mAnnotations must already be loaded.
     */
    public void updateAnnotationView(int sessionId) {
        Annotation annotation = null;
        for (Annotation annot : mAnnotations) {
            if (annot.getIa4Annotation().backend.recordId == sessionId) {
                annotation = annot;
                break;
            }
        }

        if (annotation != null) {
            final Annotation.Type type = annotation.type;
            if (type == Annotation.Type.HIGHLIGHT || type == Annotation.Type.UNDERLINE || type == Annotation.Type.STRIKEOUT) {
                mSearchView.invalidate();
            } else {
                annotationRender.invalidateAnnotation(annotation);
            }
        }
    }

    /**
     * Cancels any pending free-text update task. The callback runs only when no typewriter is
     * attached or selectedIndex is -1.
     */
    public void updateFreeTextOnSwitch(int selectedIndex, final CompletionCallback callback) {


        if (mUpdateFreeText != null) {
            mUpdateFreeText.cancel(true);
            mUpdateFreeText = null;
        }

        if (typeWriterView == null || typeWriterView.getParent() == null || selectedIndex == -1) {
            if (callback != null) {
                callback.onComplete(null);
            }
        }

    }

    /**
     * Sets the selected annotation's modified date and fires a colour event on a background
     * thread, then reloads on the UI thread.
     */
    @Override
    public void updateMarkupColor(final int color, final int alpha) {
        DebugLog.error();
        DebugLog.error();
        new AsyncTask<Void, Void, Integer>() {
            protected Integer doInBackground(Void... params) {
                // The index is read when the background work runs, so the selection must not
                // change before then.
                Annotation annotation = originalList[mSelectedAnnotationIndex];
                annotation.setModifiedDate(new Date());
                annotation.fireEvent("color", AnnotationCreator.toColor(color, alpha));

                return 1;

            }

            protected void onPostExecute(final Integer result) {
                loadAnnotations();
            }
        }.execute();

    }
}
