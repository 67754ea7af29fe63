/*
 * Shows one annotated document and runs the annotation toolbar around it. onCreate reads the IADoc
 * and its session and registers on the Otto bus. onViewCreated opens the file into a MuPDFCore,
 * from bytes for content URIs or by path otherwise, asks for a password when needed, and then
 * calls setupReaderView, which builds the reader, the search controller and the toolbar and starts
 * loading annotations. Toolbar clicks arrive as PopupEvent, MenuListEvent and ListEvent posts.
 * They switch the reader's mode and share the state kept in mode, markupMode, textSelected,
 * markupPending, lastMenuId and activeSubMenu. Full screen, the zoom-ink magnifier, keyboard
 * scrolling and teardown in onDestroy all go through the same readerView and core fields.
 */
package com.rendavan.iannotate.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.DocumentViewClickListener;
import com.rendavan.iannotate.HideToolbarsAnimationListener;
import com.rendavan.iannotate.HideViewAnimationListener;
import com.rendavan.iannotate.MyPlanActivity;
import com.rendavan.iannotate.PdfActivity;
import com.rendavan.iannotate.ReaderCallbacks;
import com.rendavan.iannotate.SearchResults;
import com.rendavan.iannotate.SearchTaskBase;
import com.rendavan.iannotate.database.ContentDictionary;
import com.rendavan.iannotate.eventbus.AddAnnotationEvent;
import com.rendavan.iannotate.eventbus.AnnotationDeletedEvent;
import com.rendavan.iannotate.eventbus.AnnotationEditCompleteEvent;
import com.rendavan.iannotate.eventbus.TextAnnotationEditedEvent;
import com.rendavan.iannotate.eventbus.BackButtonEvent;
import com.rendavan.iannotate.eventbus.BackgroundColorChangeEvent;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.TextAnnotationDeleteEvent;
import com.rendavan.iannotate.eventbus.EmptyDrawingEvent;
import com.rendavan.iannotate.eventbus.EditingDoneEvent;
import com.rendavan.iannotate.eventbus.MenuListEvent;
import com.rendavan.iannotate.eventbus.MarkupEvent;
import com.rendavan.iannotate.eventbus.PopupEvent;
import com.rendavan.iannotate.eventbus.ResetChildViewsEvent;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.ClearEvent;
import com.rendavan.iannotate.eventbus.SinglePageModeEvent;
import com.rendavan.iannotate.eventbus.ListEvent;
import com.rendavan.iannotate.eventbus.RefreshEvent;
import com.rendavan.iannotate.eventbus.TextSelectionEvent;
import com.rendavan.iannotate.eventbus.TypeWriterAnnotationEditedEvent;
import com.rendavan.iannotate.eventbus.ReadyEvent;
import com.rendavan.iannotate.eventbus.UpdateLandmarkViewEvent;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.ActionCallback;
import com.rendavan.iannotate.model.CompletionCallback;
import com.rendavan.iannotate.model.OnViewAdjustedListener;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.model.MenuItem2;
import com.rendavan.iannotate.model.User;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.mupdf.AnnotationMeta;
import com.rendavan.iannotate.mupdf.FilePicker;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.MuPDFPageAdapter;
import com.rendavan.iannotate.mupdf.MuPDFPageView;
import com.rendavan.iannotate.mupdf.MuPDFReaderView;
import com.rendavan.iannotate.mupdf.MuPDFReflowAdapter;
import com.rendavan.iannotate.mupdf.MuPDFReflowView;
import com.rendavan.iannotate.mupdf.MuPDFView;
import com.rendavan.iannotate.mupdf.OnAnnotationEditListener;
import com.rendavan.iannotate.mupdf.PDFPageViewListener;
import com.rendavan.iannotate.mupdf.QuickScroller;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.MenuAnimations;
import com.rendavan.iannotate.util.MenuLoader;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.view.AnnotationsLandmarkView;
import com.rendavan.iannotate.view.SubToolsLayout;
import com.rendavan.iannotate.view.CircleColorView;
import com.rendavan.iannotate.view.ColorPaletteWindow;
import com.rendavan.iannotate.view.HeightAnimation;
import com.rendavan.iannotate.view.IAStyleEditerView;
import com.rendavan.iannotate.view.MagnifierView;
import com.rendavan.iannotate.view.MenuItemView;
import com.rendavan.iannotate.view.MenuListView;
import com.rendavan.iannotate.view.DismissClickListener;
import com.rendavan.iannotate.view.StylePropertyListener;
import com.rendavan.iannotate.view.ToolMenuView;
import com.rendavan.iannotate.view.ToolPropertiesView;
import com.rendavan.iannotate.view.TypeWriterView;
import com.rendavan.iannotate.view.WristModeController;
import com.rendavan.iannotate.view.ZoomInkView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Implements the file-picker, menu, annotation-edit and page-view callbacks, so the reader view
 * and its pages call back into this fragment for toolbar state, undo and redo refreshes, and full
 * screen toggling.
 */
