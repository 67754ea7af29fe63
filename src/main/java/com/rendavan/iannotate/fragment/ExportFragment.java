/*
 * Builds the export screen. onCreate looks up the document by the session and record ids in the
 * arguments, onCreateView fills the three choices in ExportTypes order, and onViewCreated posts
 * the thumbnail load. A row click turns the chosen type into its ordinal: open-in mode runs
 * ExportTask on it, and the other mode pushes FileBrowserArgsFragment with the ordinal under
 * "export type". The static helpers name the zip output and share a finished file through a
 * chooser.
 */
package com.rendavan.iannotate.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Document;
import com.rendavan.iannotate.ExportActivity;
import com.rendavan.iannotate.adapter.ExportTypeAdapter;
import com.rendavan.iannotate.model.ExportRequest;
import com.rendavan.iannotate.util.ThumbnailLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * First screen of ExportActivity: shows the document and the export types. In open-in mode
 * (extra "OpenIn") a chosen type is exported locally by ExportTask and handed to another app;
 * otherwise the type is carried to FileBrowserArgsFragment to pick a cloud destination.
 */
public class ExportFragment extends CallbackFragment implements AdapterView.OnItemClickListener {

    /**
     * The export forms, in the order their ordinals are passed around as ints.
     */
    public enum ExportTypes {
        /**
         * Ordinals 0, 1 and 2 are what travel as ints, so reordering these changes the meaning of
         * every passed type and moves ZIP_EXPORT_TYPE.
         */
        ANNOTATED_PDF, ANNOTATION_SUMMARY, ORIGINAL_DOC
    }

    /**
     * Type passed to openExportResult for a zip of several exported files.
     */
    public static final int ZIP_EXPORT_TYPE = ExportTypes.values().length;

    /**
     * Dismissed in onDestroy while it is still showing, so the dialog does not stay on screen
     * after the fragment is gone.
     */
    ProgressDialog progressDialog;
    /**
     * Stays null when there are no arguments or the lookup finds nothing; then no thumbnail is
     * loaded and row clicks do nothing.
     */
    Document document;
    ImageView thumbnailView;
    ThumbnailLoader thumbnailLoader;
    public boolean openInMode;
    /**
     * Rebuilt in each onCreateView, and a clicked list position indexes it directly.
     */
    private final ArrayList<ExportRequest> exportRequests = new ArrayList<ExportRequest>();

    public ExportFragment() {
        super();
    }

    /**
     * Hands the exported file at path to the app the user picks. A null mimeType (the zip) is
     * sent as application/zip.
     */
    static void openExportResult(ExportFragment fragment, String path, int exportType, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType != null ? mimeType : "application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_SUBJECT, new File(path).getName());
        fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.open_in)));
    }

    /**
     * The zip goes beside the other exports: <external files>/Export/<name>_<timestamp>.zip.
     */
    static String getZipFileName(ExportFragment fragment) {
        // getExternalFilesDir(null) is the app's own external files folder, and Export is created
        // under it when absent.
        File dir = new File(fragment.getActivity().getExternalFilesDir(null).getPath() + "/Export/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For a document named Notes this gives <external files>/Export/Notes_<timestamp>.zip,
        // with the timestamp text coming from ExportActivity.timestamp.
        return dir.getPath() + "/" + fragment.document.getName() + "_" + ExportActivity.timestamp() + ".zip";
    }

    /**
     * The request fields carry display data: name holds the label text, path holds the hint text
     * and count holds the image resource id.
     */
    private void addExportType(ExportTypes type, int label, int hint, int image) {
        ExportRequest request = new ExportRequest();
        request.exportType = type;
        request.name = getString(label);
        request.path = getString(hint);
        request.count = image;
        exportRequests.add(request);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            openInMode = args.getBoolean("OpenIn");
            // Bundle.getInt gives 0 for a missing key, so absent ids are looked up as 0.
            document = getApp().findDocument(args.getInt("SessionId"), args.getInt("extra_document_id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_export, container, false);
        thumbnailView = (ImageView) view.findViewById(R.id.export_thumbnail_image);
        TextView nameText = (TextView) view.findViewById(R.id.export_document_name);
        if (document != null) {
            nameText.setText(document.getName());
        }
        // Cleared first because onCreateView runs again when the view is recreated, for example on
        // returning from FileBrowserArgsFragment, and each type would otherwise be listed twice.
        exportRequests.clear();
        addExportType(ExportTypes.ANNOTATED_PDF, R.string.annotated_pdf, R.string.annotated_pdf_desc,
                R.drawable.file_thumbnail);
        addExportType(ExportTypes.ANNOTATION_SUMMARY, R.string.annotation_summary,
                R.string.annotation_summary_desc, R.drawable.annotations);
        addExportType(ExportTypes.ORIGINAL_DOC, R.string.original_document, R.string.original_document_desc,
                R.drawable.file_thumbnail);
        ListView listView = (ListView) view.findViewById(R.id.export_type_listview);
        listView.setAdapter(new ExportTypeAdapter(getActivity(), exportRequests));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /**
     * Loads the thumbnail again once the document is ready (ExportStartRunnable).
     */
    public final void refresh() {
        // new Handler() binds to the calling thread's looper, so refresh must run on a looper
        // thread such as the main one.
        if (document != null && thumbnailView != null) {
            new Handler().post(new ExportStartRunnable(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position indexes exportRequests directly, so the adapter rows and this list
        // must stay in the same order.
        int exportType = exportRequests.get(position).exportType.ordinal();
        if (document == null) {
            return;
        }
        if (openInMode) {
            new ExportTask(this, exportType).execute();
        } else {
            FileBrowserArgsFragment argFragment = new FileBrowserArgsFragment();
            Bundle args = new Bundle();
            args.putInt("export type", exportType);
            argFragment.setArguments(args);
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // addToBackStack lets Back return to this list instead of leaving the activity.
            manager.beginTransaction().replace(R.id.container, argFragment).addToBackStack("").commit();
        }
    }

    @Override
    public void onDestroy() {
        // The isShowing check avoids dismissing a dialog that was never shown or is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
