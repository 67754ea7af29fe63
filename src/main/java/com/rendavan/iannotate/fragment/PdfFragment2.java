/*
 * Shows one PDF document through a MuPDF core and reader view and drives its annotation toolbar,
 * magnifier, password prompt and document action results. onCreate reads a DocumentMeta from the
 * arguments or the saved state, and applyDocumentMeta resolves it to a Document and its annotation
 * container. onViewCreated then finds the layout views and calls loadDocument, which gets the core
 * from DocumentSession and either authenticates or asks for a password before setupReader builds
 * the reader, the toolbar and the annotation load task. Helper listener classes call the static
 * select*, undo, redo and toggle methods with this fragment, and those methods share
 * selectedToolId, pendingMarkupMode and the magnifier fields. registerCallbacks and
 * consumeBackPress tear that tool state down again.
 */
package com.rendavan.iannotate.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Annotation2;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.DocumentActionModalActivity;
import com.rendavan.iannotate.DocumentBrowserActivity;
import com.rendavan.iannotate.PdfActivityV2;
import com.rendavan.iannotate.ReaderCallbacks;
import com.rendavan.iannotate.SearchTaskBase;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.ActionCallback;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.model.DocumentSession;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.AnnotationMeta;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.MuPDFPageAdapter;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFReaderView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.OnAnnotationEditListener;
import com.rendavan.iannotate.mupdf.PDFPageViewListener;
import com.rendavan.iannotate.mupdf.QuickScroller;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.AnnotationsLandmarkView;
import com.rendavan.iannotate.view.ColorPaletteWindow;
import com.rendavan.iannotate.view.ColorPickerPanel;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.MagnifierView;
import com.rendavan.iannotate.view.MarkupHistory;
import com.rendavan.iannotate.view.SubToolMenuView;
import com.rendavan.iannotate.view.ToolBar;
import com.rendavan.iannotate.view.ToolDivider;
import com.rendavan.iannotate.view.ToolItem;
import com.rendavan.iannotate.view.ToolPanelLayout;
import com.rendavan.iannotate.view.ToolView;
import com.rendavan.iannotate.view.WristModeController;
import com.rendavan.iannotate.view.ZoomInkView;

import java.util.ArrayList;
import java.util.List;

public class PdfFragment2 extends BaseFragment implements MuPDFReaderView.MenuListener, OnAnnotationEditListener, PDFPageViewListener {
    static final String TAG = PdfFragment2.class.getSimpleName();

    /**
     * Recreated for the current core on every setupReader call; onPause cancels its search.
     */
    public SearchTaskBase annotationPresenter;
    /**
     * Registered on the event bus in onCreate and unregistered in onDestroy.
     */
    AnnotationEventHandler eventSubscriber = new AnnotationEventHandler(this);
    GestureDetector gestureDetector;
    Runnable deferredRunnable = new HqUpdater(this);
    /**
     * One listener shared by the style editor found in onViewCreated and by every color palette
     * that showColorPalette opens.
     */
    com.rendavan.iannotate.view.StylePropertyListener stylePropertyListener = new StylePropertyListener(this);
    /**
     * Computed once in onCreate; it chooses reader padding, the slide animations and the header
     * hand-off in onContextMenuClick. The toolbar choice in setupReader and the wrist checks ask
     * IAnnotateUtils.isTablet again instead.
     */
    boolean isTablet;
    PageTouchListener touchListener = new PageTouchListener(this);
    PageFlingListener gestureListener = new PageFlingListener(this);
    /**
     * Click listener given to the wrist button that setupReader adds on tablets.
     */
    View.OnClickListener toolClickListener = new SubmenuToggleClick(this);
    /**
     * Set only through markMagnifierActive; removeMagnifier clears it, and so does showMagnifier
     * when no page lies under the touch point.
     */
    boolean magnifierActive;
    boolean locked;

    public ReaderCallbacks menuController;
    public MuPDFReaderView readerView;

    public QuickScroller quickScroller;

    View rootView;
    /**
     * The document's container, assigned in applyDocumentMeta only when the document lookup
     * succeeds; onViewCreated loads nothing while it is null.
     */
    public DocumentAnnotations session;
    Document document;

    public DocumentMeta documentMeta;
    /**
     * Taken from the DocumentSession of the current document in loadDocument; the magnifier, the
     * page size lookups and the search presenter all use this instance.
     */
    public MuPDFCore core;

    /**
     * Toolbar id of the active tool, or -1 when none is selected. The select* methods set it, and
     * they deselect the previously selected tool unless it is the same one.
     */
    int selectedToolId = -1;
    /**
     * Inserted into the downloaded-to toast when the "download_session_to_local" task completes.
     */
    String downloadedPath;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, together with noteY.
     */
    float noteX;
    float noteY;
    /**
     * Remembered after a successful authenticate so a later loadDocument can unlock the core
     * without showing the dialog again.
     */
    String password = null;
    /**
     * Set by the highlight, strike-out and underline tools; applyMarkup reads it to pick the
     * annotation type. null means no markup tool is pending.
     */
    MuPDFView.Mode pendingMarkupMode = null;
    /**
     * Read from the arguments on a fresh start; focusPendingAnnotation consumes it and always sets
     * it back to -1.
     */
    public int selectedAnnotationId = -1;

    View placeholderView;
    ViewGroup pageContainer;
    RelativeLayout backgroundLayout, styleLayout;
    LinearLayout mainMenuLayout;
    ToolBar toolbarWidget;
    AnnotationsLandmarkView landmarkView;
    /**
     * The single annotation load task; setupReader cancels a pending or running one before it
     * starts the next.
     */
    AsyncTask renderTask = null;

    /**
     * Created only on tablets in onViewCreated. registerDialogCallbacks returns early on phones,
     * so it never touches this field there.
     */
    WristModeController wristController;

    /**
     * The draggable overlay added to backgroundLayout; null while no magnifier is shown, and
     * showMagnifier does nothing while it is non-null.
     */
    MagnifierView magnifierHandle;
    /**
     * The zoomed drawing surface added to the root layout; created and removed together with
     * magnifierHandle.
     */
    ZoomInkView magnifierView;

    ColorPaletteWindow colorPalette;

    /**
     * The host activity itself, cast in onAttach.
     */
    AuthCancelListener authCancelListener;

    EditText passwordField;

    TextView pageNumberText;

