/*
 * Lists the documents of one session, with search, sort and per-document actions. onCreate finds
 * the session from the SessionId argument or saved state, and registers a bus subscriber and a
 * rename broadcast receiver that onDestroy releases. onViewCreated wires the RecyclerView, the
 * toolbar listeners and the render queue, restores any saved search, and sorts. The adapter, view
 * holder and helper listener classes read and write this fragment's package-level fields directly,
 * such as documents, sortMode, selectedDocumentId and session. Per-document actions come back from
 * a modal activity through onActivityResult, and a download runs as a DownloadTask whose
 * completion shows the saved path.
 */
package com.rendavan.iannotate.fragment;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.annotation.Document;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.model.DocumentMeta;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.TaskQueue;
import com.rendavan.iannotate.view.ColorWindow;
import com.rendavan.iannotate.view.MontserratEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocumentBrowserFragment extends BaseFragment
{
    static final String TAG = DocumentBrowserFragment.class.getSimpleName();
    public DocumentAdapter documentAdapter;
    /**
     * Set from session.getAnnotations() and narrowed by filterDocuments. It starts as an empty
     * list, so getItemCount works before a session is found.
     */
    public List documents;
    public DocumentSelectListener documentSelectListener;
    /**
     * Set by DownloadTask and read by onTaskComplete for the toast.
     */
    String downloadPath;
    /**
     * Record id of the document whose action modal was opened, or -1 when none is selected. The
     * modal's actions and the delete dialog look the document up by this id, and dismissing that
     * dialog resets it.
     */
    int selectedDocumentId;
    ImageView clearSearchButton;
    public MontserratEditText searchEditText;
    public DocumentAnnotations session;
    ImageView sortButton;
    TextView sortLabel;
    // 100 sorts by name, 101 by modification date
    int sortMode;
    ColorWindow sortPopup;
    private final ParentHolder documentSubscriber;
    private BroadcastReceiver renameReceiver;
    /**
     * True only between registration in onCreate and release in onDestroy, so when the host was
     * finishing and nothing was registered, nothing is unregistered.
     */
    private boolean receiversRegistered;
    RecyclerView recyclerView;
    TextView noResultsView;
    final ImeBackHandler imeBackHandler;
    final SearchTextWatcher searchTextWatcher;
    /**
     * Created in onViewCreated; DocumentAdapter appends thumbnail loaders to it.
     */
    TaskQueue renderQueue;
    private SearchClickListener toolbarClickListener;

    public DocumentBrowserFragment()
    {
        documents = new ArrayList();
        // Date order is the default.
        sortMode = 101;
        searchTextWatcher = new SearchTextWatcher(this);
        toolbarClickListener = new SearchClickListener(this);
        imeBackHandler = new ImeBackHandler(this);
        documentSubscriber = new ParentHolder(this);
        renameReceiver = new RenameDocumentReceiver(this);
        selectedDocumentId = -1;
    }

    /**
     * Phones keep the linear layout from onViewCreated. Only tablets, which get a
     * GridLayoutManager there, change the span count: portrait (1) gives 2 columns and landscape
     * (2) gives 3, while any other orientation keeps the current count.
     */
    private void updateLayoutColumns(Configuration configuration)
    {
        if(IAnnotateUtils.isTablet(getActivity()))
        {
            if(configuration.orientation == 1)
                ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(2);
            else if(configuration.orientation == 2)
                ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanCount(3);
        }
    }

    /**
     * A new popup is built on each call and kept in sortPopup, so the sort listeners can dismiss
     * it after they change sortMode.
     */
    static void showSortPopup(DocumentBrowserFragment fragment, View view)
    {
        fragment.getApp().trackEvent("Workspace", "click", "Workspace Sort Button");
        RelativeLayout relativelayout = (RelativeLayout)LayoutInflater.from(fragment.getActivity()).inflate(com.rendavan.android.iannotate.R.layout.popup_sort, null);
        fragment.sortPopup = new ColorWindow(fragment.getActivity(), relativelayout);
        ((TextView)relativelayout.findViewById(com.rendavan.android.iannotate.R.id.sort_by_abc)).setOnClickListener(new SortByNameClickListener(fragment));
        ((TextView)relativelayout.findViewById(com.rendavan.android.iannotate.R.id.sort_by_modified)).setOnClickListener(new SortByDateClickListener(fragment));
        relativelayout.setId(com.rendavan.android.iannotate.R.id.sort_image_popup_view);
        fragment.sortPopup.show(view);
    }

    /**
     * The arguments must hold SessionId, which onCreate reads on first creation.
     */
    public static DocumentBrowserFragment newInstance(Bundle bundle)
    {
        DocumentBrowserFragment documentbrowserfragment = new DocumentBrowserFragment();
        documentbrowserfragment.setArguments(bundle);
        return documentbrowserfragment;
    }

    /**
     * Mode 100 sorts by locale-aware name. Any other mode sorts by date in reverse order, newest
     * first. Sorting reorders documents in place, and the adapter is refreshed only once it
     * exists.
     */
    public final void sortDocuments()
    {
        if(sortMode == 100)
            Collections.sort(documents, new DocumentNameComparator(this));
        else
            Collections.sort(documents, Collections.reverseOrder(new DocumentDateComparator(this)));
        if(documentAdapter != null)
            documentAdapter.notifyDataSetChanged();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        return layoutinflater.inflate(com.rendavan.android.iannotate.R.layout.frg_document_browser, viewgroup, false);
    }

    @Override
    public final void onActivityResult(int i, int j, Intent intent)
    {
        // Only request code 5, used when DocumentViewHolder opens the action modal, is handled;
        // every request code still reaches super at the end.
        switch(i)
        {
        default:
            break;

        case 5:
            // The selection flag is cleared whatever the outcome, including a cancelled modal that
            // returns no intent.
            AppState.getInstance().selectionActive = false;
            if(intent != null)
                switch(intent.getIntExtra("ActionId", -1))
                {
                default:
                    break;

                case com.rendavan.android.iannotate.R.id.share_btn:
                    IAnnotateUtils.openSessionShare(this, session);
                    break;

                case com.rendavan.android.iannotate.R.id.open_btn:
                {
                    DocumentAnnotations annotations = session;
                    IAnnotateUtils.hideKeyboard(getActivity(), getView().getWindowToken());
                    // A session that needs an upgrade opens the plan screen instead of the
                    // document.
                    if(annotations.needsUpgrade())
                    {
                        IAnnotateUtils.openMyPlanActivity(this, 2);
                        break;
                    }
                    Document document = getApp().findDocument(annotations.document.localId, selectedDocumentId);
                    documentSelectListener.onDocumentSelected(document);
                    break;
                }

                case com.rendavan.android.iannotate.R.id.download_btn:
                {
                    // Without write permission, nothing is downloaded here; permission is
                    // requested with code 200 instead. When the system says a rationale is
                    // warranted, a long toast (1) explains the request first.
                    if(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0)
                    {
                        if(shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE"))
                            Toast.makeText(getActivity(), getString(com.rendavan.android.iannotate.R.string.download_to_local_storage_permission_request_msg), 1).show();
                        requestPermissions(new String[] {
                            "android.permission.WRITE_EXTERNAL_STORAGE"
                        }, 200);
                    } else
                    {
                        // With permission granted, the rows are refreshed and DownloadTask runs
                        // under the key download_sessions, which getTaskCompletionKeys lists and
                        // onTaskComplete answers with a toast.
                        documentAdapter.notifyDataSetChanged();
                        getNavigationController().executeRunnable(new DownloadTask(this), "download_sessions", null, false, null);
                    }
                    break;
                }

                case com.rendavan.android.iannotate.R.id.openin_btn:
                    // This call and the export call match except for the last argument, which is
                    // true here and false for export.
                    IAnnotateUtils.startExportActivity(getActivity(), session.document.localId, selectedDocumentId, true);
                    break;

                case com.rendavan.android.iannotate.R.id.export_btn:
                    IAnnotateUtils.startExportActivity(getActivity(), session.document.localId, selectedDocumentId, false);
                    break;

                case com.rendavan.android.iannotate.R.id.delete_btn:
                {
                    Document document1 = getApp().findDocument(session.document.localId, selectedDocumentId);
                    // The name is wrapped in bold tags and placed in the alert text. The dialog
                    // key dlg_session_doc_delete routes its buttons to onNegativeClick and
                    // onDismissed.
                    String s = (new StringBuilder("<b>")).append(document1.getName()).append("</b>").toString();
                    s = String.format(getString(com.rendavan.android.iannotate.R.string.alert_session_delete), new Object[] {
                        s
                    });
                    AlertDialogFragment.showTypedAlert(getFragmentManager(), "dlg_session_doc_delete", getString(com.rendavan.android.iannotate.R.string.delete), s, 7);
                    break;
                }
                }
            break;
        }
        super.onActivityResult(i, j, intent);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if(!getActivity().isFinishing())
        {
            // Registered only when the host is not finishing, and receiversRegistered records this
            // for onDestroy.
            BusProvider.getBus().register(documentSubscriber);
            IntentFilter intentfilter = new IntentFilter("com.rendavan.android.iannotate.action.RENAME_DOCUMENT");
            getActivity().registerReceiver(renameReceiver, intentfilter);
            receiversRegistered = true;
            int i;
            // First creation reads SessionId from the arguments; after recreation the value saved
            // in onSaveInstanceState is used.
            if(bundle == null)
                i = getArguments().getInt("SessionId");
            else
                i = bundle.getInt("SessionId");
            session = getApp().findSession(i);
            // If no session is found, documents stays the empty list from the constructor and
            // filterDocuments does nothing.
            if(session != null)
                documents = session.getAnnotations();
        }
    }

    @Override
    public final void onDismissed(String s, DialogInterface dialoginterface)
    {
        // Dismissing the delete dialog clears the selection and redraws the rows.
        if("dlg_session_doc_delete".equals(s))
        {
            selectedDocumentId = -1;
            documentAdapter.notifyDataSetChanged();
        }
        super.onDismissed(s, dialoginterface);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        updateLayoutColumns(configuration);
    }

    @Override
    public final String[] getDialogActionKeys()
    {
        return (new String[] {
            "dlg_session_doc_delete"
        });
    }

    /**
     * Takes the search text. Empty text restores the session's full list. Any other text is stored
     * in AppState together with the session id so that onViewCreated can restore it, and documents
     * is then rebuilt from the names that contain the text, ignoring case. For example, "rep"
     * matches "Q3 Report" because both sides are lowercased.
     */
    public final void filterDocuments(String s)
    {
        if(session != null)
        {
            if(s.isEmpty())
            {
                documents = session.getAnnotations();
            } else
            {
                AppState.getInstance().fragment = new ExportItem(this, session.document.localId, s);
                documents.clear();
                for(Document document : (List<Document>)session.getAnnotations())
                    if(document.getName().toLowerCase().contains(s.toLowerCase()))
                        documents.add(document);

            }
            // The no-results text shows (0) only when nothing matched, and 8 hides it.
            if(documents.size() == 0)
                noResultsView.setVisibility(0);
            else
                noResultsView.setVisibility(8);
            // the filtered list keeps the chosen order
            sortDocuments();
        }
    }

    @Override
    public final void onNegativeClick(String s, DialogInterface dialoginterface)
    {
        // For the delete dialog, the negative button handles the document here; other dialogs fall
        // through to super.
        if("dlg_session_doc_delete".equals(s))
        {
            Document document = getApp().findDocument(session.document.localId, selectedDocumentId);
            // A document that cannot be edited is left untouched.
            if(document.canEdit())
            {
                document.refresh();
                getApp().trackEvent("Document Action Modal", "delete", "Document Delete");
                DocumentMeta documentmeta = (DocumentMeta)IAnnotateUtils.loadObject(getActivity(), "document_meta");
                // If the saved document_meta points at this document, that file is deleted and
                // REMOVE_DOCUMENT is broadcast.
                if(documentmeta != null && documentmeta.getDocumentId() == document.info.record.recordId)
                {
                    IAnnotateUtils.deleteAppFile(getActivity(), "document_meta");
                    Intent intent = new Intent("com.rendavan.android.iannotate.action.REMOVE_DOCUMENT");
                    getActivity().sendBroadcast(intent);
                }
            }
        } else
        {
            super.onNegativeClick(s, dialoginterface);
        }
    }

    @Override
    public final void onDestroy()
    {
        // Both the subscriber and the receiver are released whenever onCreate registered them.
        if(receiversRegistered)
        {
            receiversRegistered = false;
            BusProvider.getBus().unregister(documentSubscriber);
            getActivity().unregisterReceiver(renameReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        // The watcher is added again in onResume.
        if(searchEditText != null)
            searchEditText.removeTextChangedListener(searchTextWatcher);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(searchEditText != null)
        {
            // Removing the watcher first prevents a second copy when onPause did not run, because
            // addTextChangedListener would register the same watcher again.
            searchEditText.removeTextChangedListener(searchTextWatcher);
            searchEditText.addTextChangedListener(searchTextWatcher);
        }
    }

    @Override
    public final String[] getTaskCompletionKeys()
    {
        // Adds download_sessions to the base class's keys so that onTaskComplete receives that
        // task's result.
        return IAnnotateUtils.concatArrays(super.getTaskCompletionKeys(), new String[] {
            "download_sessions"
        });
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        // Saved only when a session was found; onCreate reads this id back after recreation.
        if(session != null)
            bundle.putInt("SessionId", session.document.localId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onTaskComplete(String s, Object obj)
    {
        // downloadPath was set by DownloadTask before the task completed.
        if("download_sessions".equals(s))
            IAnnotateUtils.showToast(String.format(getString(com.rendavan.android.iannotate.R.string.toast_downloaded_to), new Object[] {
                downloadPath
            }), getActivity());
        else
            super.onTaskComplete(s, obj);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        if(!getActivity().isFinishing())
        {
            recyclerView = (RecyclerView)view.findViewById(com.rendavan.android.iannotate.R.id.document_recyclerview);
            sortButton = (ImageView)view.findViewById(com.rendavan.android.iannotate.R.id.sort_imageview);
            searchEditText = (MontserratEditText)view.findViewById(com.rendavan.android.iannotate.R.id.document_search_edittext);
            clearSearchButton = (ImageView)view.findViewById(com.rendavan.android.iannotate.R.id.clear_search_imageView);
            documentAdapter = new DocumentAdapter(this);
            LinearLayoutManager linearlayoutmanager;
            // Tablets get a three-column grid, which updateLayoutColumns below adjusts to the
            // orientation, plus a sort label; on phones the list is vertical and sortLabel stays
            // null.
            if(IAnnotateUtils.isTablet(getActivity()))
            {
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                sortLabel = (TextView)view.findViewById(com.rendavan.android.iannotate.R.id.sort_textView);
            } else
            {
                linearlayoutmanager = new LinearLayoutManager(getActivity());
                linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearlayoutmanager);
            }
            recyclerView.setAdapter(documentAdapter);
            // The clear button starts hidden; 4 is INVISIBLE, so it keeps its space.
            clearSearchButton.setVisibility(4);
            sortButton.setOnClickListener(toolbarClickListener);
            searchEditText.setOnClickListener(toolbarClickListener);
            clearSearchButton.setOnClickListener(toolbarClickListener);
            if(sortLabel != null)
                sortLabel.setOnClickListener(toolbarClickListener);
            // onResume removes this watcher and adds it back, so adding it here does not leave two
            // copies.
            searchEditText.addTextChangedListener(searchTextWatcher);
            searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
            searchEditText.setOnEditTextImeBackListener(imeBackHandler);
            noResultsView = (TextView)view.findViewById(com.rendavan.android.iannotate.R.id.no_results_textview);
            if(session != null)
            {
                // Restore the saved search, dropping one that belongs to another session
                AppState appstate = AppState.getInstance();
                int i = session.document.localId;
                if(appstate.fragment != null && i != appstate.fragment.position)
                    appstate.fragment = null;
                ExportItem savedSearch = appstate.fragment;
                if(savedSearch != null)
                {
                    searchEditText.setText(savedSearch.label);
                    filterDocuments(savedSearch.label);
                }
            }
            renderQueue = new TaskQueue();
            updateLayoutColumns(getResources().getConfiguration());
            // Applies sortMode to the list, including a restored filtered list.
            sortDocuments();
        }
    }
}
