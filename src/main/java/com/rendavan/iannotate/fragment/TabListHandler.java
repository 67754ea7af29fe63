/*
 * Drives a list of open tabs. Names, paths and the selected row come from the saved instance state
 * or from the fragment arguments, under the keys "file_names", "file_paths" and "tab_position",
 * which saveState writes back. Row checks and scrolling are posted to the list view so they run
 * after adapter changes. bindListView must run before restoreState, setFileNames or any selection
 * call, because they use listView.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.view.PdfTabListener;

import java.util.ArrayList;

/**
 * Keeps the open tab names and paths, tracks the checked row, and passes clicks to a PdfTabListener
 * host.
 */
public class TabListHandler implements AdapterView.OnItemClickListener {

    public enum TabContext {
        SP_OVERFLOW, TAB_OVERFLOW
    }

    private static final String TAG = TabListHandler.class.getSimpleName();

    PdfTabListener listener;

    Fragment fragment;

    public TabListHandler(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Row i pairs fileNames.get(i) with filePaths.get(i); removeTab and onItemClick rely on that
     * index match.
     */
    protected ArrayList fileNames = new ArrayList();

    protected ArrayList filePaths = new ArrayList();

    protected ListView listView;

    protected int selectedPosition = -1;

    public static View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater
                .inflate(R.layout.fragment_tab_list, container, false);
    }

    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads selectedPosition when it runs, not when it was posted, and skips an unset
            // position or an empty name list.
            if (selectedPosition >= 0 && fileNames != null
                    && !fileNames.isEmpty()) {
                listView.setItemChecked(selectedPosition, true);
                listView.smoothScrollToPosition(selectedPosition);
            }
        }
    };

    private void selectPosition(int position, boolean scroll) {
        this.selectedPosition = position;
        // Posting runs the check after the current work on the UI thread, such as setting the
        // adapter.
        if (scroll)
            listView.post(scrollRunnable);
    }

    public final int getItemCount() {
        int count = 0; 
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            count = adapter.getCount();
        }
        return count;
    }

    /**
     * SP_OVERFLOW sends clicks as tab selections; any other value, including null, sends them as
     * file selections with the path.
     */
    public TabContext context;

    public final void removeTab(int location) {
        // Removing a row above the selection moves the selection up one so it stays on the same
        // tab: selected 3 and removing 1 gives 2. selectTab checks the bound against fileNames
        // before the removal below.
        if (location < selectedPosition ) {
            selectTab(--selectedPosition);
        } else if (selectedPosition == location){
            listView.post(new Runnable() {

                @Override
                public void run() {
                    listView.setItemChecked(selectedPosition, false);
                }
            });
        }

        fileNames.remove(location);
        // filePaths may hold fewer entries than fileNames, so a path is removed only when that
        // index exists.
        if (location < filePaths.size())
            filePaths.remove(location);

        ((TabAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    public final void restoreState(Bundle savedInstanceState) {

        // Locals fileNames and selectedPosition shadow the fields, while filePaths is written to
        // the field directly.
        boolean restoreFromBundle = savedInstanceState != null;

        ArrayList fileNames = new ArrayList();
        int selectedPosition = -1;
       

        // listener stays null unless the host implements PdfTabListener, and clicks are then
        // ignored.
        if (fragment.getActivity() instanceof PdfTabListener)
            listener = (PdfTabListener) fragment.getActivity();
        
        if (restoreFromBundle) {
            Bundle bundle = savedInstanceState;
            fileNames = bundle.getStringArrayList("file_names");
            filePaths = bundle.getStringArrayList("file_paths");
            selectedPosition = bundle.getInt("tab_position");
            // This path sets the adapter and posts the scroll, as the r_2 path below does.
            setFileNames(fileNames, true);
            selectPosition(selectedPosition, true);
        } else {
            Bundle bundle = fragment.getArguments();
            if (bundle != null) {
                if (bundle.containsKey("file_names")) {
                    fileNames = bundle
                            .getStringArrayList("file_names");
                }
                if (bundle.containsKey("file_paths")) {
                    filePaths = bundle
                            .getStringArrayList("file_paths");
                }
                // Missing keys leave an empty name list and -1, so the adapter is set on no rows
                // and no scroll happens.
                if (bundle.containsKey("tab_position")) {
                    selectedPosition = bundle.getInt("tab_position");
                }
                setFileNames(fileNames, true);
                selectPosition(selectedPosition, true);
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
        if (listener != null) {
            // In any context but SP_OVERFLOW, the clicked row must have a path, since
            // filePaths.get throws when that list is shorter.
            if (context == TabContext.SP_OVERFLOW)
                listener.onTabSelected(position, view);
            else
                listener.onFileSelected(position,
                        (String) filePaths.get(position));
        }
    }

    public final void bindListView(View view) {
        listView = (ListView) view.findViewById(R.id.tab_list);
        listView.setOnItemClickListener(this);
    }

    public final void setFilePaths(ArrayList filePaths) {
        this.filePaths = filePaths;
    }

    public final void setFileNames(ArrayList fileNames, boolean setAdapter) {
        this.fileNames = fileNames;
        if (setAdapter)
            listView.setAdapter(new TabAdapter(TabListHandler.this));
    }

    private final class SetCheckedRunnable implements Runnable {
        @Override
        public void run() {
            listView.setItemChecked(selectedPosition, true);
        }
    }

    public final void selectTab(int position) {
        // Out-of-range positions are ignored; SetCheckedRunnable reads selectedPosition only when
        // it runs.
        if (position >= 0 && position < fileNames.size()) {
            selectedPosition = position;
            listView.post(new SetCheckedRunnable());
        }
    }

    public final void saveState(Bundle outState) {
        outState.putStringArrayList("file_names", fileNames);
        outState.putStringArrayList("file_paths", filePaths);
        outState.putInt("tab_position", selectedPosition);
    }

}