    /**
     * Does nothing without a document. With one, it drops any previous reader view, gets the core,
     * and then takes one of three paths: a locked core with a remembered password is unlocked and
     * set up, a locked core without one opens the password dialog (authenticate sets the reader up
     * later), and an unlocked core records its page count before setupReader.
     */
    private void loadDocument() {
        if (document != null) {
            // The old reader is released and removed first because setupReader always inserts a
            // new one at index 0 of the same container.
            if (readerView != null) {
                readerView.releaseBitmaps();
                readerView.removeActionView();
                pageContainer.removeView(readerView);
            }
            // If DocumentSession throws, the failure is only logged and no reader is built, while
            // the old reader view has already been removed.
            try {
                DocumentSession session = DocumentSession.getInstance(document);
                core = session.core;
            } catch (Exception e) {
                DebugLog.exception();
                return;
            }

            if (core != null && core.needsPassword()) {
                if (password != null) {
                    core.authenticatePassword(password);
                    setupReader();
                } else {
                    showPasswordDialog(null);
                }
            } else if (core != null) {
                document.setPageCount(core.countPages());
                setupReader();
            }
        }
    }

    /**
     * Builds a fresh reader view, adapter, search presenter and toolbar for the current core on
     * every call; does nothing while core is null.
     */
    final void setupReader() {
        if (core != null) {
            // hide quick scroller till we know the page orientation
            quickScroller.setVisibility(View.GONE);
            // The reader reports page events to this fragment and scroll events to a
            // PdfScrollListener, and the adapter renders pages from the same core.
            readerView = new InkMagnifierReaderView(this, getActivity());
            readerView.setPageViewListener(this);
            readerView.setReaderViewListener(new PdfScrollListener(this));
            MuPDFPageAdapter adapter = new MuPDFPageAdapter(getActivity(), null, core, readerView);
            readerView.setAdapter(adapter);
            readerView.setOnAnnotationEditListener(this);
            readerView.setShowingFilePath(document.getFilePath());
            annotationPresenter = new SearchResultHandler2(this, getBaseActivity(), core);

            // Index 0 keeps the markers, the scrubber and the page number above the pages.
            pageContainer.addView(readerView, 0);

            // Tablets pad only the top by the tab height; phones pad the top by the document name
            // label and the bottom by the tab height, so pages stay clear of the header and the
            // bottom toolbar.
            if (isTablet) {
                // change reader view menu controls
                readerView.setMenuListener(this);

                readerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.tab_height), 0, 0);
            } else {
                int paddingTop = getResources().getDimensionPixelSize(R.dimen.doc_name_label_height);
                int paddingBottom = getResources().getDimensionPixelSize(R.dimen.tab_height);

                readerView.setPadding(0, paddingTop, 0, paddingBottom);
            }
            readerView.setContext(getActivity());
            // The scroller is bound to the new reader using its current zoom scale.
            quickScroller.setAdapterView(readerView, readerView.getZoomScale());