public class PdfFragment extends BaseFragment implements FilePicker.FilePickerSupport,
        MuPDFReaderView.MenuListener, OnAnnotationEditListener, PDFPageViewListener {
    static final String TAG = PdfFragment.class.getSimpleName();
    /**
     * Native document for the open file. It is null until openDocument succeeds, and it goes back
     * to null when opening fails, when the document has zero pages, and in onDestroy.
     * hasNoDocument tests exactly this field.
     */
    public MuPDFCore core;
    GestureDetector gestureDetector;
    View nameContainer;
    View secondaryView;
    public IADoc document;
    public ReaderCallbacks pdfHost;
    ZoomInkView magnifierView;
    TextView pageNumberText;
    WristModeController wristMenu;
    SubToolsLayout menuView;
    ColorPaletteWindow colorPalette;
    private RelativeLayout pageLayout;
    /**
     * Derived from the page count in setupReaderView. For example, 5 pages give (4 + 9) / 4 * 2 =
     * 6.
     */
    private int zoomSteps;
    private SearchTaskBase searchController;
    private int selectedAnnotationType;
    private Animation slideOutAnimation;
    Animation slideInAnimation;
    RelativeLayout rootLayout;
    RelativeLayout styleLayout;
    View fragmentView;
    LinearLayout mainMenuLayout;
    RelativeLayout contextualMenuLayout;
    ProgressDialog progressDialog;
    LinearLayout subMenuLayout;
    /**
     * True when the last toolbar event was a selection, as opposed to a repeat click on an already
     * selected tool.
     */
    boolean annotationClick;
    MenuItemView currentToolView;
    Document docSession;
    /**
     * The item from the latest PopupEvent that passed the tier and share checks.
     * onTabletMainMenuItemClick compares incoming items against its id.
     */
    MenuItem2 currentMenuItem;
    /**
     * The sub menu now on screen: the phone ToolPropertiesView or the tablet vertical strip.
     * updateUndoRedoButtons, the eraser case and onAnnotationSaveComplete look up tool views
     * inside it by id, so it must be set before they run.
     */
    View activeSubMenu;
    public boolean isTablet;
    public MuPDFReaderView readerView;
    CircleColorView colorCircleView;
    UpdateListener authenticationCancelListener;
    private boolean busRegistered;
    AnnotationsLandmarkView landmarkView;
    EditText passwordField;
    TextView documentNameText;
    private boolean menuExpanded;
    DocumentAnnotations session;
    Document documentSession;
    /**
     * Day or night reflow rendering. Set by ids 7 and 6 in OnMenuViewClick and applied by
     * applyReflowViewMode.
     */
    private MuPDFReflowView.ReflowViewMode reflowMode;
    MagnifierView magnifierWindow;
    boolean magnifierActive;
    private User user;
    QuickScroller quickScroller;
    /**
     * Touch point of a pending text note, stored by onAddAnnotationEvent. onAnnotationTextChanged
     * reads it when the edit event carries no annotation. onSaveInstanceState keeps it across
     * recreation together with noteY.
     */
    private float noteX;
    private float noteY;
    String downloadedPath;
    int pendingIndex;
    String currentFileName;
    /**
     * The last password that was checked successfully or handed in. setDocument and onViewCreated
     * try it before showing the password dialog.
     */
    public String password = null;
    private boolean isDocumentFromLibrary = false;
    public Uri documentUri = null;
    /**
     * The markup type that applyMarkupSelection turns the current text selection into. It stays
     * null until a highlight, strike-out or underline tool is chosen.
     */
    private MuPDFView.Mode markupMode = null;
    private boolean isFirstLoad = true;
    public boolean fullScreen = false;
    /**
     * Id of the remembered tool, used to treat a second click on the same tool as a toggle. -1
     * means no tool is remembered.
     */
    private int lastMenuId = -1;
    private ArrayList selectedItemViews = new ArrayList<>();
    // Tool ids that do not become the last selected tool
    private int[] modeIds = {102, 1001, 1002, 1003};
    /**
     * The fragment's own record of the active tool, kept beside the reader's mode. It is set to
     * null while entering full screen and to Viewing when action mode closes.
     */
    public MuPDFView.Mode mode = MuPDFView.Mode.Viewing;
    /**
     * Set by TextSelectionEvent. It tells the markup tools that a selection is waiting to be
     * marked up.
     */
    private boolean textSelected = false;
    /**
     * True once a markup tool was clicked while text was selected, so a second markup click is not
     * treated as pending again. applyMarkupSelection clears it.
     */
    private boolean markupPending = false;
    int unusedCount = 0;
    MenuTouchListener menuTouchListener = new MenuTouchListener(this);
    FlingGestureListener gestureListener = new FlingGestureListener(this);
    boolean fullScreenTransition = true;
    public boolean actionModeActive = false;
    Runnable delayedRunnable = new UpdateHqRunnable(this);
    StylePropertyListener stylePropertyListener = new StyleChangeHandler(this);
    /**
     * The annotation loading task. setupReaderView cancels a running or pending one before
     * starting another, so results from a previous document do not land on the new reader.
     */
    AsyncTask renderTask = null;
    MuPDFCore.OnDocumentUpdatedListener documentUpdatedListener = new DocumentUpdateListener(this);
    View.OnClickListener subToolClickListener = new SubmenuClickListener(this);

    /**
     * Flips the wrist panel against its current touchEnabled flag. It shows the panel and returns
     * true when touch was off; otherwise it hides the panel and returns false.
     */
    static boolean toggleWristMode(PdfFragment fragment) {
        boolean shown = true;
        boolean show = !fragment.wristMenu.touchEnabled;
        DebugLog.verbose();
        if (show) {
            fragment.wristMenu.show();
        } else {
            fragment.wristMenu.hide();
            shown = false;
        }
        return shown;
    }

    /**
     * Reads the saved "background color" preference, falling back to the white resource, and
     * paints the root layout with it. It runs when the view is created and again on every
     * BackgroundColorChangeEvent.
     */
    private void applyBackgroundColor() {
        int selectedColor = AppPreferences.getInstance(getActivity())
                .getIntOrDefault("background color", getResources().getColor(R.color.white));
        rootLayout.setBackgroundColor(selectedColor);
    }

    /**
     * Turns the text selection on the displayed page into the annotation type that matches
     * markupMode. Each Edit variant maps to the same type as its plain mode. Nothing happens
     * unless a page is displayed and markupMode is set.
     */
    private void applyMarkupSelection() {
        MuPDFView pageView = (MuPDFView) readerView.getDisplayedView();
        if (pageView != null && markupMode != null) {
            switch (markupMode) {
                case MarkupHighlight:
                case MarkupHighlightEdit:
                    pageView.markupSelection(Annotation.Type.HIGHLIGHT);
                    break;
                case MarkupStrikeOut:
                case MarkupStrikeOutEdit:
                    pageView.markupSelection(Annotation.Type.STRIKEOUT);
                    break;
                case MarkupUnderline:
                case MarkupUnderlineEdit:
                    pageView.markupSelection(Annotation.Type.UNDERLINE);
                    break;
                default:
                    break;
            }

            // Ends the selection action mode and turns fling handling back on. It also clears
            // markupPending, so the next markup tool click starts fresh.
            readerView.onFinishActionMode(false);
            readerView.setIgnoreFling(false);
            markupPending = false;
        }
    }

    /**
     * Posts a DocumentReloader two seconds later on a Handler bound to the calling thread's
     * looper. onActivityResult uses it when request 101 comes back cancelled.
     */
    final void scheduleDelayedAction() {
        new Handler().postDelayed(new DocumentReloader(this), 2000L);
    }

    /**
     * Builds a new reader for core and wires up everything around it. It needs documentUri,
     * session, pageLayout, quickScroller, landmarkView and the menu layouts already set, so it
     * runs after onViewCreated has found those views and after any password has been accepted. It
     * does nothing while core is null.
     */
    final void setupReaderView() {
        if (core != null) {
            if (IAnnotateUtils.isTablet(getActivity())) {
                documentNameText.setText(session.getName());
            }
            quickScroller.setVisibility(View.GONE);
            // A new reader is created on every call. setDocument empties pageLayout first, so an
            // old reader is not left underneath the new one.
            readerView = new ReaderEventHandler(this, getActivity());
            readerView.setPageViewListener(this);
            MuPDFPageAdapter adapter = new MuPDFPageAdapter(getActivity(), this, core, readerView);
            readerView.setBackgroundColor(getResources().getColor(R.color.white));
            readerView.setAdapter(adapter);
            readerView.setOnAnnotationEditListener(this);
            readerView.setShowingFilePath(documentUri.getEncodedPath());
            searchController = new SearchResultHandler(this, getBaseActivity(), core);
            // Index 0 puts the reader below pageLayout's other children, so overlays such as the
            // tablet sub menu draw on top of the pages.
            pageLayout.addView(readerView, 0);
            // Tablets reserve the side menu width on the left and the tab height on top. Phones
            // reserve the tab height at both the top and the bottom.
            if (isTablet) {
                readerView.setMenuListener(this);
                readerView.setPadding(getResources().getDimensionPixelSize(R.dimen.main_menu_layout_width),
                        getResources().getDimensionPixelSize(R.dimen.tab_height), 0, 0);
            } else {
                int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
                readerView.setPadding(0, tabHeight, 0, tabHeight);
            }
            // The divisor is kept at 1 or more so a one-page document does not divide by zero. For
            // example, 1 page gives max 1 and (1 + 9) / 1 * 2 = 20, and 20 pages give (19 + 9) /
            // 19 * 2 = 2.
            int max = Math.max(core.countPages() - 1, 1);
            zoomSteps = (max + 10 - 1) / max * 2;
            int pageIndex;
            // Restores the saved page, scroll offsets and zoom from the IADoc. setPageIndex and
            // setZoomScale skip silently until isDocumentReady holds, that is, until the new
            // reader shows this file and has been laid out.
            if (document != null) {
                pageIndex = document.getPageIndex();
                setPageIndex(pageIndex);
                setHorizontalScroll(document.getXScroll());
                setVerticalScroll(document.getYScroll());
                setZoomScale(document.getZoomScale());
            } else {
                pageIndex = 0;
            }
            readerView.setContext(getActivity());
            if (core != null) {
                updatePageNumber(pageIndex);
            }
            quickScroller.setAdapterView(readerView, readerView.getZoomScale());
            AppState appState = AppState.getInstance();
            // The menu models are loaded into the AppState singleton only when it holds no default
            // items, so later documents reuse them.
            if (appState.defaultItems == null || appState.defaultItems.size() == 0) {
                MenuLoader.loadMenuModel(getActivity());
                MenuLoader.loadDayModeMenu(getActivity());
                MenuLoader.loadNightModeMenu(getActivity());
                MenuLoader.loadContextualMenu(getActivity());
            }
            // The tablet check here asks IAnnotateUtils rather than the isTablet field. The two
            // toolbars differ in layout, not in which items they show.
            if (!IAnnotateUtils.isTablet(getActivity())) {
                buildPhoneToolbar();
            } else {
                buildTabletToolbar();
            }
            // Clears the landmarks left over from a previous document before the new annotation
            // load fills them again.
            landmarkView.reset();
            PointF pageSize = core.getPageSize(0);
            AnnotationsLoadedListener loadCallback = new AnnotationsLoadedListener(this);
            if (renderTask != null && (renderTask.getStatus() == AsyncTask.Status.RUNNING
                    || renderTask.getStatus() == AsyncTask.Status.PENDING)) {
                renderTask.cancel(true);
            }
            // AnnotationLoader gets the size of the first page and the loaded-callback, and it
            // runs on the AsyncTask executor.
            renderTask = new AnnotationLoader(this, pageSize, loadCallback);
            renderTask.execute(new Void[0]);
            String path = documentUri.getPath();
            // When the host supports reflow for this path, the second child of pageLayout is
            // refreshed in the host's reflow mode, made visible, and becomes readerView. From then
            // on every toolbar action targets it.
            if (pdfHost.isReflowSupported(path)) {
                MuPDFReaderView reflowView = getSecondReaderView();
                reflowView.refresh(true, pdfHost.getReflowMode(documentUri.getPath()));
                getSecondReaderView().setVisibility(View.VISIBLE);
                readerView = reflowView;
            }
            pdfHost.getReflowMode(path);
        }
    }

    /**
     * Returns the child at index 1 of pageLayout, or null when the layout has fewer children.
     */
    private MuPDFReaderView getSecondReaderView() {
        return (MuPDFReaderView) pageLayout.getChildAt(1);
    }

    /**
     * Runs SaveToDownloadsRunnable through the navigation controller under the tag
     * "download_session_to_local". onTaskComplete matches that tag to show the downloaded path,
     * and getTaskCompletionKeys registers the same tag.
     */
    private void downloadSessionToLocal() {
        getNavigationController().executeRunnable(new SaveToDownloadsRunnable(this),
                "download_session_to_local", null, false, null);
    }

    /**
     * Clears fullScreen, drops any floating action view and text selection, and then runs
     * ExitFullscreenRunnable. On tablets it runs only after the name container's slide-up
     * animation, through HideAnnotationViewAndRunListener; on phones it runs at once.
     */
    private void exitFullScreenAnimated() {
        fullScreen = false;
        if (readerView != null) {
            readerView.removeActionView();
            readerView.deselectText();
        }
        getApp().trackEvent("Tabs", "exit", "Full Screen Exit");

        Runnable action = new ExitFullscreenRunnable(this);

        if (isTablet) {
            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            a.setAnimationListener(new HideAnnotationViewAndRunListener(this, action));
            nameContainer.startAnimation(a);
        } else {
            action.run();
        }
    }

    /**
     * Enables the undo and redo items in the active sub menu from whether the reader has a page
     * with drawing history; -1 from the reader means none. activeSubMenu must hold views with ids
     * 1002 and 1003, which the undo and redo cases in OnMenuViewClick handle.
     */
    final void updateUndoRedoButtons() {
        boolean hasUndo = readerView.getCurrentUndoDrawingPageIndex() != -1;
        boolean hasRedo = readerView.getCurrentRedoDrawingPageIndex() != -1;
        ((MenuItemView) activeSubMenu.findViewById(1002)).setEnabled(hasUndo);
        ((MenuItemView) activeSubMenu.findViewById(1003)).setEnabled(hasRedo);
    }

    /**
     * Slides the contextual menu away and the main menu back in through animateMenuSlide with its
     * default listener. It then re-enables every main menu child that onMainMenuItemClick had
     * disabled.
     */
    void showMainMenu() {
        animateMenuSlide((Animation.AnimationListener) null);
        setChildrenEnabled(true, mainMenuLayout);
    }

    /**
     * Pushes reflowMode to the reflow adapter and the view, picks the white or black background
     * and the matching menu drawable (the _sp drawables on phones), and reports the change to the
     * host. The current adapter must be a MuPDFReflowAdapter.
     */
    private void applyReflowViewMode() {
        if (reflowMode == MuPDFReflowView.ReflowViewMode.DAY) {
            ((MuPDFReflowAdapter) readerView.getAdapter()).setReflowViewMode(MuPDFReflowView.ReflowViewMode.DAY);
            readerView.setBackgroundColor(getResources().getColor(R.color.white));
            readerView.setReflowViewMode(MuPDFReflowView.ReflowViewMode.DAY);
            final int resourceId = isTablet ? R.drawable.main_menu_layout_day_mode_bg : R.drawable.main_menu_layout_day_mode_bg_sp;
            mainMenuLayout.setBackgroundResource(resourceId);
            pdfHost.onReflowModeChanged(MuPDFReflowView.ReflowViewMode.DAY);
        } else {
            ((MuPDFReflowAdapter) readerView.getAdapter()).setReflowViewMode(MuPDFReflowView.ReflowViewMode.NIGHT);
            readerView.setBackgroundColor(getResources().getColor(R.color.black));
            readerView.setReflowViewMode(MuPDFReflowView.ReflowViewMode.NIGHT);
            final int resourceId = isTablet ? R.drawable.main_menu_layout_night_mode_bg : R.drawable.main_menu_layout_night_mode_bg_sp;
            mainMenuLayout.setBackgroundResource(resourceId);
            pdfHost.onReflowModeChanged(MuPDFReflowView.ReflowViewMode.NIGHT);
        }
    }

    /**
     * Opens the document from memory using the given type string. Any exception is logged and null
     * is returned, and the caller stores that null in core.
     */
    private MuPDFCore openDocumentFromBytes(byte[] bytes, String magic) {
        System.out.println("Trying to open byte buffer");
        try {
            core = new MuPDFCore(getActivity(), bytes, magic);
        } catch (Exception e) {
            DebugLog.error();
            return null;
        }
        return core;
    }

    private void openDocument(Uri uri) {
        documentUri = uri;
        byte[] buffer;
        if (uri.toString().startsWith("content://")) {
            buffer = null;
            String errorMessage;
            try {
                InputStream is = getActivity().getContentResolver().openInputStream(uri);
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int len;
                    while ((len = is.read(chunk)) != -1) {
                        out.write(chunk, 0, len);
                    }
                    buffer = out.toByteArray();
                } finally {
                    // The finally block closes the stream even when a read throws, and the outer
                    // catch then records the error text.
                    is.close();
                }
                errorMessage = null;
            } catch (OutOfMemoryError e) {
                new StringBuilder("Out of memory during buffer reading [")
                        .append(e)
                        .append("]");
                DebugLog.warn();
                errorMessage = e.toString();
            } catch (Exception e) {
                new StringBuilder("Exception reading from stream: [")
                        .append(e)
                        .append("]");
                DebugLog.warn();
                errorMessage = e.toString();
            }
            if (errorMessage != null) {
                core = null;
                return;
            }
        } else {
            buffer = null;
        }

        if (buffer != null) {
            // The type string for the byte buffer comes from the MimeType argument of the
            // fragment.
            if (getArguments() != null) {
                core = openDocumentFromBytes(buffer, getArguments().getString("MimeType"));
            }
        } else {
            // Uri.decode turns percent escapes such as %20 back into the characters the file
            // system expects.
            core = openDocumentFromPath(Uri.decode(uri.getEncodedPath()));
        }
        // A document that opens but has no pages is dropped, so hasNoDocument and the password
        // checks see it as unopened.
        if (core != null && core.countPages() == 0) {
            core = null;
        }

        new StringBuilder("core = ")
                .append(core);
        DebugLog.verbose();
    }

    /**
     * Reverses the sub menu transition: the active sub menu slides down by one parent height, and
     * the main menu slides in from one own height above. Both animations share the listener, which
     * therefore hears two ends. With no listener, a SubmenuAnimationListener with showSubmenu
     * false is used. Both last 100 ms and keep their final position.
     */
    private void animateMenuSlide(Animation.AnimationListener listener) {
        if (listener == null) {
            SubmenuAnimationListener sharedListener = new SubmenuAnimationListener(this);
            sharedListener.showSubmenu = false;
            listener = sharedListener;
        }
        mainMenuLayout.setVisibility(View.VISIBLE);
        View menuView = activeSubMenu;
        View mainView = mainMenuLayout;
        if (menuView != null) {
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F);
            animation.setDuration(100L);
            animation.setFillAfter(true);
            animation.setAnimationListener(listener);
            menuView.startAnimation(animation);
        }

        if (mainView != null) {
            TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            animation.setDuration(100L);
            animation.setFillAfter(true);
            animation.setAnimationListener(listener);
            mainView.startAnimation(animation);
        }
    }

    /**
     * Sends the REMOVE_SESSION broadcast with the session packed as a Document parcelable under
     * the "Document" key.
     */
    private void broadcastRemoveSession(DocumentAnnotations session) {
        Intent removeSessionIntent = new Intent("com.rendavan.android.iannotate.action.REMOVE_SESSION");
        Bundle extras = new Bundle();
        extras.putParcelable("Document", IAnnotateUtils.createDocumentFromSession(session));
        removeSessionIntent.putExtras(extras);
        getActivity().sendBroadcast(removeSessionIntent);
    }

    /**
     * Static entry point that lets helper classes reach the private updatePageNumber.
     */
    static void updatePageNumberOf(PdfFragment fragment, int pageIndex) {
        fragment.updatePageNumber(pageIndex);
    }

    /**
     * Static entry point for the private broadcastRemoveSession.
     */
    static void broadcastRemoveSessionOf(PdfFragment fragment, DocumentAnnotations session) {
        fragment.broadcastRemoveSession(session);
    }

    /**
     * Tries password against core. On success it remembers the password, builds the reader and
     * runs the optional follow-up. On failure it shows a toast and reopens the dialog with the
     * same follow-up, so the user can retry until a password is accepted or the dialog is
     * cancelled.
     */
    static void checkPassword(PdfFragment fragment, String password, Runnable runnable) {
        if (fragment.core.authenticatePassword(password)) {
            fragment.password = password;
            fragment.setupReaderView();
            if (runnable != null) {
                runnable.run();
            }
        } else {
            IAnnotateUtils.showToastResource(R.string.incorrect_password_toast, fragment.getActivity());
            fragment.showPasswordDialog(runnable);
        }
    }

    /**
     * Sets enabled on every descendant, recursing into nested groups, so the menu items deep
     * inside the tool views are switched as well as their containers.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child != null) {
                child.setEnabled(enabled);
            }
            if (child instanceof ViewGroup) {
                setChildrenEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Keeps the last path segment as currentFileName, or the whole path when it has no slash; for
     * example "/a/b/c.pdf" gives "c.pdf". It then opens the file and refreshes the options menu.
     * Exceptions are logged and give null.
     */
    private MuPDFCore openDocumentFromPath(String filePath) {
        int lastSlashPos = filePath.lastIndexOf('/');
        currentFileName = new String(lastSlashPos == -1
                ? filePath
                : filePath.substring(lastSlashPos + 1));
        DebugLog.verbose();
        try {
            core = new MuPDFCore(filePath);
            getActivity().invalidateOptionsMenu();
        } catch (Exception e) {
            DebugLog.error();
            return null;
        }
        return core;
    }

    /**
     * Builds a password prompt. The OK button and the keyboard action both carry actionOnLoad, the
     * negative button goes to DeleteConfirmListener, and back-button cancels go to
     * DialogCancelListener. Touching outside does not dismiss it, so the user must answer.
     */
    private void showPasswordDialog(Runnable actionOnLoad) {
        passwordField = new EditText(getActivity());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog).create();
        passwordField.setOnEditorActionListener(new TextInputActionListener(this, actionOnLoad, dialog));
        dialog.setTitle(R.string.enter_password);
        dialog.setView(passwordField);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.okay),
                new TextInputConfirmListener(this, actionOnLoad));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DeleteConfirmListener(this));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogCancelListener(this));
        dialog.show();
    }

    /**
     * Shows the page index as a one-based number; index 0 shows "1". Nothing happens before a
     * reader exists.
     */
    private void updatePageNumber(int pageNum) {
        if (readerView != null) {
            final int pageCount = readerView.getPageCount();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, displayMetrics);
            if (pageCount > 100) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, displayMetrics);
            }
            if (pageCount > 1000) {
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0F, displayMetrics);
            }
            pageNumberText.setText(Integer.toString(pageNum + 1));
        }
    }

    /**
     * Tablet only. With register set it shows the wrist panel on top and restores the saved wrist
     * mode; otherwise it hides both the panel and the wrist menu. Phones and a missing panel are
     * ignored.
     */
    public final void registerDialogCallbacks(boolean register) {
        if (isTablet) {
            DebugLog.verbose();
            View panelView = wristMenu.panelView;
            if (panelView != null) {
                if (register) {
                    panelView.setVisibility(View.VISIBLE);
                    panelView.bringToFront();
                    wristMenu.restoreWristMode();
                } else {
                    panelView.setVisibility(View.GONE);
                    wristMenu.hide();
                }
            }
        }
    }

    /**
     * Sets the flag and returns true, so a caller can set it inside an expression.
     */
    static boolean setMagnifierActive(PdfFragment fragment) {
        fragment.magnifierActive = true;
        return true;
    }

    /**
     * Drops the document reference and returns the new value, null.
     */
    static IADoc clearDocument(PdfFragment fragment) {
        fragment.document = null;
        return null;
    }

    /**
     * Lets resetToolbar animate the tablet menu again after enterFullScreen turned this flag off.
     */
    static boolean enableFullScreenTransition(PdfFragment fragment) {
        fragment.fullScreenTransition = true;
        return true;
    }

    /**
     * Slides the main menu out to the right. HideBarAnimationListener receives the animation's
     * end.
     */
    static void slideOutMainMenu(PdfFragment fragment) {
        Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.slide_out_right);
        animation.setAnimationListener(new HideBarAnimationListener(fragment));
        fragment.mainMenuLayout.startAnimation(animation);
    }

    /**
     * Rebuilds the phone tool strip from the menu items for the current mode. An item with sub
     * tools is replaced by one of them: the one whose id is saved under the item's name, or on
     * first use the first sub tool, whose id is then saved. For example, an item with sub tools 20
     * and 21 and no preference adds 20 and stores 20; if 21 was stored, 21 is added. A stored id
     * that matches no sub tool adds nothing for that item.
     */
    public final void buildPhoneToolbar() {
        DebugLog.info();

        ArrayList mainMenuItems = new ArrayList<>();
        mainMenuLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.removeAllViews();
        contextualMenuLayout.setVisibility(View.GONE);
        ToolMenuView menu = new ToolMenuView(getActivity());
        // Sub tools are shown only when the session may be shared and the document passes the tier
        // check.
        if (session != null) {
            menu.setShowSubTools(session.canShare() && isValidDocForCurrentTier());
        }
        mainMenuLayout.addView(menu);
        for (int i = 0; i < AppState.getInstance().getItemsForMode().size(); i++) {
            MenuItem2 item = (MenuItem2) AppState.getInstance().getItemsForMode().get(i);
            // Item id 1 is the share item. Its icon pair depends on whether the session grants
            // full access, and session is read here without a null check.
            if (item.getInt(MenuItem2.KEY_ID) == 1) {
                if (session.hasFullAccess()) {
                    item.setImageId("shared_menu");
                    item.setImageIdActive("shared_menu_dark");
                } else {
                    item.setImageId("add_person_active");
                    item.setImageIdActive("add_person_normal");
                }
            }
            ArrayList moreItems = item.getSubtools();

            if (moreItems.size() > 0) {
                new StringBuilder("subtools item name=").append(item.getString(MenuItem2.KEY_NAME));
                DebugLog.verbose();
                if (AppPreferences
                        .getInstance(getActivity())
                        .getIntOrDefault(item.getString(MenuItem2.KEY_NAME), -1) == -1) {
                    new StringBuilder("subtools item id=").append(item.getInt(MenuItem2.KEY_ID));
                    DebugLog.debug();
                    // No saved choice yet: the first sub tool is the default
                    mainMenuItems.add(moreItems.get(0));
                    AppPreferences.getInstance(getActivity()).putInt(item.getString(MenuItem2.KEY_NAME),
                            ((MenuItem2) moreItems.get(0)).getInt(MenuItem2.KEY_ID));
                } else {
                    int defaultId = AppPreferences
                            .getInstance(getActivity())
                            .getIntOrDefault(item.getString(MenuItem2.KEY_NAME), -1);
                    if (item.getSubtools().size() > 0) {
                        for (int j = 0; j < item.getSubtools().size(); j++) {
                            ContentDictionary subToolItem = (MenuItem2) item.getSubtools().get(j);
                            if (subToolItem.getInt(MenuItem2.KEY_ID) == defaultId) {
                                mainMenuItems.add(subToolItem);
                            }
                        }
                    }
                }
            } else {
                mainMenuItems.add(item);
            }
        }

        menu.setMenuList(mainMenuItems);
        menuView = menu;
    }

    /**
     * Uses the same item selection as buildPhoneToolbar, laid out as a vertical MenuListView below
     * the tab bar. It also adds the wrist protection panel, whose view goes to wristMenu for
     * registerDialogCallbacks. pdfHost is filled from the activity when it is not yet set.
     */
    public final void buildTabletToolbar() {
        DebugLog.info();
        ArrayList mainMenuItems = new ArrayList<>();
        mainMenuLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setPadding(0, getResources().getDimensionPixelSize(R.dimen.tab_height), 0, 0);
        contextualMenuLayout.setVisibility(View.GONE);
        mainMenuLayout.removeAllViews();
        if (pdfHost == null) {
            pdfHost = (ReaderCallbacks) getActivity();
        }
        MenuListView menu = new MenuListView(getActivity());
        if (session != null) {
            menu.setShowSubTools(session.canShare() && isValidDocForCurrentTier());
        }
        // Highlight tools are offered only when the document is not shown in reflow.
        menu.setHeighLightMenuView(!pdfHost.isReflowSupported(documentUri.getPath()));
        mainMenuLayout.addView(menu);

        View wristProtectionPanel = MenuLoader.addWristProtectionView(getActivity(),
                mainMenuLayout, subToolClickListener);
        wristMenu.panelView = wristProtectionPanel;
        for (int i = 0; i < AppState.getInstance().getItemsForMode().size(); i++) {
            MenuItem2 item = (MenuItem2) AppState.getInstance().getItemsForMode().get(i);
            if (item.getInt(MenuItem2.KEY_ID) == 1) {
                if (session.hasFullAccess()) {
                    item.setImageId("shared_menu");
                    item.setImageIdActive("shared_menu_dark");
                } else {
                    item.setImageId("add_person_active");
                    item.setImageIdActive("add_person_normal");
                }
            }
            ArrayList moreItems = item.getSubtools();

            if (moreItems.size() > 0) {
                new StringBuilder("Item name=").append(item.getString(MenuItem2.KEY_NAME));
                DebugLog.verbose();
                if (AppPreferences
                        .getInstance(getActivity())
                        .getIntOrDefault(item.getString(MenuItem2.KEY_NAME), -1) == -1) {
                    mainMenuItems.add(moreItems.get(0));
                    AppPreferences.getInstance(getActivity()).putInt(item.getString(MenuItem2.KEY_NAME),
                            ((MenuItem2) moreItems.get(0)).getInt(MenuItem2.KEY_ID));
                } else {
                    int defaultId = AppPreferences
                            .getInstance(getActivity())
                            .getIntOrDefault(item.getString(MenuItem2.KEY_NAME), -1);
                    if (item.getSubtools().size() > 0) {
                        for (int j = 0; j < item.getSubtools().size(); j++) {
                            ContentDictionary subToolItem = (MenuItem2) item.getSubtools().get(j);
                            if (subToolItem.getInt(MenuItem2.KEY_ID) == defaultId) {
                                mainMenuItems.add(subToolItem);
                            }
                        }
                    }
                }
            } else {
                mainMenuItems.add(item);
            }
        }

        menu.setMenuList(mainMenuItems);
        menuView = menu;
    }

    /**
     * Hides the chrome around the document. It first commits any open typewriter text, posts
     * HideKeyboardRunnable2 and tells the reader. On tablet layouts the activity's top bar then
     * slides up; on phones it shrinks to the name label height while the browse and search buttons
     * zoom out. Finally the menus are hidden and action mode ends.
     */
    public final void enterFullScreen() {
        AppPreferences.getInstance(getActivity());
        if (readerView != null) {
            readerView.removeActionView();
            readerView.deselectText();
        }
        getApp().trackEvent("Tabs", "enter", "Full Screen Enter");
        readerView.saveTypewriterAnnotationIfAvailable();
        new Handler().post(new HideKeyboardRunnable2(this));
        readerView.onFullscreen(true);
        fullScreen = true;
        // The host must be a PdfActivity, because its drawer, bars and buttons are reached
        // directly.
        PdfActivity ia = (PdfActivity) getActivity();
        if (ia.pdfFragment != null) {
            if (IAnnotateUtils.isTablet(ia)) {
                DrawerLayout drawerLayout = ia.drawerLayout;
                // An open drawer is locked closed, so it cannot be dragged back out while full
                // screen.
                if (drawerLayout.isDrawerOpen(ia.leftDrawer)) {
                    ia.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            // A null mode marks full screen. The mode checks in onBackPressed and
            // onConfigurationChanged compare against specific tools, and null matches none of
            // them.
            ia.pdfFragment.mode = null;
            if (ia.isTabletLayout) {
                Animation a = AnimationUtils.loadAnimation(ia, R.anim.slide_up);
                a.setAnimationListener(new HideViewAnimationListener(ia));
                ia.topBarLayout.startAnimation(a);
            } else {
                HeightAnimation heightAnimation = new HeightAnimation(ia.topBarLayout, ia.topBarLayout.getHeight(),
                        ia.getResources().getDimensionPixelSize(R.dimen.doc_name_label_height), false);
                heightAnimation.setDuration(350L);
                ia.topBarLayout.startAnimation(heightAnimation);

                Animation a = AnimationUtils.loadAnimation(ia, R.anim.zoom_out);
                a.setAnimationListener(new HideToolbarsAnimationListener(ia));
                ia.browseDocButton.startAnimation(a);
                ia.searchFabButton.startAnimation(a);
                ia.topBarLayout.setOnClickListener(new DocumentViewClickListener(ia));
            }
        }
        // In full screen tablets give the pages the whole area. Phones keep room for the name
        // label on top and the tab height at the bottom.
        if (isTablet) {
            readerView.setPadding(0, 0, 0, 0);
        } else {
            readerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.doc_name_label_height), 0,
                    getResources().getDimensionPixelSize(R.dimen.tab_height));
        }
        // With this false, resetToolbar skips the tablet hide animation while in full screen.
        // enableFullScreenTransition turns it back on.
        fullScreenTransition = false;
        exitActionMode(true);
        AppState.getInstance().fullscreen = true;
        // Tablets hide the side menu through MenuAnimations, chaining RefreshCompleteListener into
        // CompletionChainListener.
        if (isTablet) {
            RefreshCompleteListener listener = new RefreshCompleteListener(this);
            MenuAnimations.hideMenuView((MenuListView) mainMenuLayout.getChildAt(0), subMenuLayout,
                    new CompletionChainListener(this, listener));
        } else {
            animateMenuOut();
        }
    }

    /**
     * Tablet only. It slides the main menu out to the right and posts delayedRunnable 400 ms
     * later; on phones it does nothing.
     */
    public final void animateMenuOut() {
        if (isTablet) {
            slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            slideOutAnimation.setAnimationListener(new AnnotationBarAnimationListener(this));
            mainMenuLayout.startAnimation(slideOutAnimation);
            new Handler().postDelayed(delayedRunnable, 400L);
        }
    }

    /**
     * Works like exitFullScreenAnimated, but the action is EnterFullscreenRunnable, run on tablets
     * after the slide-up through HideAnnotationViewAnimationListener. onBackPressed calls it when
     * AppState reports full screen.
     */
    public final void leaveFullScreen() {
        if (readerView != null) {
            readerView.removeActionView();
            readerView.deselectText();
        }
        fullScreen = false;
        getApp().trackEvent("Tabs", "exit", "Full Screen Exit");
        Runnable action = new EnterFullscreenRunnable(this);
        if (isTablet) {
            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
            a.setAnimationListener(new HideAnnotationViewAnimationListener(this, action));
            nameContainer.startAnimation(a);
        } else {
            action.run();
        }
    }

    /**
     * Asks the reader to redraw its page views. Without a reader it does nothing.
     */
    public final void refreshViews() {
        if (readerView != null) {
            readerView.updateViews();
        }
    }

    /**
     * Detaches both magnifier views and clears their references, so showMagnifier builds new ones
     * next time. It then resets any page scroll the magnifier caused and clears magnifierActive.
     */
    public final void removeMagnifier() {
        rootLayout.removeView(magnifierWindow);
        ((RelativeLayout) fragmentView).removeView(magnifierView);
        magnifierView = null;
        magnifierWindow = null;
        readerView.resetScrollPage();
        magnifierActive = false;
    }

    public final boolean hasNoDocument() {
        return core == null;
    }

    /**
     * True only when the reader shows this fragment's file and has been laid out. setPageIndex and
     * setZoomScale wait on this.
     */
    public final boolean isDocumentReady() {
        return readerView != null && documentUri != null
                && readerView.getShowingFilePath().equals(documentUri.getEncodedPath()) && readerView.isLaidOut();
    }

    /**
     * Handles a toolbar tool click posted on the bus. A failed tier check opens the plan screen
     * (request 102) and unclicks the item. An active selection or a hidden fragment makes the
     * click a no-op, and a view-only session shows an alert. Otherwise it closes popups and
     * accessory views, switches readerView to the tool's mode, and keeps lastMenuId so that a
     * second click on the same tool leaves action mode.
     */
    @com.squareup.otto.Subscribe
    public void OnMenuViewClick(PopupEvent event) {
        DebugLog.trace();
        int clickedId = event.folder.getInt(MenuItem2.KEY_ID);
        DebugLog.verbose();
        // Undo, redo and eraser clicks keep the wrist panel up; any other tool hides it first.
        if (clickedId != 1002 && clickedId != 1003 && clickedId != 102) {
            registerDialogCallbacks(false);
        }
        docSession.getMimeType();
        DebugLog.verbose();
        if (!isValidDocForCurrentTier()) {
            Intent intent = new Intent(getActivity(), MyPlanActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("Advertising Position", 1);
            intent.putExtras(extras);
            startActivityForResult(intent, 102);
            event.folder.setClicked(false);
            ((MenuItemView) event.view).updateState(0, false);
        } else if (!AppState.getInstance().selectionActive && !isHidden()) {
            if (!session.canShare()) {
                AlertDialogFragment.createAlert("view_only", 3, getString(R.string.alert_title_view_only),
                        getString(R.string.alert_view_only)).show(getFragmentManager(), null);
            } else {
                DebugLog.info();
                currentMenuItem = event.folder;
                if (readerView != null) {
                    readerView.saveTypewriterAnnotationIfAvailable();
                }
                int itemId = currentMenuItem.getInt(MenuItem2.KEY_ID);
                // For the three markup tools, a click that is not a selection, made while text is
                // selected and no markup is pending, marks a markup as pending and remembers the
                // clicked view. Any other tool clears the pending flag.
                if (itemId != 103 && itemId != 104 && itemId != 105) {
                    markupPending = false;
                } else if (textSelected && !markupPending && !event.selected) {
                    markupPending = true;
                    if (event.view instanceof MenuItemView) {
                        currentToolView = (MenuItemView) event.view;
                    } else if (event.view instanceof CircleColorView) {
                        colorCircleView = (CircleColorView) event.view;
                    }
                }
                ((PdfActivity) getActivity()).closeAccessoryView();
                readerView.onModeChange(false);
                readerView.dismissPopups();
                if (event.view instanceof MenuItemView) {
                    currentToolView = (MenuItemView) event.view;
                } else if (event.view instanceof CircleColorView) {
                    colorCircleView = (CircleColorView) event.view;
                }
                // A selection click is reported to analytics with the item name in title case.
                if (event.selected) {
                    getApp().trackEvent("Toolbar", "click",
                            String.format("%s Annotation Click",
                                    IAnnotateUtils.toTitleCase(event.folder.getString(MenuItem2.KEY_NAME))));
                    annotationClick = true;
                } else {
                    annotationClick = false;
                }
                // The branch is chosen from the isTab resource. onCreate fills the isTablet field
                // from the same resource, so both agree.
                boolean tablet = getResources().getBoolean(R.bool.isTab);
                // Tablet toggle: clicking the remembered tool again forgets it and leaves action
                // mode. Ids 1, 10, 1002, 1003, 102, 4 and 5 are excluded, so they act on every
                // click.
                if (tablet && lastMenuId == itemId && itemId != 1 && itemId != 10 && itemId != 1002 && itemId != 1003
                        && itemId != 102 && itemId != 4 && itemId != 5) {
                    lastMenuId = -1;
                    exitActionMode(true);
                } else {
                    // On tablets, a new selection while another tool is remembered first finishes
                    // the reader's current action mode.
                    if (lastMenuId != -1 && tablet && event.selected && itemId != 1 && itemId != 10 && itemId != 1002
                            && itemId != 1003 && itemId != 102 && itemId != 4 && itemId != 5) {
                        readerView.onFinishActionMode(true);
                    }
                    // Phone toggle: a repeat click on the remembered tool that is still marked
                    // clicked unclicks it, forgets it and leaves action mode. The excluded ids are
                    // the tablet list plus 1001.
                    if (!tablet && lastMenuId == itemId && currentMenuItem.isClicked() && itemId != 1 && itemId != 10
                            && itemId != 1002 && itemId != 1003 && itemId != 102 && itemId != 1001 && itemId != 4
                            && itemId != 5) {
                        currentMenuItem.setClicked(false);
                        lastMenuId = -1;
                        exitActionMode(true);
                    } else {
                        SearchUtilData.getInstance();
                        // When a search result is current for this file, ids 1 and 10 put the
                        // reader back into viewing, and every tool has the page children set up
                        // again.
                        SearchResults searchResults = SearchUtilData.getSearchResults(documentUri.getEncodedPath());
                        if (searchResults != null && searchResults.currentIndex >= 0) {
                            if (itemId == 1 || itemId == 10) {
                                readerView.setMode(MuPDFView.Mode.Viewing);
                            }
                            readerView.resetupChildren();
                        }
                        switch (itemId) {
                            // Share needs a network; without one an alert shows and nothing else
                            // changes. With one, selectionActive is set, which onActivityResult
                            // clears for request 5, and ShareSessionRunnable runs through
                            // changeTab with saving. The early return skips the lastMenuId
                            // bookkeeping.
                            case 1:
                                if (!com.dorvidex.android.library.whistle.transport.HTTPUtils.isNetworkAvailable(getActivity())) {
                                    AlertDialogFragment.showAlert(getFragmentManager(), "dialog_conn_required",
                                            getString(R.string.alert_connection_required_title),
                                            getString(R.string.alert_connection_required_detail));
                                    return;
                                }
                                AppState.getInstance().selectionActive = true;
                                getApp().trackEvent("Toolbar", "click", "Share Button");
                                changeTab(new ShareSessionRunnable(this), true);
                                return;
                            case 4:
                                readerView.zoomReflow(true);
                                break;
                            case 5:
                                readerView.zoomReflow(false);
                                break;
                            case 6:
                                reflowMode = MuPDFReflowView.ReflowViewMode.NIGHT;
                                applyReflowViewMode();
                                break;
                            case 7:
                                reflowMode = MuPDFReflowView.ReflowViewMode.DAY;
                                applyReflowViewMode();
                                break;
                            case 10:
                                changeTab(new MenuActionRunnable(this), true);
                                break;
                            // Pen: a click that is not a selection saves pending ink first. The
                            // fragment records Ink while the reader goes into Drawing mode, and
                            // the wrist panel is shown.
                            case 101:
                                if (!event.selected) {
                                    readerView.saveDraw();
                                }
                                registerDialogCallbacks(true);
                                mode = MuPDFView.Mode.Ink;
                                readerView.setLinksEnabled(true);
                                readerView.setMode(MuPDFView.Mode.Drawing);
                                break;
                            // The eraser toggles. When it is selected, the next click returns to
                            // drawing and shows the colour item (1001) again; otherwise it enters
                            // Erase, tints the eraser and hides the colours. Undo and redo are
                            // refreshed either way.
                            case 102: {
                                MenuItemView eraserView = (MenuItemView) event.view;
                                View colorsView = activeSubMenu.findViewById(1001);
                                if (eraserView.isSelected()) {
                                    mode = MuPDFView.Mode.Drawing;
                                    readerView.setMode(MuPDFView.Mode.Drawing);
                                    eraserView.updateState(0, false);
                                    colorsView.setVisibility(View.VISIBLE);
                                } else {
                                    mode = MuPDFView.Mode.Erase;
                                    readerView.setMode(MuPDFView.Mode.Erase);
                                    eraserView.updateState(IAnnotateUtils.getColorForItem(getActivity(), event.folder), true);
                                    colorsView.setVisibility(View.GONE);
                                }
                                updateUndoRedoButtons();
                                break;
                            }
                            // On a plain click with text already selected, the selection is marked
                            // up at once through applyMarkupSelection. In every case markupMode
                            // and the reader then stay in highlight mode for further selections.
                            case 103:
                                mode = MuPDFView.Mode.MarkupHighlight;
                                if (!event.selected) {
                                    if (textSelected) {
                                        markupMode = MuPDFView.Mode.MarkupHighlight;
                                    }
                                    textSelected = false;
                                    applyMarkupSelection();
                                    updateUndoRedoButtons();
                                }
                                markupMode = MuPDFView.Mode.MarkupHighlight;
                                readerView.setMode(MuPDFView.Mode.MarkupHighlight);
                                break;
                            // Same flow as highlight, for strike-out.
                            case 104:
                                mode = MuPDFView.Mode.MarkupStrikeOut;
                                if (!event.selected) {
                                    if (textSelected) {
                                        markupMode = MuPDFView.Mode.MarkupStrikeOut;
                                    }
                                    textSelected = false;
                                    applyMarkupSelection();
                                    updateUndoRedoButtons();
                                }
                                markupMode = MuPDFView.Mode.MarkupStrikeOut;
                                readerView.setMode(MuPDFView.Mode.MarkupStrikeOut);
                                break;
                            // Same flow as highlight, for underline.
                            case 105:
                                mode = MuPDFView.Mode.MarkupUnderline;
                                if (!event.selected) {
                                    if (textSelected) {
                                        markupMode = MuPDFView.Mode.MarkupUnderline;
                                    }
                                    textSelected = false;
                                    applyMarkupSelection();
                                    updateUndoRedoButtons();
                                }
                                markupMode = MuPDFView.Mode.MarkupUnderline;
                                readerView.setMode(MuPDFView.Mode.MarkupUnderline);
                                break;
                            // Each shape tool saves pending drawing on a plain click and refreshes
                            // undo and redo before switching; square and line below do the same.
                            case 106:
                                if (!event.selected) {
                                    readerView.saveDraw();
                                    updateUndoRedoButtons();
                                }
                                readerView.setMode(MuPDFView.Mode.CircleShape);
                                mode = MuPDFView.Mode.CircleShape;
                                break;
                            case 107:
                                if (!event.selected) {
                                    readerView.saveDraw();
                                    updateUndoRedoButtons();
                                }
                                readerView.setMode(MuPDFView.Mode.SquareShape);
                                mode = MuPDFView.Mode.SquareShape;
                                break;
                            case 108:
                                if (!event.selected) {
                                    readerView.saveDraw();
                                    updateUndoRedoButtons();
                                }
                                readerView.setMode(MuPDFView.Mode.LineShape);
                                mode = MuPDFView.Mode.LineShape;
                                break;
                            // The reader is switched to FreeText only when free text is not
                            // already the remembered tool.
                            case 109:
                                mode = MuPDFView.Mode.FreeText;
                                if (lastMenuId != 109) {
                                    mode = MuPDFView.Mode.FreeText;
                                    readerView.setMode(MuPDFView.Mode.FreeText);
                                }
                                break;
                            case 110:
                                mode = MuPDFView.Mode.Text;
                                readerView.setMode(MuPDFView.Mode.Text);
                                break;
                            // Zoom ink saves pending drawing on a plain click before switching,
                            // like the pen.
                            case 111:
                                if (!event.selected) {
                                    readerView.saveDraw();
                                }
                                mode = MuPDFView.Mode.ZoomInk;
                                readerView.setMode(MuPDFView.Mode.ZoomInk);
                                break;
                            // Outside the markup modes, undo goes to the page that owns the latest
                            // drawing step and the method falls through to the lastMenuId update.
                            // In a markup mode it undoes the last markup and returns at once.
                            case 1002: {
                                MuPDFView.Mode currentMode = readerView.getMode();
                                if (currentMode != MuPDFView.Mode.MarkupHighlight
                                        && currentMode != MuPDFView.Mode.MarkupStrikeOut
                                        && currentMode != MuPDFView.Mode.MarkupUnderline) {
                                    MuPDFView undoPage = readerView.getCurrentUndoDrawingPage();
                                    if (undoPage != null) {
                                        undoPage.undo();
                                        updateUndoRedoButtons();
                                    }
                                    break;
                                }
                                readerView.undoMarkUp();
                                updateUndoRedoButtons();
                                return;
                            }
                            // Redo mirrors undo: a drawing page outside markup modes, markup redo
                            // with an early return inside them.
                            case 1003: {
                                MuPDFView.Mode currentMode = readerView.getMode();
                                if (currentMode != MuPDFView.Mode.MarkupHighlight
                                        && currentMode != MuPDFView.Mode.MarkupStrikeOut
                                        && currentMode != MuPDFView.Mode.MarkupUnderline) {
                                    MuPDFView redoPage = readerView.getCurrentRedoDrawingPage();
                                    if (redoPage != null) {
                                        redoPage.redo();
                                        updateUndoRedoButtons();
                                    }
                                    break;
                                }
                                readerView.redoMarkUp();
                                updateUndoRedoButtons();
                                return;
                            }
                            default:
                                break;
                        }
                        // For a repeat of the remembered tool, phones clear the id when the item
                        // is now clicked and keep it otherwise, and tablets always clear it. A
                        // different tool becomes the remembered one unless its id is in modeIds.
                        if (lastMenuId == currentMenuItem.getInt(MenuItem2.KEY_ID)) {
                            if (!IAnnotateUtils.isTablet(getActivity())) {
                                if (currentMenuItem.isClicked()) {
                                    lastMenuId = -1;
                                } else {
                                    lastMenuId = currentMenuItem.getInt(MenuItem2.KEY_ID);
                                }
                            } else {
                                lastMenuId = -1;
                            }
                        } else if (Arrays.binarySearch(modeIds, currentMenuItem.getInt(MenuItem2.KEY_ID)) < 0) {
                            menuExpanded = false;
                            lastMenuId = currentMenuItem.getInt(MenuItem2.KEY_ID);
                        }
                    }
                }
            }
        }
    }

    /**
     * Inflates the layout and binds the menus and the style editor. When the activity is finishing
     * it returns the bare view without binding anything. The wrist controller, name label and name
     * container exist only on tablet layouts, so phone code paths must not touch them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_pdf, container, false);
        if (getActivity().isFinishing()) {
            return fragmentView;
        } else {
            gestureDetector = new GestureDetector(getActivity(), gestureListener);
            rootLayout = (RelativeLayout) fragmentView.findViewById(R.id.bg_layout);
            styleLayout = (RelativeLayout) fragmentView.findViewById(R.id.style_layout);

            IAStyleEditerView styleEditerView = (IAStyleEditerView) fragmentView.findViewById(R.id.style_editor);
            styleEditerView.setOnStylePropertyChangeListener(stylePropertyListener);
            mainMenuLayout = (LinearLayout) fragmentView.findViewById(R.id.main_menu_layout);

            contextualMenuLayout = (RelativeLayout) fragmentView.findViewById(R.id.contextual_menu_layout);

            PdfActivity activity = (PdfActivity) getActivity();
            activity.browseDocButton.setSelected(false);
            if (IAnnotateUtils.isTablet(getActivity())) {
                // Menu touch handling also depends on the isTablet field, read from the isTab
                // resource in onCreate.
                if (isTablet) {
                    mainMenuLayout.setOnTouchListener(menuTouchListener);
                }

                RelativeLayout panelLayout = (RelativeLayout) fragmentView.findViewById(R.id.wrist_layout);

                wristMenu = new WristModeController(getActivity(),
                        LayoutInflater.from(getActivity()), panelLayout);

                documentNameText = (TextView) fragmentView.findViewById(R.id.document_name_textview);

                nameContainer = fragmentView.findViewById(R.id.name_container);
                documentNameText.setOnClickListener(new ButtonClickListener(this));
            }

            applyBackgroundColor();

            return fragmentView;
        }
    }

    /**
     * Applies the zoom to the reader and keeps the quick scroller's scale in step. It is ignored
     * until a document is open and laid out.
     */
    public final void setZoomScale(float newScale) {
        if (!hasNoDocument() && isDocumentReady()) {
            readerView.setZoomScale(newScale);
            if (quickScroller != null) {
                quickScroller.setmScale(newScale);
            }
        }
    }

    /**
     * Builds the zoom-ink magnifier pair unless one exists. magnifierView is a bitmap of
     * actualSize docked at the bottom centre, and magnifierWindow is an overlay that frames the
     * rectangle being magnified. x and y are the touch point and width by height the rectangle
     * size. actualSize may be changed in place.
     */
    public final void showMagnifier(float x, float y, int width, int height,
                                    Point actualSize, boolean bottomAligned) {
        if (magnifierWindow == null) {
            AppPreferences.getInstance(getActivity());
            MuPDFPageView pageView;
            int pageIndex;
            // With a single page the displayed view is used; otherwise the reader returns the page
            // view under the touch point together with its index.
            if (readerView.getPageCount() == 1) {
                pageView = (MuPDFPageView) readerView.getDisplayedView();
                pageIndex = readerView.getDisplayedViewIndex();
            } else {
                Pair pageInfo = readerView.getPageViewWithIndex(x, y);
                pageView = (MuPDFPageView) pageInfo.first;
                pageIndex = (Integer) pageInfo.second;
            }
            // Without a page under the touch point, no magnifier is built and magnifierActive is
            // cleared.
            if (pageView == null) {
                magnifierActive = false;
                return;
            }

            float zoomLevel = readerView.getZoomScale();
            // The magnification is how many times the rectangle fits into the target size, the
            // smaller of the two axes. For example, a 600 by 300 target over a 200 by 100
            // rectangle gives 3.
            float targetZoom = Math.min((float) actualSize.x / width, (float) actualSize.y / height);
            // In landscape above zoom 2 the factor shrinks with the zoom, with a floor of 1. For
            // example, 3 at zoom 4 becomes 1.5, and the target shrinks to 300 by 150.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && zoomLevel > 2.0F) {
                targetZoom = targetZoom * 2.0F / zoomLevel;
                if (targetZoom < 1.0F) {
                    targetZoom = 1.0F;
                }
                // The target size shrinks for higher zoom levels, so width and height follow
                actualSize.x = (int) (width * targetZoom);
                actualSize.y = (int) (height * targetZoom);
            }

            Bitmap bitmap = Bitmap.createBitmap(actualSize.x, actualSize.y, Bitmap.Config.ARGB_8888);
            magnifierView = new ZoomInkView(getActivity(), bitmap);
            magnifierView.setPageNumber(pageIndex);
            magnifierView.setCore(core);
            magnifierView.setActualPageSize(new Point((int) (pageView.getWidth() * targetZoom),
                    (int) (pageView.getHeight() * targetZoom)));
            magnifierView.setZoomScale(zoomLevel);
            // The overlay sits below the tab bar unless in full screen, so touch points and bounds
            // are shifted by this amount.
            final int pad2 = fullScreen
                    ? 0
                    : getResources().getDimensionPixelSize(R.dimen.tab_height);
            magnifierView.setSignatureDrawlistener(new PageTouchForwarder(this, pad2));
            RelativeLayout parentView = (RelativeLayout) fragmentView;
            magnifierView.setMagnifierRectSize(new PointF(width, height));
            parentView.addView(magnifierView);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) magnifierView.getLayoutParams();
            params.height = actualSize.y;
            params.width = actualSize.x;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            magnifierWindow = new ToggleOverlayView(this, getActivity(), pad2, pageView.getX(), pageView.getWidth());
            magnifierWindow.setMagnifierRectSize(new PointF(width, height));

            int pageLeft = pageView.getLeft();
            int pageTop = pageView.getTop();

            int absoluteLeft = Math.abs(pageLeft);
            int absoluteTop = Math.abs(pageTop);

            int padding = readerView.getPaddingLeft();
            int padding2 = readerView.getPaddingTop();

            // Both branches give the reader padding minus the page's left or top position. For
            // example, a page at left -50 with padding 0 starts at 50, and one at left 30 starts
            // at -30.
            PointF pageViewStartPoint = new PointF();
            if (pageLeft < 0) {
                pageViewStartPoint.x = absoluteLeft + padding;
            } else {
                pageViewStartPoint.x = padding - absoluteLeft;
            }

            if (pageTop < 0) {
                pageViewStartPoint.y = absoluteTop + padding2;
            } else {
                pageViewStartPoint.y = padding2 - absoluteTop;
            }
            magnifierWindow.setOffset(pageViewStartPoint);
            magnifierView.setPageViewStartPoint(pageViewStartPoint);

            magnifierWindow.setScale(targetZoom);

            magnifierWindow.setMagnifierViewManipulator(magnifierView);

            int halfX = width / 2;
            int halfY = height / 2;
            // The touch point is shifted by pad2 into overlay coordinates, and a width by height
            // rectangle centred on it is clamped inside the overlay. For example, with width 200
            // and pad2 48, x 120 gives left 72, which would start at -28, so the rectangle becomes
            // 0 to 200; x 500 gives 352 to 552.
            float left = x - pad2;
            float top = y - pad2;

            float x1;
            float y1;
            float x2;
            float y2;

            if (left - halfX < 0.0F) {
                x2 = 0.0F + halfX * 2;
                x1 = 0.0F;
            } else if (halfX + left > rootLayout.getMeasuredWidth() - pad2) {
                x2 = rootLayout.getMeasuredWidth() - pad2;
                x1 = x2 - halfX * 2;
            } else {
                x2 = left + halfX;
                x1 = left - halfX;
            }
            if (top - halfY < 0.0F) {
                y1 = 0.0F;
                y2 = 0.0F + halfY * 2;
            } else if (halfY + top > rootLayout.getMeasuredHeight() - pad2) {
                y2 = rootLayout.getMeasuredHeight() - pad2;
                y1 = y2 - halfY * 2;
            } else {
                y1 = top - halfY;
                y2 = halfY + top;
            }

            // Keep the captured rect inside the single page
            if (readerView.getPageCount() == 1) {
                // The rectangle is moved up, keeping its height, when the page ends above the
                // reader's bottom and the rectangle would go past it. For example, page bottom
                // 900, top padding 48 and y2 880 give 928 > 900, so the rectangle ends at 852.
                if (bottomAligned) {
                    int bottom = pageView.getBottom();
                    if (bottom < readerView.getHeight() && padding2 + y2 > bottom) {
                        float limit = bottom - padding2;
                        y1 = limit - Math.abs(y2 - y1);
                        y2 = limit;
                    }
                } else {
                    // Mirror case: a page starting below the padding pulls a rectangle that begins
                    // above it down to the page top.
                    int top2 = pageView.getTop();
                    if (top2 >= padding2 && padding2 + y1 < top2) {
                        float limit = top2 - padding2;
                        y2 = Math.abs(y1 - y2) + limit;
                        y1 = limit;
                    }
                }
            }

            RectF rectToCapture = new RectF(x1, y1, x2, y2);
            magnifierWindow.setRect(rectToCapture);
            rootLayout.addView(magnifierWindow);

            RelativeLayout.LayoutParams windowLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // The margins line the overlay up with the same pad2 offset used when the rectangle
            // was computed.
            windowLayout.setMargins(pad2, pad2, 0, 0);
            magnifierWindow.setLayoutParams(windowLayout);
        }
    }

    /**
     * Request 5 carries the chosen session action in ActionId. Request 101 schedules
     * DocumentReloader after a cancel. Request 102 comes from the plan screen and rebuilds the
     * reader with the refreshed user. Other codes go to the base class.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5:
                AppState.getInstance().selectionActive = false;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    switch (data.getIntExtra("ActionId", -1)) {
                        case R.id.share_btn:
                            IAnnotateUtils.openSessionShare(this, this.session);
                            break;
                        // Offers a name prefilled with " - copy" after the session name.
                        // CreateFolderClickListener gets both the edit field and the session.
                        case R.id.duplicate_btn: {
                            DocumentAnnotations s = this.session;
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialog);
                            builder.setTitle(getString(R.string.duplicate_title));
                            EditText e = new EditText(getActivity());
                            e.setText(s.getName() + " - copy");
                            builder.setView(e);
                            builder.setPositiveButton(getString(R.string.ok), new CreateFolderClickListener(this, e, s));
                            builder.setNegativeButton(getString(R.string.cancel), new DismissKeyboardClickListener(this, e));
                            builder.create();
                            builder.show();
                            break;
                        }
                        // Downloading needs the external storage write permission. Without it a
                        // rationale toast may show and the permission is requested with code 200,
                        // which onRequestPermissionsResult turns into the download once granted.
                        case R.id.download_btn:
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                    Toast.makeText(getActivity(),
                                            getString(R.string.download_to_local_storage_permission_request_msg),
                                            Toast.LENGTH_LONG).show();
                                }
                                requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 200);
                                break;
                            }
                            downloadSessionToLocal();
                            break;
                        // Open-in and export call the same export start and differ only in the
                        // final flag.
                        case R.id.openin_btn:
                            IAnnotateUtils.startExportActivity(getActivity(), this.session.document.localId,
                                    documentSession.info.record.recordId, true);
                            break;
                        case R.id.export_btn:
                            IAnnotateUtils.startExportActivity(getActivity(), this.session.document.localId,
                                    documentSession.info.record.recordId, false);
                            break;
                        // The session name is wrapped in bold tags inside the message. The tag
                        // "dlg_document_delete" is registered in getDialogActionKeys, and
                        // onNegativeClick carries out the removal.
                        case R.id.delete_btn: {
                            String formatted = String.format(getString(R.string.alert_session_delete),
                                    "<b>" + this.session.getName() + "</b>");
                            AlertDialogFragment.showTypedAlert(getFragmentManager(), "dlg_document_delete",
                                    getString(R.string.delete), formatted, 7);
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_CANCELED) {
                    scheduleDelayedAction();
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    user = IAnnotateUtils.getCurrentUser(getActivity());
                    setupReaderView();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Puts the reader in search mode and moves to the page and rectangle of the match.
     */
    public final void showSearchResult(int page, RectF match) {
        readerView.setMode(MuPDFView.Mode.Searching);
        readerView.setDisplayedViewPosition(page, match);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 200 is the storage request made for downloading. Only a single granted result
        // starts the download; anything else shows the denial toast.
        if (requestCode == 200) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadSessionToLocal();
            } else {
                Toast.makeText(getActivity(), getString(R.string.access_denied_for_download_to_local),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The host activity must implement UpdateListener; otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            authenticationCancelListener = (UpdateListener) activity;
        } catch (Exception e) {
            DebugLog.error();
            throw new ClassCastException(activity.toString()
                    + " must implement AuthenticationCancelListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity().isFinishing()) {
            return;
        }

        if (savedInstanceState == null) {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                document = (IADoc) arguments.getParcelable("Document");
            }
        } else {
            document = (IADoc) savedInstanceState.getParcelable("Document");
            noteX = savedInstanceState.getFloat("state_note_x");
            noteY = savedInstanceState.getFloat("state_note_y");
        }

        if (document != null) {
            session = getApp().getSession(document.getSessionId());
        }

        isTablet = getResources().getBoolean(R.bool.isTab);

        BusProvider.getBus().register(this);

        setHasOptionsMenu(true);
        new IntentFilter("com.rendavan.android.iannotate.action.PAGE_MODE_CHANGE");

        DebugLog.info();
    }

    /**
     * Finds the page layout and the page number label, opens the document when core is not yet
     * loaded, and builds the reader unless a password is still needed.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = IAnnotateUtils.getCurrentUser(getActivity());
        pageLayout = (RelativeLayout) view.findViewById(R.id.page_layout);
        pageNumberText = (TextView) view.findViewById(R.id.page_number_text);
        if (core == null && document != null) {
            Uri uri = Uri.parse(document.path());
            new StringBuilder("Uri=").append(uri.toString());
            DebugLog.verbose();
            openDocument(uri);
        }
        landmarkView = (AnnotationsLandmarkView) view.findViewById(R.id.annotationsLandmarkView);
        quickScroller = (QuickScroller) view.findViewById(R.id.quickScrollerView);
        // A protected document without a stored password shows the dialog and returns before
        // setupReaderView. checkPassword then calls setupReaderView once a password authenticates.
        if (core != null && core.needsPassword()) {
            if (password == null) {
                showPasswordDialog((Runnable) null);
                return;
            }
            core.authenticatePassword(password);
        }
        setupReaderView();
    }

    /**
     * Switches this fragment to another document. Bitmaps and the action view are released unless
     * the new file uses reflow. The previous session's listener is detached, pageLayout is emptied
     * and the file is opened. completionTask runs right after setup, or is handed to the password
     * dialog, so it must be non-null on the paths that call it directly.
     */
    public final void setDocument(IADoc newDocument, Runnable completionTask) {
        if (readerView != null && !pdfHost.isReflowSupported(newDocument.path())) {
            readerView.releaseBitmaps();
            readerView.removeActionView();
        }
        document = newDocument;
        if (document != null) {
            if (session != null) {
                // Detaches this screen from the old session before the field is replaced.
                session.listener = null;
            }
            session = getApp().getSession(document.getSessionId());
        }
        DebugLog.info();

        // Empties the layout so setupReaderView can insert the new reader at index 0.
        pageLayout.removeAllViews();
        new StringBuilder("path = ")
                .append(newDocument.path());
        DebugLog.verbose();
        openDocument(Uri.parse(newDocument.path()));
        // A stored password is tried first; only when it is missing or rejected does the dialog
        // appear.
        if (core != null && core.needsPassword()) {
            if (password != null && core.authenticatePassword(password)) {
                setupReaderView();
                completionTask.run();
            } else {
                showPasswordDialog(completionTask);
            }
        } else {
            if (core != null) {
                docSession.setPageCount(core.countPages());
            }
            setupReaderView();
            completionTask.run();
        }
    }

    /**
     * Leaves the current tool. With switchToViewMode the remembered tool is also forgotten. A
     * magnifier in use is removed, and the reader finishes its action mode and reports through
     * OnceCompletionListener; without a reader the callback is called directly with null. If the
     * reader had scrolled the page, the menu reappears and either full screen is left or the top
     * bar is hidden. mode ends as Viewing on every path.
     */
    public final void closeActionMode(CompletionCallback completionCallback, boolean switchToViewMode) {
        registerDialogCallbacks(false);
        if (switchToViewMode) {
            lastMenuId = -1;
        }
        if (readerView != null) {
            if (readerView.getMode() == MuPDFView.Mode.ZoomInk
                    || magnifierWindow != null && magnifierWindow.getVisibility() == View.VISIBLE) {
                removeMagnifier();
            }
            readerView.onFinishActionMode(true,
                    new OnceCompletionListener(this, switchToViewMode, completionCallback),
                    switchToViewMode);
        } else if (completionCallback != null) {
            completionCallback.onComplete(null);
        }

        if (getActivity() != null) {
            ((PdfActivity) getActivity()).closeAccessoryView();
        }
        // getView is read without a check, so this must run while the fragment's view exists.
        View menuParent = getView().findViewById(R.id.menuparent);
        AppPreferences.getInstance(getActivity());

        if (readerView != null && readerView.resetScrollPage()) {
            if (menuParent != null && menuParent.getVisibility() != View.VISIBLE) {
                menuParent.setVisibility(View.VISIBLE);
            }
            if (fullScreen) {
                exitFullScreenAnimated();
            } else {
                ((PdfActivity) getActivity()).animateTopBarHide();
            }
        }
        mode = MuPDFView.Mode.Viewing;
    }

    /**
     * Saves through SaveProgressTask when core has unsaved changes and passes the action along to
     * it. Otherwise the action runs at once; a null action with no changes does nothing.
     */
    public final void saveChangesThen(Runnable action) {
        if (core != null && core.hasChanges()) {
            new SaveProgressTask(this, action).execute(new Void[0]);
        } else if (action != null) {
            action.run();
        }
    }

    /**
     * Closes popups and commits typewriter text, then lets the reader handle the tab change with
     * SaveCompletion wrapping the action. Without a reader the action runs directly and action
     * mode is left.
     */
    public final void changeTab(Runnable actionLess, boolean saveIfNeeded) {
        SaveCompletion action = new SaveCompletion(this, actionLess, saveIfNeeded);
        dismissPopup();
        if (readerView != null) {
            readerView.saveTypewriterAnnotationIfAvailable();
            readerView.onTabChanged(action);
        } else {
            actionLess.run();
            exitActionMode(true);
        }
    }

    /**
     * The "view_only" alert's positive button reports the session to the host; other tags go to
     * the base class.
     */
    @Override
    public final void onPositiveClick(String tag, DialogInterface dialog) {
        if ("view_only".equals(tag)) {
            pdfHost.onSessionChanged(session);
        } else {
            super.onPositiveClick(tag, dialog);
        }
    }

    /**
     * Shows where the session was downloaded to when the download task finishes; other tags go to
     * the base class.
     */
    @Override
    public final void onTaskComplete(String tag, Object result) {
        if ("download_session_to_local".equals(tag)) {
            IAnnotateUtils.showToast(
                    String.format(getString(R.string.toast_downloaded_to), downloadedPath),
                    getActivity());
        } else {
            super.onTaskComplete(tag, result);
        }
    }

    /**
     * Hides the wrist panel and closes action mode without a completion callback.
     */
    public final void exitActionMode(boolean switchToViewMode) {
        registerDialogCallbacks(false);
        closeActionMode((CompletionCallback) null, switchToViewMode);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds this fragment's dialog tags to the base list, so the base class routes those dialog
     * buttons here.
     */
    @Override
    public final String[] getDialogActionKeys() {
        return IAnnotateUtils.concatArrays(super.getDialogActionKeys(),
                new String[]{"view_only", "dlg_document_delete"});
    }

    public final void setHorizontalScroll(int scrollX) {
        readerView.setXScroll(scrollX);
    }

    /**
     * Disables the main menu and restores the default toolbar, running runnable when done. On
     * phones a visible contextual menu slides away and SubmenuAnimationEndListener takes over the
     * runnable; otherwise the phone toolbar is rebuilt at once with fresh enabled views. Tablets
     * animate the side menu away only when transitions are on and the menu is visible; every other
     * case just runs runnable.
     */
    public final void resetToolbar(Runnable runnable) {
        registerDialogCallbacks(false);
        setChildrenEnabled(false, mainMenuLayout);
        if (!IAnnotateUtils.isTablet(getActivity())) {
            if (contextualMenuLayout.getVisibility() == View.VISIBLE) {
                SubmenuAnimationListener listener = new SubmenuAnimationEndListener(this, runnable);
                listener.onAnimationEndRecover = true;
                animateMenuSlide(listener);
            } else {
                buildPhoneToolbar();
                if (runnable != null) {
                    runnable.run();
                }
            }
        } else if (fullScreenTransition && mainMenuLayout.getVisibility() == View.VISIBLE) {
            MenuAnimations.hideMenuView((MenuListView) mainMenuLayout.getChildAt(0), subMenuLayout,
                    new ReloadCompletionListener(this, runnable));
        } else if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Searches from the page now displayed, passing the reader's annotation source so annotations
     * can be searched too.
     */
    public final void startSearch(String query) {
        int startIndex = readerView.getDisplayedViewIndex();
        searchController.startSearch(query, startIndex, readerView.getAnnotationSource());
    }

    @Override
    public final void onNegativeClick(String tag, DialogInterface dialog) {
        // An editable session is deleted and the removal broadcast goes out. Otherwise
        // LoadSharingRunnable runs as the "task_remove_entity" task with a wait message.
        if ("dlg_document_delete".equals(tag)) {
            DebugLog.info();
            if (this.session.canEdit()) {
                this.session.delete();
                broadcastRemoveSession(this.session);
            } else {
                DocumentAnnotations sessionToRemove = this.session;
                getNavigationController().executeRunnable(new LoadSharingRunnable(this, sessionToRemove),
                        "task_remove_entity", null, true, getString(R.string.progress_wait));
            }
        } else {
            super.onNegativeClick(tag, dialog);
        }
    }

    public final void setVerticalScroll(int scrollY) {
        readerView.setYScroll(scrollY);
    }

    /**
     * Ignored until a document is open and the reader is laid out; setupReaderView relies on this
     * when it restores the saved page.
     */
    public final void setPageIndex(int newIndex) {
        if (!hasNoDocument() && isDocumentReady()) {
            readerView.setDisplayedViewIndex(newIndex);
        }
    }

    /**
     * With visible set, scrolls the page by scrollBy so the typewriter stays above the keyboard and
     * hides the main menu meanwhile; listener hears when the page has moved. Otherwise the page
     * scroll is reset and the menu shows again.
     */
    public final void adjustOnKeyBoardVisibility(boolean visible, int scrollBy, OnViewAdjustedListener listener) {
        // getView is read without a check, so callers must only use this while the view exists.
        View mainMenu = getView().findViewById(R.id.menuparent);
        if (visible) {
            if (mainMenu != null) {
                mainMenu.setVisibility(View.INVISIBLE);
            }
            readerView.scrollPageWithDistanceY(scrollBy, toActionCallback(listener));
        } else if (readerView != null && readerView.resetScrollPage()) {
            if (mainMenu != null && mainMenu.getVisibility() != View.VISIBLE) {
                mainMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Scrolls the page by the typewriter's growth in height.
     */
    public final void moveViewOnTypeWriterHeightChanged(int heightDifference, OnViewAdjustedListener listener) {
        readerView.scrollPageWithDistanceY(heightDifference, toActionCallback(listener));
    }

    /**
     * Removes the typewriter being edited and deletes its annotation; the page scroll is reset
     * afterwards.
     */
    public final void deleteAnnotation(TypeWriterView typeWriterView) {
        if (typeWriterView != null && typeWriterView.getParent() != null) {
            ((ViewGroup) typeWriterView.getParent()).removeView(typeWriterView);
        }
        // After the reader deletes the annotation, the page scroll and the menu are put back the
        // same way as when the keyboard hides.
        readerView.deleteAnnotation(new CompletionCallback() {
            @Override
            public void onComplete(Object result) {
                adjustOnKeyBoardVisibility(false, 0, null);
            }
        });
    }

    /**
     * Leaves the annotation mode once the typewriter is saved.
     */
    public final void quitActionMode() {
        exitActionMode(true);
    }

    /**
     * Adapts the listener to the reader's callback type. A null listener becomes a null callback
     * rather than a wrapper.
     */
    private static ActionCallback toActionCallback(final OnViewAdjustedListener listener) {
        if (listener == null) {
            return null;
        }
        return new ActionCallback() {
            @Override
            public void onAction() {
                listener.onViewAdjusted();
            }
        };
    }

    /**
     * Prepares a saving dialog that cannot be cancelled and has no progress bar.
     * SaveOnShowListener reacts when it is shown.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().isFinishing()) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.message_saving));
        progressDialog.setOnShowListener(new SaveOnShowListener(this));
    }

    /**
     * Closes the popup on the displayed page, if there is one.
     */
    public void dismissPopup() {
        if (readerView != null) {
            MuPDFView pageView = (MuPDFView) readerView.getDisplayedView();
            if (pageView != null) {
                pageView.dismissPopup(false);
            }
        }
    }

    /**
     * Saves unsaved ink before forcing viewing mode, then empties pageLayout so the reader views
     * go with the view hierarchy.
     */
    @Override
    public final void onDestroyView() {
        if (readerView != null) {
            readerView.saveDraw();
            readerView.setMode(MuPDFView.Mode.Viewing);
        }
        pageLayout.removeAllViews();
        super.onDestroyView();
    }

    /**
     * These keys match the ones onCreate reads back. The action mode and full screen flags are
     * stored as well.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("Document", document);
        outState.putFloat("state_note_x", noteX);
        outState.putFloat("state_note_y", noteY);
        outState.putBoolean("ActionMode", actionModeActive);
        outState.putBoolean("isInFullScreenMode", fullScreen);
    }

    @Override
    public Document getDocument() {
        return documentSession;
    }

    /**
     * For documents that are neither PDF nor images, compares the user's expiry time with the
     * current UTC time and logs the result. The method returns true on every path. docSession and
     * user must be set before it is called.
     */
    @Override
    public boolean isValidDocForCurrentTier() {
        String mimeType = docSession.getMimeType();
        Date dateLocalNow = IAnnotateUtils.convertTimeZone(new Date(System.currentTimeMillis()),
                TimeZone.getTimeZone("UTC"));
        DebugLog.verbose();
        new StringBuilder("Expires At: ")
                .append(IAnnotateUtils.formatDate("yyyy-MM-dd HH:mm:ss", new Date(user.getExpiresAt())))
                .append(", Current Time: ").append(IAnnotateUtils.formatDate("yyyy-MM-dd HH:mm:ss", dateLocalNow));
        DebugLog.verbose();
        if (!TextUtils.isEmpty(mimeType) && !"application/pdf".equals(mimeType) && !mimeType.contains("image")
                && (!user.isActive() || user.getExpiresAt() < dateLocalNow.getTime())) {
            DebugLog.verbose();
        }
        return true;
    }

    /**
     * Opens the note popup at the tapped point on the page under it and remembers that point for
     * the text that follows, then leaves action mode. A point off any page is only logged.
     */
    @com.squareup.otto.Subscribe
    public void onAddAnnotationEvent(AddAnnotationEvent event) {
        MuPDFView pageView = readerView.getPageView(event.x, event.y);
        if (pageView == null) {
            DebugLog.verbose();
        } else {
            pageView.showTextPopup(event.x, event.y);
            noteX = event.x;
            noteY = event.y;
            exitActionMode(true);
        }
    }

    /**
     * Reloads the annotations of the page named in the event.
     */
    @com.squareup.otto.Subscribe
    public void onAnnotationDeleted(AnnotationDeletedEvent event) {
        if (readerView != null) {
            readerView.reloadAnnotations(event.pageNo);
        }
    }

    @com.squareup.otto.Subscribe
    public void onAnnotationEditCompleteEvent(AnnotationEditCompleteEvent event) {
        updateUndoRedoButtons();
    }

    @Override
    public void onAnnotationEditDone(Annotation annotation) {
    }

    @Override
    public void onAnnotationEdited(Annotation annotation) {
    }

    /**
     * After ink is saved, the eraser in the active sub menu is disabled unless it is the selected
     * tool. Shapes and markup refresh undo and redo.
     */
    @Override
    public void onAnnotationSaveComplete(Annotation.Type type) {
        switch (type) {
            case INK: {
                View eraserView = activeSubMenu.findViewById(102);
                if (eraserView != null && !eraserView.isSelected()) {
                    eraserView.setEnabled(false);
                }
                break;
            }
            case SHAPE:
            case MARKUP:
                updateUndoRedoButtons();
                break;
            default:
                break;
        }
    }

    /**
     * Records a numeric code for ink, line and square or circle annotations; other types leave the
     * previous value in place.
     */
    @Override
    public void onAnnotationSelected(Annotation annotation) {
        if (annotation.type == Annotation.Type.INK) {
            selectedAnnotationType = 2;
        } else if (annotation.type == Annotation.Type.LINE) {
            selectedAnnotationType = 12;
        } else if (annotation.type == Annotation.Type.SQUARE || annotation.type == Annotation.Type.CIRCLE) {
            selectedAnnotationType = 13;
        }
    }

    /**
     * Text edited for an existing annotation of a listed type is stored on it. The "contents"
     * event fires only for annotations written by this user, and the page reloads its annotations
     * and returns to viewing. With no annotation, a new text note is placed at the point saved by
     * onAddAnnotationEvent.
     */
    @com.squareup.otto.Subscribe
    public void onAnnotationTextChanged(TextAnnotationEditedEvent event) {
        Annotation annotation = event.annotation;
        if (annotation != null) {
            if (!isTablet) {
                PointF pageSize = ((MuPDFPageView) readerView.getDisplayedView()).getPageSize();
                for (Object pageAnnotation : readerView.getAnnotationSource().getPageAnnotations(event.pageNumber,
                        (int) pageSize.x, (int) pageSize.y)) {
                }
            }

            switch (annotation.type) {
                case TEXT:
                case INK:
                case LINE:
                case CIRCLE:
                case SQUARE:
                case HIGHLIGHT:
                case STRIKEOUT:
                case UNDERLINE: {
                    annotation.setText(event.text);
                    MuPDFPageView page = (MuPDFPageView) readerView.getPageAt(event.pageNumber);
                    if (page != null) {
                        if (annotation.getIa4Annotation().isAuthoredByUser()) {
                            annotation.fireEvent("contents", event.text);
                        }
                        page.loadAnnotations();
                        readerView.setMode(MuPDFView.Mode.Viewing);
                        mode = MuPDFView.Mode.Viewing;
                    }
                    break;
                }
                default:
                    break;
            }
        } else {
            MuPDFPageView page = (MuPDFPageView) readerView.getPageView(noteX, noteY);
            if (page != null) {
                page.addTextAnnotation(event.text, noteX, noteY);
                exitActionMode(true);
            }
        }
    }

    /**
     * Back from a sub menu: tablets hide the side strip and leave action mode, phones slide the
     * main menu back in.
     */
    @com.squareup.otto.Subscribe
    public void onBackButtonClick(BackButtonEvent event) {
        if (IAnnotateUtils.isTablet(getActivity())) {
            subMenuLayout.setVisibility(View.GONE);
            exitActionMode(true);
        } else {
            showMainMenu();
        }
    }

    @com.squareup.otto.Subscribe
    public void onBackgroundChangeEvent(BackgroundColorChangeEvent event) {
        applyBackgroundColor();
    }

    /**
     * Hides the wrist panel on every change. The change is passed to the base class, and an active
     * tool is left, only while the fragment is visible.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        registerDialogCallbacks(false);
        if (isVisible()) {
            super.onConfigurationChanged(newConfig);
            if (mode != MuPDFView.Mode.Viewing) {
                exitActionMode(true);
            }
        }
    }

    /**
     * Opens the toolbar tool that matches an annotation chosen from a context menu. For shapes the
     * chosen sub tool is saved under "shape". In full screen the menu is made visible first, and
     * the click is posted, so it runs after the current event finishes.
     */
    @Override
    public void onContextMenuClick(Annotation.Type type, AnnotationMeta meta) {
        DebugLog.verbose();
        if (!isValidDocForCurrentTier()) {
            Intent intent = new Intent(getActivity(), MyPlanActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("Advertising Position", 1);
            intent.putExtras(extras);
            startActivityForResult(intent, 102);
        } else {
            View view = null;
            switch (type) {
                case INK: {
                    // Picks the first of the pen and zoom-ink tools present in the menu; only one
                    // of them is shown at a time as the item's chosen sub tool.
                    int[] penItems = {101, 111};
                    for (int i = 0; i < penItems.length; i++) {
                        view = mainMenuLayout.findViewById(penItems[i]);
                        if (view != null) {
                            break;
                        }
                    }
                    break;
                }
                case SHAPE: {
                    // Tries line, square, then circle and takes the first one present.
                    int[] shapeItems = {108, 107, 106};
                    for (int i = 0; i < shapeItems.length; i++) {
                        view = mainMenuLayout.findViewById(shapeItems[i]);
                        if (view != null) {
                            break;
                        }
                    }

                    // A subtool id of -1 means the context menu named none, so the stored shape
                    // choice stays.
                    if (meta.subtoolId != -1) {
                        AppPreferences.getInstance(getActivity()).putInt("shape", meta.subtoolId);
                    }
                    break;
                }
                default:
                    break;
            }
            if (view != null) {
                if (fullScreen) {
                    if (isTablet) {
                        mainMenuLayout.setPadding(0,
                                getResources().getDimensionPixelSize(R.dimen.doc_name_label_height),
                                0, 0);
                    }
                    mainMenuLayout.setVisibility(View.VISIBLE);
                    menuExpanded = true;
                }
                new Handler().post(new PerformClickRunnable(this, view));
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onDeletedTextAnnotation(TextAnnotationDeleteEvent event) {
        // Page number -1 deletes the annotation the reader has selected; otherwise the page and
        // index in the event say which one.
        if (event.pageNumber == -1) {
            readerView.deleteAnnotation(null);
        } else {
            readerView.deleteAnnotation(event.pageNumber, event.annotationIndex, null);
        }
    }

    @com.squareup.otto.Subscribe
    public void onDrawingEmpty(EmptyDrawingEvent event) {
        DebugLog.info();
    }

    @com.squareup.otto.Subscribe
    public void onEditingDone(EditingDoneEvent event) {
        exitActionMode(event.changeMode);
    }

    /**
     * Phone sub menu for a main menu item. Any text selection is dropped first. A
     * ToolPropertiesView is built with sub tools on the left, a divider when there are properties,
     * and properties on the right. It then slides up from below while the main menu slides up and
     * out; nothing happens when both lists are empty.
     */
    @com.squareup.otto.Subscribe
    public void onMainMenuItemClick(MenuListEvent event) {
        if (textSelected) {
            if (readerView != null) {
                readerView.removeSelectionOnModeChange();
            }
            textSelected = false;
        }
        ArrayList properties = event.items;
        ArrayList subtools = event.selected;

        if (subtools != null && subtools.size() > 0 || properties != null && properties.size() > 0) {
            ToolPropertiesView subMenu = new ToolPropertiesView(getActivity(), event.folder);
            subMenu.setOnStylePropertyChangeListener(stylePropertyListener);
            contextualMenuLayout.removeAllViews();

            // The view's fields are filled by hand before populating, so populateSubTools and
            // populateProperties read these lists.
            subMenu.propertyIds = properties;
            subMenu.subtools = subtools;
            subMenu.removeAllViews();
            LinearLayout container = new LinearLayout(subMenu.getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.CENTER);
            container.setBackgroundColor(subMenu.getResources().getColor(R.color.file_browser_bg));
            subMenu.addView(container);
            ((LinearLayout.LayoutParams) container.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout subtoolsLayout = new LinearLayout(subMenu.getContext());
            container.addView(subtoolsLayout);
            ((LinearLayout.LayoutParams) subtoolsLayout.getLayoutParams()).width = LinearLayout.LayoutParams.WRAP_CONTENT;
            ImageView done = new ImageView(subMenu.getContext());
            done.setOnClickListener(new DismissClickListener(subMenu));
            done.setImageResource(R.drawable.ic_done);
            subMenu.populateSubTools(subtoolsLayout);
            subMenu.divider = new ImageView(subMenu.getContext());
            // The divider is added only when there are properties to separate from the sub tools.
            if (subMenu.propertyIds != null && subMenu.propertyIds.size() > 0) {
                subMenu.divider.setImageResource(R.drawable.vertical_divider_light);
                container.addView(subMenu.divider);
                LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) subMenu.divider.getLayoutParams();
                int margin = IAnnotateUtils.dpToPx(subMenu.getContext(), 16);
                dividerParams.setMargins(margin, 0, margin, 0);
            }
            subMenu.propertiesLayout = new LinearLayout(subMenu.getContext());
            container.addView(subMenu.propertiesLayout);
            ((LinearLayout.LayoutParams) subMenu.propertiesLayout.getLayoutParams()).width =
                    LinearLayout.LayoutParams.WRAP_CONTENT;
            subMenu.populateProperties(subMenu.propertiesLayout);

            subMenu.setBackgroundColor(Color.BLACK);
            // Item 109 shows only its sub tools; the properties and divider are hidden.
            if (subMenu.item.getInt(MenuItem2.KEY_ID) == 109) {
                subMenu.propertiesLayout.setVisibility(View.GONE);
                subMenu.divider.setVisibility(View.GONE);
            }
            contextualMenuLayout.addView(subMenu);
            ((RelativeLayout.LayoutParams) subMenu.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
            SubmenuAnimationListener listener = new SubmenuAnimationListener(this);
            listener.showSubmenu = true;
            contextualMenuLayout.setVisibility(View.VISIBLE);
            // Disable the main menu while the sub menu is shown
            setChildrenEnabled(false, mainMenuLayout);
            View mainMenu = mainMenuLayout;

            // The sub menu starts one own height below and ends in place, while the main menu
            // moves one own height up. Both keep their end position, and the shared listener hears
            // both ends.
            TranslateAnimation subMenuAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
            subMenuAnimation.setDuration(100L);
            subMenuAnimation.setFillAfter(true);
            subMenuAnimation.setAnimationListener(listener);
            subMenu.startAnimation(subMenuAnimation);

            TranslateAnimation mainMenuAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
            mainMenuAnimation.setDuration(100L);
            mainMenuAnimation.setFillAfter(true);
            mainMenuAnimation.setAnimationListener(listener);
            mainMenu.startAnimation(mainMenuAnimation);
            activeSubMenu = subMenu;

            event.folder.getInt(MenuItem2.KEY_ID);
        }
    }

    @com.squareup.otto.Subscribe
    public void onMarkupCompleteEvent(MarkupEvent event) {
        updateUndoRedoButtons();
    }

    @Override
    public void onPdfPageSingleTap() {
    }

    /**
     * A cleared selection puts the fragment's mode back to viewing; the reader's mode is left
     * alone.
     */
    @com.squareup.otto.Subscribe
    public void onSelectedAnnotationDeleted(ClearEvent event) {
        mode = MuPDFView.Mode.Viewing;
    }

    /**
     * Jumps to the first page when the reader switches to single page mode.
     */
    @com.squareup.otto.Subscribe
    public void onSinglePageModeEvent(SinglePageModeEvent event) {
        readerView.setDisplayedViewIndex(0);
    }

    /**
     * Tablet side strip for the remembered tool. A text selection is dropped unless the item is a
     * markup tool. The magnifier is removed unless the item is zoom ink. Items outside the current
     * tool's group are ignored. The strip is built only for no item or the remembered item, and it
     * lists colour circles (item 1001) and sub tool views.
     */
    @com.squareup.otto.Subscribe
    public void onTabletMainMenuItemClick(ListEvent event) {
        if (textSelected && event.folder != null) {
            int itemId = event.folder.getInt(MenuItem2.KEY_ID);
            if (itemId != 103 && itemId != 104 && itemId != 105) {
                if (readerView != null) {
                    readerView.removeSelectionOnModeChange();
                }
                textSelected = false;
            }
        }

        if (!isHidden()) {
            if (event.folder != null
                    && event.folder.getInt(MenuItem2.KEY_ID) != 111
                    && magnifierWindow != null
                    && magnifierWindow.getVisibility() == View.VISIBLE) {
                removeMagnifier();
            }

            // Switching between the three shapes, or among markup ids 103 to 105 and 3, counts as
            // the same group and continues. For example, current 103 and new 104 continue, while
            // current 106 and new 103 return.
            if (event.folder != null && currentMenuItem != null
                    && event.folder.getInt(MenuItem2.KEY_ID) != currentMenuItem.getInt(MenuItem2.KEY_ID)) {
                int id = event.folder.getInt(MenuItem2.KEY_ID);
                int currentId = currentMenuItem.getInt(MenuItem2.KEY_ID);
                boolean sameGroup;
                if (currentId != 108 && currentId != 106 && currentId != 107) {
                    sameGroup = (currentId == 103 || currentId == 104 || currentId == 105 || currentId == 3)
                            && (id == 103 || id == 104 || id == 105 || id == 3);
                } else {
                    sameGroup = id == 108 || id == 106 || id == 107;
                }
                if (!sameGroup) {
                    return;
                }
            }
            if (event.folder == null || lastMenuId == event.folder.getInt(MenuItem2.KEY_ID)) {
                if (event.items != null && event.items.size() > 0) {
                    ArrayList items = event.items;
                    int offset = event.count;
                    MenuItem2 folder = event.folder;
                    // The strip starts event.count pixels below the tab bar, or below the name
                    // label in full screen.
                    int topMargin = !fullScreen
                            ? offset + getResources().getDimensionPixelSize(R.dimen.tab_height)
                            : offset + getResources().getDimensionPixelSize(R.dimen.doc_name_label_height);
                    // Any previous strip is detached before a new one is built, so only one is on
                    // screen.
                    if (subMenuLayout != null && subMenuLayout.getParent() != null) {
                        ((ViewGroup) subMenuLayout.getParent()).removeView(subMenuLayout);
                    }
                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    if (items != null && items.size() > 0) {
                        // A new list is made for each strip and shared through AppState, so views
                        // from an old strip are not kept.
                        selectedItemViews = new ArrayList<>();
                        subMenuLayout = new LinearLayout(getActivity());
                        subMenuLayout.setClickable(true);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                IAnnotateUtils.dpToPx((Context) getActivity(), 50),
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.topMargin = topMargin;
                        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.tab_height);
                        subMenuLayout.setLayoutParams(params);
                        subMenuLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        subMenuLayout.setOrientation(LinearLayout.VERTICAL);
                        subMenuLayout.setBackgroundColor(getResources().getColor(R.color.file_browser_bg));
                        for (int i = 0; i < items.size(); i++) {
                            MenuItem2 item = (MenuItem2) items.get(i);
                            if (item.getInt(MenuItem2.KEY_ID) == 1001) {
                                LinearLayout colorLayout = new LinearLayout(getActivity());
                                colorLayout.setOrientation(LinearLayout.VERTICAL);
                                colorLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                // The default colours come from the folder's id and are parsed
                                // with Color.parseColor.
                                String[] defaultColors = IAnnotateUtils.getExtensionsForType(folder.getInt(MenuItem2.KEY_ID));
                                for (int j = 0; j < defaultColors.length; j++) {
                                    new StringBuilder("parent id ")
                                            .append(folder.getInt(MenuItem2.KEY_ID))
                                            .append(" Key ")
                                            .append(IAnnotateUtils.getColorPrefKey(folder.getInt(MenuItem2.KEY_ID)));
                                    DebugLog.verbose();
                                    // Colour j is stored under the folder's colour key followed by
                                    // j, and the selected slot under the key followed by "index",
                                    // defaulting to slot 0. The selected slot is also saved as the
                                    // tool setting.
                                    int colorFromPalette = AppPreferences.getInstance(getActivity())
                                            .getIntOrDefault(IAnnotateUtils.getColorPrefKey(folder.getInt(MenuItem2.KEY_ID)) + j,
                                                    Color.parseColor(defaultColors[j]));
                                    int selectedIndex = AppPreferences.getInstance(getActivity())
                                            .getIntOrDefault(IAnnotateUtils.getColorPrefKey(folder.getInt(MenuItem2.KEY_ID))
                                                    + "index", 0);
                                    CircleColorView colorView = new CircleColorView(getActivity(), colorFromPalette);
                                    colorView.setSelectioColor(Color.WHITE);
                                    colorView.setTag(Integer.valueOf(j));
                                    if (j == selectedIndex) {
                                        colorView.setSelected(true);
                                        IAnnotateUtils.saveToolSettings(getActivity(), folder.getInt(MenuItem2.KEY_ID), j);
                                    }
                                    colorView.setOnClickListener(new CircleColorClickListener(this, folder, colorView));
                                    colorLayout.addView(colorView);
                                }
                                subMenuLayout.addView(colorLayout);
                            } else {
                                LinearLayout itemLayout = new LinearLayout(getActivity());
                                MenuItemView itemView = new MenuItemView(getActivity(), item);
                                itemView.setOnClickListener(new PostEventClickListener(this, item));
                                itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                                itemLayout.addView(itemView);
                                selectedItemViews.add(itemView);
                                subMenuLayout.addView(itemLayout);
                            }
                        }
                        ImageView done = new ImageView(getActivity());
                        done.setOnClickListener(new BackButtonClickListener(this));
                        done.setImageResource(R.drawable.ic_done);
                        AppState.getInstance().selectedItems = selectedItemViews;
                        DebugLog.verbose();
                        RelativeLayout.LayoutParams anchorLayout =
                                (RelativeLayout.LayoutParams) subMenuLayout.getLayoutParams();
                        new StringBuilder("anchor get location=").append(anchorLayout.topMargin);
                        DebugLog.verbose();
                        pageLayout.addView(subMenuLayout);
                        MenuAnimations.slideInMenuRight(subMenuLayout);
                    }
                    // The tablet strip becomes the active sub menu, so undo, redo and eraser
                    // lookups search it.
                    activeSubMenu = subMenuLayout;
                } else if (subMenuLayout != null && subMenuLayout.getParent() != null) {
                    ((ViewGroup) subMenuLayout.getParent()).removeView(subMenuLayout);
                }
            }
        }
    }

    /**
     * A deselect event puts the reader back into viewing.
     */
    @com.squareup.otto.Subscribe
    public void onTextDeselectedEvent(RefreshEvent event) {
        readerView.setMode(MuPDFView.Mode.Viewing);
    }

    @com.squareup.otto.Subscribe
    public void onTextSelectedEvent(TextSelectionEvent event) {
        textSelected = true;
    }

    /**
     * When a typewriter edit completes, the reader and the fragment both return to viewing.
     */
    @com.squareup.otto.Subscribe
    public void onTypewriterAnnotationEditCompleteEvent(TypeWriterAnnotationEditedEvent event) {
        readerView.setMode(MuPDFView.Mode.Viewing);
        mode = MuPDFView.Mode.Viewing;
    }

    /**
     * A ready event puts the reader and the fragment into free text mode for typewriter editing.
     */
    @com.squareup.otto.Subscribe
    public void onTypewriterAnnotationEditEvent(ReadyEvent event) {
        readerView.setMode(MuPDFView.Mode.FreeText);
        mode = MuPDFView.Mode.FreeText;
    }

    /**
     * Refreshes the landmark strip with all annotations from the reader and resets the activity's
     * search panel when it was showing annotations.
     */
    @com.squareup.otto.Subscribe
    public void onUpdateLandmarkViewEventCalled(UpdateLandmarkViewEvent event) {
        ArrayList annotations = readerView.getAllIA4Annotations();
        landmarkView.loadAnnotations(annotations);
        PdfActivity ia = (PdfActivity) getActivity();
        if (ia.searchViews == SearchUtilData.Views.ANNOTATIONS) {
            ia.searchViews = SearchUtilData.Views.NONE;
        }
    }

    @Override
    public void performPickFor(FilePicker picker) {
    }

    /**
     * The page number label shows unless the "SeekBarEnabled" preference, true by default, has
     * been turned off.
     */
    @Override
    public final void onResume() {
        boolean isSeekBarEnabled = AppPreferences.getInstance(getActivity())
                .getBooleanOrDefault("SeekBarEnabled", true);
        pageNumberText.setVisibility(isSeekBarEnabled ? View.VISIBLE : View.GONE);
        super.onResume();
    }

    /**
     * Cancels a running search before the fragment goes into the background.
     */
    @Override
    public final void onPause() {
        if (searchController != null) {
            searchController.cancelSearch();
        }
        super.onPause();
    }

    /**
     * Rebuilds the reader's page children when asked over the bus.
     */
    @com.squareup.otto.Subscribe
    public void resetChildrenViews(ResetChildViewsEvent event) {
        readerView.resetupChildren();
    }

    /**
     * Unregisters from the bus unless busRegistered is set. It stops core alerts, releases every
     * page bitmap, destroys core and broadcasts ACTION_UPDATE_MUPDF_CORE, then drops core.
     */
    @Override
    public final void onDestroy() {
        if (!busRegistered) {
            BusProvider.getBus().unregister(this);
        }
        if (core != null) {
            core.stopAlerts();
        }
        if (colorPalette != null) {
            colorPalette = null;
        }
        if (readerView != null) {
            readerView.applyToChildren(new ReleaseBitmapsViewMapper(this));
        }
        if (core != null) {
            core.onDestroy();
            Intent intent = new Intent("com.rendavan.android.iannotate.action.ACTION_UPDATE_MUPDF_CORE");
            getActivity().sendBroadcast(intent);
        }
        core = null;
        super.onDestroy();
    }

    /**
     * Tablet only, and only for events whose text matches this file's encoded path. A started
     * action runs startSearch and a stopped one stops the controller.
     */
    @com.squareup.otto.Subscribe
    public void searchStartedEvent(SearchActionEvent event) {
        if (isTablet && event.text != null && event.text.equals(documentUri.getEncodedPath())) {
            if (event.action == SearchActionEvent.Action.STARTED) {
                startSearch(event.query);
            } else if (event.action == SearchActionEvent.Action.STOPPED) {
                searchController.stopSearch();
            }
        }
    }

    /**
     * The reader's menu callback maps true to entering full screen and false to leaving it with
     * the animation.
     */
    @Override
    public void toggleMenu(boolean enterFullscreen) {
        if (enterFullscreen) {
            enterFullScreen();
        } else {
            exitFullScreenAnimated();
        }
    }

    /**
     * Adds the download tag so the base class routes that task's completion to onTaskComplete.
     */
    @Override
    public final String[] getTaskCompletionKeys() {
        return IAnnotateUtils.concatArrays(super.getTaskCompletionKeys(),
                new String[]{"download_session_to_local"});
    }

    /**
     * Unwinds one level per back press. First the tablet strip or phone contextual menu closes,
     * then a text or free-text tool is left, then a page popup is dismissed; reflow documents also
     * consume back. Finally full screen is left. It returns false only when none of these applied.
     */
    @Override
    public final boolean onBackPressed() {
        if (IAnnotateUtils.isTablet(getActivity())) {
            if (subMenuLayout != null && subMenuLayout.getParent() != null) {
                subMenuLayout.setVisibility(View.GONE);
                exitActionMode(true);
                return true;
            }
            if (mode == MuPDFView.Mode.Text || mode == MuPDFView.Mode.FreeText) {
                exitActionMode(true);
                return true;
            }
        } else {
            if (contextualMenuLayout.getVisibility() == View.VISIBLE) {
                showMainMenu();
                mode = MuPDFView.Mode.Viewing;
                return true;
            }
            if (mode == MuPDFView.Mode.Text || mode == MuPDFView.Mode.FreeText) {
                exitActionMode(true);
                return true;
            }
        }

        // Without a reader or a displayed page, back is not consumed here.
        MuPDFView pageView = readerView != null ? (MuPDFView) readerView.getDisplayedView() : null;
        boolean result;
        if (pageView != null) {
            if (pageView.dismissPopup(false) || pdfHost.isReflowSupported(documentUri.getPath())) {
                result = true;
            } else if (AppState.getInstance().fullscreen) {
                leaveFullScreen();
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
