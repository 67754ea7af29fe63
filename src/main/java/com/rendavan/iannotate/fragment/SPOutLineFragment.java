/*
 * Shows a PDF's outline (table of contents) as a tree list for the file path given in the
 * arguments. Outline data is cached per path in the SearchUtilData singleton. onCreateView first
 * tries loadOutline from that cache. If nothing is cached, a progress bar shows while a background
 * thread opens its own MuPDFCore, reads and caches the outline, and messages the main-thread
 * handler, which retries loadOutline or shows the empty text. loadOutline turns the flat,
 * level-numbered items into nested OutlineGroups, unless a saved tree exists. onDestroy writes the
 * tree, selection state and scroll position back into the cache for the next instance.
 */
package com.rendavan.iannotate.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.adapter.SPOutlineAdapter;
import com.rendavan.iannotate.analytics.AnalyticsUtil;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.OutlineItemClickEvent;
import com.rendavan.iannotate.model.OutlineGroup;
import com.rendavan.iannotate.mupdf.MuPDFCore;
import com.rendavan.iannotate.mupdf.OutlineActivityData;
import com.rendavan.iannotate.mupdf.OutlineItem;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.SearchUtilData;
import com.rendavan.iannotate.util.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Fragment representing outline/ TOC of the document
 * 
 */