            // Phones get a SubToolMenuView and tablets get a ToolPanelLayout pushed down by the
            // tab height; both are built from the same tool list, divider and listeners, and
            // earlier toolbar views are removed first.
            if (!IAnnotateUtils.isTablet(getActivity())) {
                mainMenuLayout.setVisibility(View.VISIBLE);
                mainMenuLayout.removeAllViews();
                toolbarWidget = new SubToolMenuView(getActivity(), getToolIds(), createDivider(), new ToolMenuClickListener(this), new ToolMenuProvider(this));
                mainMenuLayout.addView(toolbarWidget);
            } else {
                mainMenuLayout.setVisibility(View.VISIBLE);
                mainMenuLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.tab_height), 0, 0);
                mainMenuLayout.removeAllViews();
                toolbarWidget = new ToolPanelLayout(getActivity(), getToolIds(), createDivider(), new ToolMenuClickListener(this), new ToolMenuProvider(this));
                mainMenuLayout.addView(toolbarWidget);

                // add wrist lock button
                ToolItem item = createToolItem(2001, 1);
                ToolView view = new ToolView(getContext(), item);

                RelativeLayout wristlayout = new RelativeLayout(getContext());
                wristlayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                RelativeLayout.LayoutParams newlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                newlayoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.wrist_margin));
                newlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                newlayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                view.setVisibility(View.GONE);
                view.setLayoutParams(newlayoutParams);

                wristlayout.addView(view);
                view.setOnClickListener(toolClickListener);
                mainMenuLayout.addView(wristlayout);
                wristController.panelView = view;
                registerDialogCallbacks(false);
                // Drops any magnifier left from a previous reader before annotations load.
                removeMagnifier();
            }

            landmarkView.reset();

            // The first page's size is handed to the load task, which reports to an
            // AnnotationsLoadedListener2.
            final PointF size = core.getPageSize(0);
            final AnnotationsLoadedListener2 listener = new AnnotationsLoadedListener2(this);

            // Only one load task is kept: one still pending or running is cancelled with
            // interruption allowed before the new one is executed.
            if (renderTask != null && (renderTask.getStatus() == AsyncTask.Status.RUNNING ||
                    renderTask.getStatus() == AsyncTask.Status.PENDING)) {
                renderTask.cancel(true);
            }

            renderTask = new AnnotationsLoadTask(this, size, listener);
            renderTask.execute(new Void[0]);

            // Page indices are zero-based, so the label starts at "1".
            updatePageNumber(0);
        }
    }

    /**
     * Returns six toolbar items, all of type 1, in the order they appear in the toolbar: ids 101,
     * 103, 105, 108, 109 and 110.
     */
    private static ArrayList getToolIds() {
        ArrayList ret = new ArrayList();
        ret.add(createToolItem(101, 1));
        ret.add(createToolItem(103, 1));
        ret.add(createToolItem(105, 1));
        ret.add(createToolItem(108, 1));
        ret.add(createToolItem(109, 1));
        ret.add(createToolItem(110, 1));
        return ret;
    }

    private static ToolDivider createDivider() {
        return new ToolDivider(101, R.drawable.menu_divider_dark);
    }

    /**
     * Updates the enabled state of the undo and redo tools.
     */
    final void updateUndoRedo() {
        boolean canUndo = readerView.getCurrentUndoDrawingPageIndex() != -1;
        boolean canRedo = readerView.getCurrentRedoDrawingPageIndex() != -1;

        if (toolbarWidget != null) {
            toolbarWidget.setToolEnabled(1001, canUndo);
            toolbarWidget.setToolEnabled(1002, canRedo);
        }
    }

    static ToolItem createMenuToolItem(int toolId, int toolType) {
        return createToolItem(toolId, toolType);
    }

    /**
     * Takes the dark, light and disabled icons from positions 0, 1 and 2 of getToolIconIds. An
     * unknown id gives an empty list, so get(0) throws IndexOutOfBoundsException.
     */
    private static ToolItem buildToolItem(int toolId, int toolType, int left, int top, int color) {
        ToolItem ret = null;
        ArrayList list = getToolIconIds(toolId);
        ret = new ToolItem(toolId, (Integer) list.get(0), (Integer) list.get(1), (Integer) list.get(2), toolType);
        ret.left = left;
        ret.top = top;
        ret.color = color;
        return ret;
    }

    /**
     * Static access to updatePageNumber for the helper listener classes.
     */
    static void showPageNumber(PdfFragment2 fragment, int pageIndex) {
        fragment.updatePageNumber(pageIndex);
    }

    /**
     * Request code 5 is the one handled in onActivityResult(int, int, Intent), which deselects tool 101 again
     * when the modal returns.
     */
    static void selectPreferencesTool(PdfFragment2 fragment, ToolView toolView) {
        // Unlike the drawing tools, a repeat tap on 101 does not open a palette; the modal opens
        // each time.
        if (fragment.selectedToolId != -1) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 101;
        // registerCallbacks(true) resets every toolbar tool, so the settings view is selected only
        // after it, or it would lose its highlight at once.
        fragment.registerCallbacks(true);
        toolView.setSelected(true);
        toolView.setSelectedColor(-16777216);
        fragment.getApp().trackEvent("Document Action Modal", "click document more action icon", "Document Action Modal Open");
        // The modal receives the container's local id and the document record id, and the extra
        // "FromDocument" is true.
        Intent intent = new Intent(fragment.getActivity(), DocumentActionModalActivity.class);
        intent.putExtra("SessionId", fragment.session.document.localId);
        intent.putExtra("extra_document_id", fragment.document.info.record.recordId);
        intent.putExtra("FromDocument", true);
        fragment.startActivityForResult(intent, 5);
    }

    /**
     * On success the password is kept, the reader is rebuilt and r runs. On failure a toast
     * appears and the dialog opens again with the same r, so the prompt repeats until the password
     * matches or the user cancels.
     */
    static void authenticate(PdfFragment2 fragment, String password, Runnable r) {
        if (fragment.core.authenticatePassword(password)) {
            fragment.password = password;
            fragment.setupReader();
            if (r != null) {
                r.run();
            }
        } else {
            IAnnotateUtils.showToastResource(R.string.incorrect_password_toast, fragment.getActivity());
            fragment.showPasswordDialog(r);
        }
    }

    /**
     * Shows the color palette for the given tool.
     */
    private void showColorPalette(ToolView toolView) {
        // A new palette window is created on each call and replaces the one held in colorPalette;
        // it reports style changes to stylePropertyListener.
        ColorPickerPanel panel = new ColorPickerPanel(getActivity());
        colorPalette = new ColorPaletteWindow(getActivity(), panel, toolView.getId(), 0);
        colorPalette.setStyleChangeListener(stylePropertyListener);
        colorPalette.show(toolView);
    }

    /**
     * Turns wrist mode on when it is off, otherwise hides it.
     *
     * @return true when wrist mode was turned on
     */
    static boolean toggleWristMode(PdfFragment2 fragment) {
        // When touchEnabled is false the wrist panel is shown and true is returned; otherwise it
        // is hidden and false is returned. In both cases the new state is passed to
        // setWristModeOn.
        boolean enabled = true;
        if (!fragment.wristController.touchEnabled) {
            fragment.wristController.show();
        } else {
            fragment.wristController.hide();
            enabled = false;
        }
        fragment.wristController.setWristModeOn(enabled);
        return enabled;
    }

    /**
     * Builds tool 2000 (check icon) as type 3 at the given position.
     */
    static ToolItem createDoneItem(int left, int top) {
        return buildToolItem(2000, 3, left, top, -16777216);
    }

    /**
     * Converts the zero-based index to the label, for example index 4 shows "5"; nothing changes
     * before a reader exists.
     */
    private void updatePageNumber(int pageIndex) {
        if (readerView != null) {
            pageNumberText.setText(Integer.toString(pageIndex + 1));
        }
    }

    /**
     * Colors only the active tool, and only once a toolbar exists.
     */
    static void setToolColor(PdfFragment2 fragment, int color) {
        if (fragment.toolbarWidget != null && fragment.selectedToolId != -1) {
            fragment.toolbarWidget.setToolColor(fragment.selectedToolId, color);
        }
    }

    /**
     * The first tap selects ink (tool 103), switches the reader to Drawing with links enabled and
     * shows the wrist button on tablets; a tap on the already selected tool opens its color
     * palette instead. The eraser (1000) is disabled every time.
     */
    static void selectInkTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 103) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 103;
        fragment.registerDialogCallbacks(true);
        fragment.readerView.setLinksEnabled(true);
        fragment.readerView.setMode(MuPDFView.Mode.Drawing);
        fragment.updateUndoRedo();
        fragment.toolbarWidget.setToolEnabled(1000, false);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 103));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * A null meta is ignored and the previous state stays. Otherwise the meta is stored under
     * "document_meta" even if no document is found; in that case document becomes null while
     * session keeps its earlier value.
     */
    private void applyDocumentMeta(DocumentMeta dm) {
        if (dm != null) {
            documentMeta = dm;
            document = this.getApp().findDocument(dm.getSessionId(), dm.getDocumentId());
            if (document != null) this.session = document.container;
            IAnnotateUtils.storeObject(getContext(), "document_meta", dm);
        }
    }

    /**
     * Items built here have position 0,0 and color 0.
     */
    private static ToolItem createToolItem(int toolId, int toolType) {
        ArrayList list = getToolIconIds(toolId);
        return buildToolItem(toolId, toolType, 0, 0, 0);
    }

    /**
     * Returns the dark, light and disabled icons of a tool (-1 where there is none),
     * or an empty list for an unknown tool id.
     */
    private static ArrayList getToolIconIds(int toolId) {
        ArrayList ret = new ArrayList();
        int darkIcon = -1;
        int lightIcon = -1;
        int disabledIcon = -1;
        switch (toolId) {
            case 101:
                darkIcon = R.drawable.ic_settings_dark;
                lightIcon = R.drawable.ic_settings_light;
                break;
            case 103:
                darkIcon = R.drawable.ic_ink_dark;
                lightIcon = R.drawable.ic_ink_light;
                break;
            case 104:
                darkIcon = R.drawable.ic_zoom_ink_dark;
                lightIcon = R.drawable.ic_zoom_ink_light;
                break;
            case 105:
                darkIcon = R.drawable.ic_highlight_dark;
                lightIcon = R.drawable.ic_highlight_light;
                break;
            case 106:
                darkIcon = R.drawable.ic_strikeout_dark;
                lightIcon = R.drawable.ic_strikeout_light;
                break;

            case 107:
                darkIcon = R.drawable.ic_underline_dark;
                lightIcon = R.drawable.ic_underline_light;
                break;
            case 1000:
                darkIcon = R.drawable.ic_eraser_dark;
                lightIcon = R.drawable.ic_eraser_light;
                disabledIcon = R.drawable.ic_eraser_disabled;
                break;

            case 108:
                darkIcon = R.drawable.ic_typewriter_dark;
                lightIcon = R.drawable.ic_typewriter_light;

                break;

            case 109:
                darkIcon = R.drawable.ic_pin_dark;
                lightIcon = R.drawable.ic_pin_light;

                break;
            case 110:
                darkIcon = R.drawable.ic_tool_arrow_dark;
                lightIcon = R.drawable.ic_tool_arrow_light;
                break;

            case 111:
                darkIcon = R.drawable.ic_rectangle_dark;
                lightIcon = R.drawable.ic_rectangle_light;
                break;
            case 112:
                darkIcon = R.drawable.ic_ellipse_dark;
                lightIcon = R.drawable.ic_ellipse_light;
                break;
            case 1001:
                darkIcon = R.drawable.ic_undo_dark;
                disabledIcon = R.drawable.ic_undo_disabled;
                break;
            case 1002:
                darkIcon = R.drawable.ic_redo_dark;
                disabledIcon = R.drawable.ic_redo_disabled;
                break;
            case 102:
                darkIcon = R.drawable.menu_divider_light;
                break;
            case 2000:
                darkIcon = R.drawable.check_light;
                break;
            case 2001:
                darkIcon = R.drawable.wrist_dark;
                lightIcon = R.drawable.wrist_light;
                break;
            // Unknown ids return before anything is added, so callers get an empty list.
            default:
                return ret;
        }
        ret.add(darkIcon);
        ret.add(lightIcon);
        ret.add(disabledIcon);
        return ret;
    }

    /**
     * Same select-then-palette pattern as ink, but it uses ZoomInk mode and neither shows the
     * wrist button nor enables links.
     */
    static void selectZoomInkTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 104) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 104;
        fragment.readerView.setMode(MuPDFView.Mode.ZoomInk);
        fragment.updateUndoRedo();
        fragment.toolbarWidget.setToolEnabled(1000, false);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 104));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * Asks the user for the password to unlock the document.
     */
    private void showPasswordDialog(final Runnable r) {
        passwordField = new EditText(getActivity());
        // The password input variation and the transformation method together mask the typed
        // characters.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MaterialDialog).create();
        passwordField.setOnEditorActionListener(new RenameEditorActionListener(this, r, dialog));
        dialog.setTitle(R.string.enter_password);
        dialog.setView(passwordField);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.okay), new RenameClickListener(this, r));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DismissClickListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new CancelListener(this));
        dialog.show();
    }

    /**
     * No-op until setupReader has created a toolbar.
     */
    private void resetToolbarItem(int toolId) {
        if (toolbarWidget != null) {
            toolbarWidget.deselectTool(toolId);
        }
    }

    /**
     * Also records MarkupHighlight in pendingMarkupMode, so applyMarkup later turns the text
     * selection into a HIGHLIGHT annotation.
     */
    static void selectHighlightTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 105) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 105;
        fragment.pendingMarkupMode = MuPDFView.Mode.MarkupHighlight;
        fragment.readerView.setMode(MuPDFView.Mode.MarkupHighlight);
        fragment.updateUndoRedo();
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 105));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * Always returns true, so a listener can return the result directly.
     */
    static boolean markMagnifierActive(PdfFragment2 fragment) {
        fragment.magnifierActive = true;
        return true;
    }

    /**
     * Same as the highlight tool, but with MarkupStrikeOut mode and a STRIKEOUT annotation.
     */
    static void selectStrikeOutTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 106) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 106;
        fragment.pendingMarkupMode = MuPDFView.Mode.MarkupStrikeOut;
        fragment.readerView.setMode(MuPDFView.Mode.MarkupStrikeOut);
        fragment.updateUndoRedo();
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 106));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * Shows or hides the wrist button on tablets.
     */
    private void registerDialogCallbacks(boolean show) {
        if (!IAnnotateUtils.isTablet(getActivity())) {
            return;
        }

        DebugLog.verbose();
        View view = wristController.panelView;
        if (show) {
            // The visibility check keeps repeated show calls from restoring wrist mode again while
            // the button is already visible.
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
                view.bringToFront();
                wristController.restoreWristMode();
            }
        } else {
            if (view != null) {
                view.setVisibility(View.GONE);
                wristController.hide();
            }
        }
    }

    /**
     * Same as the highlight tool, but with MarkupUnderline mode and an UNDERLINE annotation.
     */
    static void selectUnderlineTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 107) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 107;
        fragment.pendingMarkupMode = MuPDFView.Mode.MarkupUnderline;
        fragment.readerView.setMode(MuPDFView.Mode.MarkupUnderline);
        fragment.updateUndoRedo();
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 107));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * Switches to FreeText mode. Unlike most tools, a second tap opens no palette and undo/redo
     * are not refreshed.
     */
    static void selectTypewriterTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 108) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 108;
        fragment.readerView.setMode(MuPDFView.Mode.FreeText);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 108));
        }
    }

    /**
     * Switches the reader to Text mode; a second tap on the selected pin opens its palette.
     */
    static void selectPinTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 109) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 109;
        fragment.readerView.setMode(MuPDFView.Mode.Text);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 109));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * The arrow, rectangle and ellipse tools share one pattern: refresh undo/redo, set the shape
     * mode (LineShape, SquareShape or CircleShape), then select the tool or open its palette.
     */
    static void selectArrowTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 110) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 110;
        fragment.updateUndoRedo();
        fragment.readerView.setMode(MuPDFView.Mode.LineShape);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 110));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    static void hideWristButton(PdfFragment2 fragment) {
        fragment.registerDialogCallbacks(false);
    }

    static void selectRectangleTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 111) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 111;
        fragment.updateUndoRedo();
        fragment.readerView.setMode(MuPDFView.Mode.SquareShape);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 111));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    static void selectEllipseTool(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId != -1 && fragment.selectedToolId != 112) {
            fragment.resetToolbarItem(fragment.selectedToolId);
        }
        fragment.selectedToolId = 112;
        fragment.updateUndoRedo();
        fragment.readerView.setMode(MuPDFView.Mode.CircleShape);
        if (!toolView.isSelected()) {
            toolView.setSelected(true);
            toolView.setSelectedColor(IAnnotateUtils.getColorForType(fragment.getContext(), 112));
        } else {
            fragment.showColorPalette(toolView);
        }
    }

    /**
     * Applies the pending markup mode to the current text selection.
     */
    static void applyMarkup(PdfFragment2 fragment) {
        // Does nothing without a displayed page or a pending mode. Otherwise each base mode and
        // its Edit variant map to the same annotation type, any other mode adds no markup, and in
        // every case the selection and handles are cleared and action mode ends.
        MuPDFView displayedView = (MuPDFView) fragment.readerView.getDisplayedView();
        if (displayedView != null && fragment.pendingMarkupMode != null) {
            switch (fragment.pendingMarkupMode) {
                case MarkupHighlight:
                case MarkupHighlightEdit:
                    displayedView.markupSelection(Annotation.Type.HIGHLIGHT);
                    break;
                case MarkupStrikeOut:
                case MarkupStrikeOutEdit:
                    displayedView.markupSelection(Annotation.Type.STRIKEOUT);
                    break;
                case MarkupUnderline:
                case MarkupUnderlineEdit:
                    displayedView.markupSelection(Annotation.Type.UNDERLINE);
                    break;
                default:
                    break;
            }
            displayedView.deselectText();
            displayedView.hideHandles();
            fragment.readerView.onFinishActionMode(false);
            fragment.readerView.setIgnoreFling(false);
        }
    }

    /**
     * Turning the eraser off always returns to tool 103 and Drawing mode, whatever tool came
     * before. Turning it on deselects no other tool, so the previous tool keeps its highlight.
     */
    static void toggleEraser(PdfFragment2 fragment, ToolView toolView) {
        if (fragment.selectedToolId == 1000) {
            fragment.resetToolbarItem(1000);
            fragment.selectedToolId = 103;
            fragment.readerView.setMode(MuPDFView.Mode.Drawing);
        } else {
            fragment.selectedToolId = 1000;
            fragment.readerView.setMode(MuPDFView.Mode.Erase);
            if (!toolView.isSelected()) {
                toolView.setSelected(true);
                toolView.setSelectedColor(-16777216);
            }
        }
        fragment.updateUndoRedo();
    }

    /**
     * The three markup modes undo through the reader's markup history and then refresh
     * MarkupHistory. Every other mode undoes on the page reported by getCurrentUndoDrawingPage and
     * does nothing when there is none.
     */
    static void undo(PdfFragment2 fragment) {
        MuPDFView.Mode mode = fragment.readerView.getMode();
        if (mode != MuPDFView.Mode.MarkupHighlight && mode != MuPDFView.Mode.MarkupStrikeOut
                && mode != MuPDFView.Mode.MarkupUnderline) {
            MuPDFView undoPage = fragment.readerView.getCurrentUndoDrawingPage();
            if (undoPage != null) {
                undoPage.undo();
                fragment.updateUndoRedo();
            }
        } else {
            fragment.readerView.undoMarkUp();
            fragment.updateUndoRedo();
            MarkupHistory.update();
        }
    }

    /**
     * Mirrors undo, except that MarkupHistory is refreshed before the markup redo rather than
     * after it.
     */
    static void redo(PdfFragment2 fragment) {
        MuPDFView.Mode mode = fragment.readerView.getMode();
        if (mode != MuPDFView.Mode.MarkupHighlight && mode != MuPDFView.Mode.MarkupStrikeOut
                && mode != MuPDFView.Mode.MarkupUnderline) {
            MuPDFView redoPage = fragment.readerView.getCurrentRedoDrawingPage();
            if (redoPage != null) {
                redoPage.redo();
                fragment.updateUndoRedo();
            }
        } else {
            MarkupHistory.update();
            fragment.readerView.redoMarkUp();
            fragment.updateUndoRedo();
        }
    }

    /**
     * Returns the cleared value, so a caller can use the call as an expression.
     */
    static int clearSelectedTool(PdfFragment2 fragment) {
        fragment.selectedToolId = -1;
        return -1;
    }

    static MuPDFView.Mode clearPendingMarkupMode(PdfFragment2 fragment) {
        fragment.pendingMarkupMode = null;
        return null;
    }

    /**
     * Clears the selected tool when there is one.
     *
     * @return true if the back press was consumed
     */
    public final boolean consumeBackPress() {
        boolean ret = false;
        if (toolbarWidget != null && toolbarWidget.hasSelectedTool()) {
            this.selectedToolId = -1;
            this.pendingMarkupMode = null;
            this.registerCallbacks(true);
            ret = true;
        }
        return ret;
    }

    /**
     * Looks up the Annotation2 whose record id equals selectedAnnotationId, then finds the reader
     * Annotation that wraps that same object (checked by identity, not equals) among the
     * annotations of its page. Needs document and core to be set.
     */
    public final void focusPendingAnnotation() {
        Annotation2 ann = null;
        for (Object o : document.getPagesCopy()) {
            Annotation2 a = (Annotation2) o;
            if (a.backend.recordId == this.selectedAnnotationId) {
                ann = a;
                break;
            }
        }

        if (ann != null) {
            // The target page's size is used to fetch its annotations (no page may be displayed yet).
            PointF ps = core.getPageSize(ann.getPage());

            List anns = this.readerView.getAnnotationForPage(ann.getPage(), (int) ps.x, (int) ps.y);
            Annotation selected = null;
            for (Object o : anns) {
                Annotation a = (Annotation) o;
                if (a.getIa4Annotation() == ann) {
                    selected = a;
                    break;
                }
            }
            if (selected != null) {
                this.focusAnnotation(selected);
            }
        }

        this.selectedAnnotationId = -1;
    }

    /**
     * True only when a reader exists, the document has a path, the reader shows that same path,
     * and the reader has been laid out.
     */
    public final boolean isDocumentShowing() {
        return readerView != null && document.getFilePath() != null &&
                readerView.getShowingFilePath().equals(document.getFilePath()) && readerView.isLaidOut();
    }

    /**
     * Any pending typewriter annotation is saved before the keyboard hide is posted and the tool
     * UI is reset.
     */
    public final void enterFullScreen() {
        if (readerView != null) {
            readerView.removeActionView();
            readerView.deselectText();
        }

        getApp().trackEvent("Tabs", "enter", "Full Screen Enter");

        readerView.saveTypewriterAnnotationIfAvailable();

        new Handler().post(new KeyboardHider(this));
        registerCallbacks(true);

        if (menuController != null) {
            menuController.hideHeader();
        }
    }

    /**
     * Removes both magnifier views, sets both fields to null so showMagnifier can build a new
     * pair, and resets the reader's page scroll.
     */
    public final void removeMagnifier() {
        backgroundLayout.removeView(magnifierHandle);
        ((RelativeLayout) rootView).removeView(magnifierView);
        magnifierView = null;
        magnifierHandle = null;
        readerView.resetScrollPage();
        magnifierActive = false;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process for that
     * action get it.
     */
    final void sendUpdateAnnotationBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.rendavan.android.iannotate.action.UPDATE_ANNOTATION");
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Updates the annotations landmark view with all annotations of the reader.
     */
    final void updateAnnotationsLandmark() {
        ArrayList anns = readerView.getAllIA4Annotations();
        new StringBuilder().append("@@## update annotations landmark called : ").append(anns.size());
        DebugLog.debug();
        landmarkView.loadAnnotations(anns);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root must be a RelativeLayout, because showMagnifier and removeMagnifier cast it to
        // one.
        rootView = inflater.inflate(R.layout.fragment_pdf, container, false);
        return rootView;
    }

    /**
     * Builds the magnifier only when none exists. With one page it uses the displayed view;
     * otherwise it asks for the page under (x, y). If no page is found, only magnifierActive is
     * cleared. The size argument may be changed in place.
     */
    public final void showMagnifier(float x, float y, int magnifierWidth, int magnifierHeight, Point size, boolean above) {
        if (this.magnifierHandle == null) {
            AppPreferences.getInstance(getActivity());
            int index;
            MuPDFPageView pageView;
            if (readerView.getPageCount() == 1) {
                pageView = (MuPDFPageView) readerView.getDisplayedView();
                index = readerView.getDisplayedViewIndex();
            } else {
                Pair pageViewPair = readerView.getPageViewWithIndex(x, y);
                pageView = (MuPDFPageView) pageViewPair.first;
                index = (Integer) pageViewPair.second;
            }

            if (pageView == null) {
                // we are now out of page
                this.magnifierActive = false;
            } else {
                float zoomScale = this.readerView.getZoomScale();
                // The scale is the smaller of the two ratios: size 1200x600 with a 400x200
                // magnifier gives min(3, 3) = 3.
                float widthScale = (float) size.x / (float) magnifierWidth;
                float heightScale = (float) size.y / (float) magnifierHeight;
                float capacityScale = Math.min(widthScale, heightScale);

                // In landscape above zoom 2 the scale becomes scale*2/zoom, with 1 as the floor.
                // For example, 3 at zoom 4 gives 1.5, so size becomes 600x300; at zoom 8 it gives
                // 0.75, which is raised to 1, so size becomes 400x200.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && zoomScale > 2) {
                    capacityScale = capacityScale * 2;
                    capacityScale = capacityScale / zoomScale;

                    if (capacityScale < 1) {
                        capacityScale = 1;
                    }

                    size.x = (int) (magnifierWidth * capacityScale);
                    size.y = (int) (magnifierHeight * capacityScale);
                }
                final Bitmap bmp = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);

                this.magnifierView = new ZoomInkView(getActivity(), bmp);
                this.magnifierView.setPageNumber(index);
                this.magnifierView.setCore(core);
                // The zoom view works on the page view's size times the same scale, so its bitmap
                // and page coordinates agree.
                this.magnifierView.setActualPageSize(new Point((int) (((float) pageView.getWidth()) * capacityScale), (int) (((float) pageView.getHeight()) * capacityScale)));
                this.magnifierView.setZoomScale(zoomScale);

                int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                this.magnifierView.setSignatureDrawlistener(new DocTouchForwarder(this, toolbarHeight));
                // add a magnifier view
                RelativeLayout p = (RelativeLayout) this.rootView;
                int vw = magnifierWidth;
                int vh = magnifierHeight;

                magnifierView.setMagnifierRectSize(new PointF(vw, vh));
                p.addView(magnifierView);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) magnifierView.getLayoutParams();
                layoutParams.height = size.y;
                layoutParams.width = size.x;
                // The zoom surface sits at the bottom centre of the root with the bitmap's
                // dimensions.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // add scroll magnifier
                this.magnifierHandle = new ScrollOverlayView(this, getActivity(), toolbarHeight, pageView.getX(), pageView.getWidth());
                this.magnifierHandle.setMagnifierRectSize(new PointF(vw, vh));

                int left = pageView.getLeft();
                int top = pageView.getTop();

                int scrollX = Math.abs(left);
                int scrollY = Math.abs(top);

                int paddingLeft = this.readerView.getPaddingLeft();
                int paddingTop = this.readerView.getPaddingTop();

                // The offset gives the page view's top-left in reader coordinates including
                // padding. For example, left -150 with padding 0 gives 150, and left 30 with
                // padding 10 gives -20; the handle and the zoom view both receive it.
                PointF offset = new PointF();
                if (left < 0) {
                    offset.x = scrollX + paddingLeft;
                } else {
                    offset.x = paddingLeft - scrollX;
                }

                if (top < 0) {
                    offset.y = scrollY + paddingTop;
                } else {
                    offset.y = paddingTop - scrollY;
                }

                this.magnifierHandle.setOffset(offset);
                magnifierView.setPageViewStartPoint(offset);

                this.magnifierHandle.setScale(capacityScale);
                this.magnifierHandle.setMagnifierViewManipulator(this.magnifierView);
                float left0, right0, top0, bottom0;
                int halfMagnWidth = vw / 2;
                int halfMagnHeight = vh / 2;

                // X positioning
                float newY = y - toolbarHeight;
                if ((x - halfMagnWidth) < toolbarHeight) {
                    left0 = toolbarHeight;
                    right0 = left0 + vw;
                } else if ((x + halfMagnWidth) > (backgroundLayout.getMeasuredWidth() - toolbarHeight)) {
                    right0 = backgroundLayout.getMeasuredWidth() - toolbarHeight;
                    left0 = right0 - vw;
                } else {
                    left0 = x - halfMagnWidth;
                    right0 = x + halfMagnWidth;
                }

                // Y positioning
                if ((newY - halfMagnHeight) < 0) {
                    top0 = 0;
                    bottom0 = top0 + (halfMagnHeight * 2);
                } else if ((newY + halfMagnHeight) > (backgroundLayout.getMeasuredHeight() - toolbarHeight)) {
                    bottom0 = backgroundLayout.getMeasuredHeight() - toolbarHeight;
                    top0 = bottom0 - (halfMagnHeight * 2);
                } else {
                    top0 = newY - halfMagnHeight;
                    bottom0 = newY + halfMagnHeight;
                }

                // With a single page, keep the rectangle within the page bounds
                if (readerView.getPageCount() == 1) {
                    // With a magnifier above a single short page, a rectangle reaching past the
                    // page bottom is moved up. For example, pageBottom 800, paddingTop 100 and a
                    // rectangle from 650 to 850 becomes 500 to 700.
                    if (above) {
                        int pageBottom = pageView.getBottom();

                        if ((pageBottom < readerView.getHeight()) && (paddingTop + bottom0 > pageBottom)) {
                            float shiftBy = pageBottom - paddingTop;
                            top0 = shiftBy - Math.abs(bottom0 - top0);
                            bottom0 = shiftBy;
                        }
                    } else {
                        // Below-mode counterpart: when the page starts inside the padded area and
                        // the rectangle begins above it, the rectangle is moved down so its top
                        // sits at pageTop minus paddingTop, keeping its height.
                        int pageTop = pageView.getTop();

                        if (pageTop >= paddingTop && (paddingTop + top0 < pageTop)) {
                            float shiftBy = pageTop - paddingTop;
                            bottom0 = Math.abs(top0 - bottom0) + shiftBy;
                            top0 = shiftBy;
                        }
                    }
                }

                RectF scrollRect = new RectF(left0, top0, right0, bottom0);

                this.magnifierHandle.setRect(scrollRect);
                backgroundLayout.addView(magnifierHandle);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The top margin of toolbarHeight matches the subtraction from y above, so the
                // rectangle's coordinates line up with the touch point.
                params.setMargins(0, toolbarHeight, 0, 0);
                this.magnifierHandle.setLayoutParams(params);
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5:
                resetToolbarItem(101);
                AppState.getInstance().selectionActive = false;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int actionId = data.getIntExtra("ActionId", -1);
                    switch (actionId) {
                        case R.id.export_btn:
                            IAnnotateUtils.startExportActivity(getActivity(), session.document.localId, document.info.record.recordId, false);
                            break;

                        case R.id.openin_btn:
                            IAnnotateUtils.startExportActivity(getActivity(), session.document.localId, document.info.record.recordId, true);
                            break;

                        case R.id.download_btn:

                            // Without write permission it shows a rationale toast when appropriate
                            // and requests permission with code 200. With permission it runs the
                            // download task keyed "download_session_to_local", which
                            // onTaskComplete reports.
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    Toast.makeText(
                                            getActivity(),
                                            getString(R.string.download_to_local_storage_permission_request_msg),
                                            Toast.LENGTH_LONG).show();
                                }

                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);

                            } else {
                                this.getNavigationController().executeRunnable(new SaveToDownloadsRunnable2(this), "download_session_to_local", null, false, null);
                            }

                            break;

                        case R.id.delete_btn:
                            // Opens a confirmation dialog tagged "dlg_document_delete" with the
                            // document name in bold; onNegativeClick carries out the delete for
                            // that tag.
                            String m = String.format(getString(R.string.alert_session_delete), "<b>" + document.getName() + "</b>");
                            AlertDialogFragment.showTypedAlert(getFragmentManager(), "dlg_document_delete", getString(R.string.delete), m, 7);
                            break;

                        default:
                            break;
                    }
                }

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            authCancelListener = (AuthCancelListener) activity;
        } catch (Exception e) {
            DebugLog.exception();
            throw new ClassCastException(activity.toString() + " must implement AuthenticationCancelListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity().isFinishing()) {
            return;
        }
        // Unregistered in onDestroy().
        BusProvider.getBus().register(eventSubscriber);
        isTablet = IAnnotateUtils.isTablet(getActivity());
        gestureDetector = new GestureDetector(getActivity(), gestureListener);

        // On a fresh start the meta and annotation id come from r_2. After recreation they come
        // from the keys written in onSaveInstanceState(Bundle), which do not include the annotation id.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                documentMeta = (DocumentMeta) getArguments().getSerializable("extra_document_meta");
                // getInt returns 0 when the argument is missing, so focusPendingAnnotation then
                // searches for record id 0.
                selectedAnnotationId = getArguments().getInt("extra_annotation_id");
                new StringBuilder().append("@@## selected annotation identifier:").append(selectedAnnotationId);
                DebugLog.debug();
            }
        } else {
            documentMeta = (DocumentMeta) savedInstanceState.getSerializable("state_document");
            noteX = savedInstanceState.getFloat("state_note_x");
            noteY = savedInstanceState.getFloat("state_note_y");
        }

        applyDocumentMeta(documentMeta);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity().isFinishing()) {
            return;
        }

        backgroundLayout = (RelativeLayout) view.findViewById(R.id.bg_layout);
        pageContainer = (ViewGroup) view.findViewById(R.id.page_layout);

        styleLayout = (RelativeLayout) view.findViewById(R.id.style_layout);
        IAStyleEditerView styleEditor = (IAStyleEditerView) view.findViewById(R.id.style_editor);
        styleEditor.setOnStylePropertyChangeListener(stylePropertyListener);

        mainMenuLayout = (LinearLayout) view.findViewById(R.id.main_menu_layout);

        pageNumberText = (TextView) rootView.findViewById(R.id.page_number_text);

        landmarkView = (AnnotationsLandmarkView) view.findViewById(R.id.annotationsLandmarkView);
        quickScroller = (QuickScroller) view.findViewById(R.id.quickScrollerView);

        if (IAnnotateUtils.isTablet(getActivity())) {
            mainMenuLayout.setOnTouchListener(touchListener);

            RelativeLayout wristLayout = (RelativeLayout) view.findViewById(R.id.wrist_layout);
            wristController = new WristModeController(getActivity(), LayoutInflater.from(getActivity()), wristLayout);
        }

        // The reader is built only when applyDocumentMeta resolved both the document and its
        // container.
        if (this.document != null && this.session != null) {
            loadDocument();
        }
    }

    /**
     * A meta equal to the current one is ignored; a new one is resolved, persisted and loaded at
     * once.
     */
    public final void setDocument(DocumentMeta dm) {
        if (this.documentMeta == null || !this.documentMeta.equals(dm)) {
            applyDocumentMeta(dm);
            this.loadDocument();
        }
    }

    /**
     * The reader first scrolls to the annotation's centre; selection follows 750 ms later on a new
     * Handler.
     */
    public final void focusAnnotation(final Annotation annot) {
        this.readerView.setSelectedAnnotationPosition(annot, new PointF(annot.centerX(), annot.centerY()));
        // allow for the auto scroll to run
        new Handler().postDelayed(new DeferredAnnotationSelector(this, annot), 750L);
    }

    /**
     * On tablets r is handed to the listener of the slide-out animation; on phones r runs at once,
     * and a null r is skipped.
     */
    public final void slideOutToolbar(Runnable r) {
        // Load the animations and set slide up listeners
        if (this.isTablet) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            slideDown.setAnimationListener(new HideOnAnimationEndListener(this, r));
            this.mainMenuLayout.startAnimation(slideDown);
        } else if (r != null) {
            r.run();
        }
    }

    @Override
    public final void onTaskComplete(String key, Object data) {
        if ("download_session_to_local".equals(key)) {
            IAnnotateUtils.showToast(String.format(getString(R.string.toast_downloaded_to), downloadedPath), getActivity());
        } else {
            super.onTaskComplete(key, data);
        }
    }

    /**
     * Hides the wrist button, closes the magnifier in ZoomInk mode or while its handle is visible,
     * and ends the reader's action mode. With useNativeUI it also resets every toolbar tool. It
     * does not clear selectedToolId; callers such as consumeBackPress do that.
     */
    public final void registerCallbacks(boolean useNativeUI) {

        registerDialogCallbacks(false);

        if (readerView != null) {

            if (readerView.getMode() == MuPDFView.Mode.ZoomInk || (magnifierHandle != null && magnifierHandle.getVisibility() == View.VISIBLE)) {
                this.removeMagnifier();
            }

            readerView.onFinishActionMode(true, null, useNativeUI);
        }

        if (useNativeUI) {
            if (toolbarWidget != null) {
                toolbarWidget.resetTools();
            }
        }

        // When getActivity() is non-null it must be a PdfActivityV2, or this cast fails.
        if (getActivity() != null) {
            ((PdfActivityV2) getActivity()).dismissAccessoryPopups();
        }
        // Ends by restoring any page scroll done for a menu and showing the menu again.
        scrollPageWithMenu(false, 0, null);
    }

    /**
     * Needs the fragment's view, and readerView when scrollPage is true. true hides the menu and
     * scrolls the reader by scrollBy, reporting to callback; false shows the menu again only when
     * resetScrollPage returns true.
     */
    public final void scrollPageWithMenu(boolean scrollPage, int scrollBy, ActionCallback callback) {

        View mainMenu = this.getView().findViewById(R.id.menuparent);

        if (scrollPage) {
            if (mainMenu != null) {
                mainMenu.setVisibility(View.INVISIBLE);
            }
            this.readerView.scrollPageWithDistanceY(scrollBy, callback);
        } else if (!scrollPage && this.readerView != null) {
            if (this.readerView.resetScrollPage()) {
                if (mainMenu != null && mainMenu.getVisibility() != View.VISIBLE) {
                    mainMenu.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final String[] getDialogActionKeys() {
        // Adds the delete confirmation tag to the base class's dialog keys so its clicks reach
        // onNegativeClick.
        return IAnnotateUtils.concatArrays(super.getDialogActionKeys(), new String[]{
                "dlg_document_delete"
        });
    }

    /**
     * On tablets r is handed to the listener of the slide-in animation; on phones r runs at once,
     * and a null r is skipped.
     */
    public final void slideInToolbar(Runnable r) {
        // Load the animations and set slide up listeners
        if (isTablet) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
            slideDown.setAnimationListener(new ShowOnAnimationEndListener(this, r));
            mainMenuLayout.startAnimation(slideDown);
        } else if (r != null) {
            r.run();
        }
    }

    @Override
    public final void onNegativeClick(String tag, DialogInterface dialog) {

        // For the delete tag, only an editable document is acted on: it is refreshed, the stored
        // "document_meta" file from applyDocumentMeta is deleted, the browser opens for the same
        // session, and the REMOVE_DOCUMENT action is broadcast. A read-only document does nothing.
        if ("dlg_document_delete".equals(tag)) {
            DebugLog.debug();
            if (document.canEdit()) {
                document.refresh();
                IAnnotateUtils.deleteAppFile(getActivity(), "document_meta");

                Intent homeScreenIntent = new Intent(getActivity(), DocumentBrowserActivity.class);
                homeScreenIntent.putExtra("SessionId", documentMeta.getSessionId());
                startActivity(homeScreenIntent);
                // Close this activity
                Intent intent = new Intent("com.rendavan.android.iannotate.action.REMOVE_DOCUMENT");
                getActivity().sendBroadcast(intent);
            }
        } else {
            super.onNegativeClick(tag, dialog);
        }
    }

    /**
     * Dismisses the popup of the displayed page.
     */
    public void dismissPopup() {
        if (readerView != null) {
            MuPDFView muPDFView = (MuPDFView) readerView.getDisplayedView();
            if (muPDFView != null) {
                muPDFView.dismissPopup(false);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Keys read back in onCreate(Bundle) when the fragment is recreated.
        outState.putFloat("state_note_x", noteX);
        outState.putFloat("state_note_y", noteY);
        outState.putSerializable("state_document", documentMeta);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Document getDocument() {
        return this.document;
    }

    @Override
    public boolean isValidDocForCurrentTier() {
        return true;
    }

    @Override
    public void onAnnotationEdited(Annotation a) {
    }

    @Override
    public void onAnnotationSelected(Annotation a) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The wrist button is hidden on every configuration change, before the isVisible() check.
        registerDialogCallbacks(false);
        if (this.isVisible()) {
            super.onConfigurationChanged(newConfig);
            if (this.readerView != null && readerView.getMode() != MuPDFView.Mode.Viewing) {
                registerCallbacks(true);
            }
        }
    }

    @Override
    public void onAnnotationEditDone(Annotation a) {

    }

    @Override
    public void onAnnotationSaveComplete(Annotation.Type type) {

        switch (type) {
            case INK:
                toolbarWidget.setToolEnabled(1000, false);
                break;
            case MARKUP:
            case SHAPE:
                this.updateUndoRedo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onContextMenuClick(Annotation.Type t, AnnotationMeta annotationMeta) {

        // The runnable posts the click for annotation type t.
        Runnable r = new ViewClickPoster(this, t);
        // On tablets in full screen, the action is handed to showHeader(). Otherwise it runs at
        // once.
        if (isTablet && menuController.isHeaderHidden()) {
            menuController.showHeader(r);
        } else {
            r.run();
        }
    }

    @Override
    public void onPdfPageSingleTap() {
        if (menuController != null) {
            if (menuController.isHeaderHidden()) {
                menuController.showHeader(null);
            } else {
                menuController.hideHeader();
            }
        }
    }

    @Override
    public final void onResume() {
        // The page number shows as the settings' "Show page numbers" switch says.
        boolean isSeekBarEnabled = AppPreferences.getInstance(getActivity())
                .getBooleanOrDefault("SeekBarEnabled", true);
        pageNumberText.setVisibility(isSeekBarEnabled ? View.VISIBLE : View.GONE);
        super.onResume();
    }

    @Override
    public final void onPause() {
        if (annotationPresenter != null) {
            annotationPresenter.cancelSearch();
        }

        super.onPause();
    }

    @Override
    public final void onDestroy() {
        boolean skip = false;
        if (getActivity() instanceof BaseActivity) {
            skip = !(((BaseActivity) getActivity()).isSessionValid());
        }

        BusProvider.getBus().unregister(eventSubscriber);

        // The remaining cleanup is skipped when the host is a BaseActivity whose session is invalid.
        // super.onDestroy() always runs.
        if (!skip) {
            if (readerView != null) {
                // Each child page of the reader goes through BitmapReleaseMapper.
                readerView.applyToChildren(new BitmapReleaseMapper(this));
            }

            if (document != null) {
                // The session for this document is looked up before the shared instance is
                // cleared.
                DocumentSession.getInstance(document);
                DocumentSession.clearInstance();
            }
        }
        super.onDestroy();
    }

    @Override
    public void toggleMenu(boolean show) {
        if (show) {
            enterFullScreen();
        } else {
            if (readerView != null) {
                readerView.removeActionView();
                readerView.deselectText();
            }
            getApp().trackEvent("Tabs", "exit", "Full Screen Exit");
            if (menuController != null && menuController.isHeaderHidden()) {
                menuController.showHeader(null);
            }
        }
    }

    @Override
    public final String[] getTaskCompletionKeys() {
        // Adds the download key to the base class's task keys so its completion reaches
        // onTaskComplete.
        return IAnnotateUtils.concatArrays(super.getTaskCompletionKeys(), new String[]{
                "download_session_to_local"
        });
    }

    @Override
    public final boolean onBackPressed2() {
        return consumeBackPress();
    }
}