public class SPOutLineFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String     TAG              = SPOutLineFragment.class.getSimpleName();
    private SPOutlineAdapter        outlineAdapter;
    private ListView                outlineList;
    private TextView                emptyOutlineTextView;
    private ProgressBar             progressBar;
    /**
     * Flat outline items in document order, each with a depth level. constructChildItems reads
     * them by index.
     */
    private OutlineItem[]           mItems;
    /**
     * Top-level groups. Null until loadOutline finds cached data; onDestroy saves state only when
     * this is non-empty.
     */
    private ArrayList<OutlineGroup> rootLevelGroup   = null;
    private String                  filePath;
    /**
     * First visible row, -1 until loaded from the cache.
     */
    private int                     firstVisibleItemPos=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the adapter and tree survive rotation.
        setRetainInstance(true);
        BusProvider.getBus().register(this);
        Bundle extras = getArguments();
        // Without arguments filePath stays null, and onCreateView shows the empty text instead of
        // loading.
        if (extras != null) {
            filePath = extras.getString("file_path");

        }

    }

    /**
     * Created with the fragment on the main thread, so handleMessage runs there and can touch
     * views. The message content is ignored. If the cache is still empty (null outline or a failed
     * open), the empty text is shown.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            emptyOutlineTextView.setVisibility(View.GONE);
            if (!loadOutline())
                emptyOutlineTextView.setVisibility(View.VISIBLE);
        }
    };

    private void fetchOutLineInBackgound() {
        new Thread() {
            public void run() {
                // The fetch is skipped when the cache already holds this path's outline.
                if (SearchUtilData.getInstance().getOutlineData(filePath) == null) {
                    try {
                        // A separate core opened on the path lets the outline be read off the main
                        // thread.
                        MuPDFCore dynamicCore = new MuPDFCore(filePath);
                        final OutlineItem[] outlineItems = dynamicCore.getOutline();
                        // A null outline is not cached, so the following loadOutline returns false
                        // and the empty text appears.
                        if (outlineItems != null) {
                            OutlineActivityData outlineData = new OutlineActivityData();
                            outlineData.setItems(outlineItems);
                            SearchUtilData.getInstance().setOutlineData(filePath, outlineData);
                        }

                        // The message is sent on success and after an exception, so the progress
                        // bar is cleared in both cases.
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        AppLog.w(TAG, "Exception " + "[" + e + "]");
                        handler.sendEmptyMessage(1);
                    }

                }
            };
        }.start();
    }

    /**
     * Returns false only when the cache has no entry for the path. It prefers a tree saved by an
     * earlier onDestroy and otherwise builds one from the flat items. Either way, it installs a
     * fresh adapter with the cached selection state and scroll position.
     */
    private boolean loadOutline() {
        OutlineActivityData outlineData = SearchUtilData.getInstance().getOutlineData(filePath);
        if (outlineData != null) {
            rootLevelGroup = outlineData.getSavedStateData();
            if (rootLevelGroup == null) {
                mItems = outlineData.getItems();
                if (mItems != null) {
                    rootLevelGroup = new ArrayList<OutlineGroup>();
                    int len = mItems.length;
                    for (int i = 0; i < len; i++) {
                        OutlineItem item = mItems[i];
                        int currentLevel = item.level;

                        // Only level-0 items start root groups. Deeper items are attached by
                        // constructChildItems starting at the next index. Example: levels
                        // 0,1,1,0,1,2 give two roots, the first with two children and the second
                        // with one child that has one child.
                        if (currentLevel == 0) {
                            OutlineGroup outlineGroup = new OutlineGroup();
                            outlineGroup.setOutlineItem(item);
                            if ((i + 1) < len) {
                                OutlineItem nstItem = mItems[i + 1];
                                int nstItemLevel = nstItem.level;
                                if (nstItemLevel > currentLevel) {
                                    // level changed.lets create sub group
                                    // to outlineGroup.
                                    constructChildItems(i + 1, currentLevel, outlineGroup);
                                }

                            }
                            outlineGroup.setParentGroup(null);
                            rootLevelGroup.add(outlineGroup);
                        }

                    }

                }
            }
            firstVisibleItemPos=outlineData.getSelectedPosition();
            LinkedList<Boolean> dataMap=outlineData.getSelectionStateMap();
            outlineAdapter = new SPOutlineAdapter(getActivity(), rootLevelGroup);
            outlineAdapter.setSelectionStateMap(dataMap);
            outlineList.setAdapter(outlineAdapter);
            // Restores the row that was first visible when the previous instance was destroyed.
            outlineList.setSelection(firstVisibleItemPos);
            return true;
        }

        return false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_outline_fragment, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbHeaderProgress);
        emptyOutlineTextView = (TextView) rootView.findViewById(R.id.outline_empty_Textview);
        outlineList = (ListView) rootView.findViewById(R.id.outlines_list);
        // The adapter is null on first creation, and loadOutline below replaces it whenever a path
        // is set.
        outlineList.setAdapter(outlineAdapter);
        outlineList.setOnItemClickListener(this);
        // When the adapter is empty, the list hides itself and shows this text.
        outlineList.setEmptyView(emptyOutlineTextView);
        outlineList.setSelection(firstVisibleItemPos);

        if (filePath != null) {
            if (!loadOutline()) {

                // The progress bar shows only while the background fetch runs, and the handler
                // hides it again.
                progressBar.setVisibility(View.VISIBLE);
                emptyOutlineTextView.setVisibility(View.GONE);
                fetchOutLineInBackgound();
            }
        } else {
            emptyOutlineTextView.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Attaches the item at pos under parentGroup, but only if it is exactly one level deeper than
     * parentLevel. A jump of two levels (0 then 2) attaches nothing further in that run. The item
     * is added only when the parent's child list is non-null. Each following item is handled by
     * another recursive call, so depth grows with outline length. A StackOverflowError is caught
     * and logged, leaving the groups built so far.
     */
    private void constructChildItems(int pos, int parentLevel, OutlineGroup parentGroup) {
        try {
            OutlineItem childItem = mItems[pos];
            if (childItem.level == parentLevel + 1) {
                OutlineGroup outlineGroup = new OutlineGroup();
                outlineGroup.setOutlineItem(childItem);
                outlineGroup.setParentGroup(parentGroup);
                if (parentGroup != null) {
                    if (parentGroup.getOutlineGroups() != null)
                        parentGroup.getOutlineGroups().add(outlineGroup);
                }
                int nstPos = pos + 1;
                int len = mItems.length;
                if (nstPos < len) {
                    OutlineItem nstItem = mItems[nstPos];
                    int nstItemLevel = nstItem.level;
                    // level changed.lets create sub group set nstItem
                    // as outlineItem to new empty child group.
                    if (nstItemLevel == childItem.level) {

                        // Sibling: passing its level minus one keeps the same parent and the same
                        // level check.
                        constructChildItems(nstPos, childItem.level - 1, parentGroup);

                    } else if (nstItemLevel > childItem.level) {

                        // Deeper item: the group just built becomes the parent.
                        constructChildItems(nstPos, childItem.level, outlineGroup);
                    } else if ((nstItemLevel > 0) && (nstItemLevel < childItem.level)) {

                        // Shallower but not root: climb to the ancestor one level above the next
                        // item. Example: levels 0,1,2,1 put the last item back under the root. A
                        // level-0 item ends the recursion and is picked up by loadOutline's loop.
                        OutlineGroup reqParentGroup = getParentGroup(nstItemLevel, parentGroup);
                        constructChildItems(nstPos, nstItemLevel - 1, reqParentGroup);
                    }
                }
            }
        } catch (StackOverflowError error) {
            AppLog.w(TAG, "Error " + "[" + error + "]");
        }

    }

    /**
     * Walks up parent links until it finds a group at level nstItemLevel - 1. If it reaches a
     * group with no parent first, that root is returned.
     */
    private OutlineGroup getParentGroup(int nstItemLevel, OutlineGroup parentGroup) {
        OutlineGroup reqParentGroup = parentGroup.getParentGroup();
        if (reqParentGroup == null) {
            reqParentGroup = parentGroup;
            return reqParentGroup;
        } else if (reqParentGroup.getOutlineItem().level == (nstItemLevel - 1)) {
            return reqParentGroup;
        } else {
            return getParentGroup(nstItemLevel, reqParentGroup);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if (!Utils.isKindleFire()) {
            getIannotateApp().sendAnalytics("Navigation & Document",
                    "Outline", "click");
        } else {
            AnalyticsUtil.logFlurryAnalyticsEvents("Navigation & Document", "Outline", "click");
        }
        OutlineItemClickEvent event = new OutlineItemClickEvent();

        // The tapped position indexes the adapter's item list. A null entry posts no event.
        // Otherwise the event carries the page and the outline x/y.
        ArrayList<OutlineGroup> outlineGroup = outlineAdapter.getItems();
        if (outlineGroup.get(pos) != null) {
            OutlineItem outlineItem = outlineGroup.get(pos).getOutlineItem();
            event.pageIndex = outlineItem.page;
            event.outlineX = outlineItem.outlineX;
            event.outlineY = outlineItem.outlineY;
            BusProvider.getBus().post(event);
        }
        // On phones the activity closes after the tap whether or not an event was posted.
        if (!Utils.isTabletDevice(getActivity())) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
        }
    }

    @Override
    public void onDestroy() {
        // Only a loaded tree is saved. The first visible row, the selection state and the
        // adapter's current item list go into the cached entry, and loadOutline later uses that
        // list in place of rebuilding the tree.
        if(rootLevelGroup!=null&& !rootLevelGroup.isEmpty()) {
            
            firstVisibleItemPos = outlineList.getFirstVisiblePosition();
            OutlineActivityData outlineData=SearchUtilData.getInstance().getOutlineData(filePath);
            if (outlineData!=null) {
                outlineData.setSelectedPosition(firstVisibleItemPos);
                outlineData.setSelectionStateMap(outlineAdapter.getSelectionStateMap());
                outlineData.setSavedStateData(outlineAdapter.getItems());
            }
        }
        super.onDestroy();
    }

}
