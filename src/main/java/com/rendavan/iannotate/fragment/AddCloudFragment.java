/*
 * Shows the cloud providers a user can add, as a grid or as a list. onViewCreated pairs each name
 * from the cloud_names string array with an icon by index, wraps each pair in a map and binds the
 * maps through a SimpleAdapter. The R.bool.isTab resource picks the grid item layout or the list
 * item layout and hides the other view. Taps on an item go to AddCloudItemClickListener. On
 * tablets, onCreateView also shows the title and wires the my-clouds label to
 * AddCloudClickListener.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCloudFragment extends BaseFragment {

    private static final String TAG = AddCloudFragment.class.getSimpleName();
    ListView listView;
    GridView gridView;
    TextView myCloudsTextView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_add_cloud, container, false);
        if (!getActivity().isFinishing()) {
            // This check uses IAnnotateUtils.isTablet, while onViewCreated decides by the
            // R.bool.isTab resource.
            if (IAnnotateUtils.isTablet(getActivity())) {
                view.findViewById(R.id.add_cloud_title).setVisibility(View.VISIBLE);
                myCloudsTextView = (TextView) view.findViewById(R.id.my_clouds_textView);
                myCloudsTextView.setOnClickListener(new AddCloudClickListener(this));
            }
        }
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!getActivity().isFinishing()) {
            gridView = (GridView) view.findViewById(R.id.add_cloud_gridview);
            listView = (ListView) view.findViewById(R.id.add_cloud_listview);

            String[] cloudNames = getResources().getStringArray(R.array.cloud_names);
            int[] cloudIcons;
            // Tablet-sized icons are used when the isTab resource is true and phone-sized ones
            // otherwise; each array holds four icons.
            if (getResources().getBoolean(R.bool.isTab)) {
                cloudIcons = new int[]{
                        R.drawable.ic_dropbox_tab,
                        R.drawable.ic_drive_tab,
                        R.drawable.ic_box_tab,
                        R.drawable.ic_one_drive_tab
                };
            } else {
                cloudIcons = new int[]{
                        R.drawable.ic_dropbox_sp,
                        R.drawable.ic_drive_sp,
                        R.drawable.ic_box_sp,
                        R.drawable.ic_one_drive_sp
                };
            }


            List<Map<String, String>> data = new ArrayList<Map<String, String>>();

            // Names and icons are paired by index, so cloud_names must not hold more than four
            // entries; a fifth would throw ArrayIndexOutOfBoundsException.
            for (int i = 0; i < cloudNames.length; i++) {
                Map<String, String> datum = new HashMap<String, String>();
                datum.put("CloudName", cloudNames[i]);
                // The icon id is stored as a string because SimpleAdapter binds a string to an
                // ImageView by parsing it as a resource id.
                datum.put("CloudIcon", Integer.toString(cloudIcons[i]));
                data.add(datum);
            }

            // Each key in from fills the view whose id sits at the same index in to: the name goes
            // to cloud_name and the icon to cloud_icon.
            String[] from = {"CloudName", "CloudIcon"};
            int[] to = {R.id.cloud_name, R.id.cloud_icon};
            SimpleAdapter simpleAdapter = null;


            if (getResources().getBoolean(R.bool.isTab)) {
                simpleAdapter = new SimpleAdapter(getActivity(), data,
                        R.layout.grid_item_add_cloud, from, to);

                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

                gridView.setAdapter(simpleAdapter);
                gridView.setOnItemClickListener(new AddCloudItemClickListener(this));

            } else {
                simpleAdapter = new SimpleAdapter(getActivity(), data,
                        R.layout.list_item_add_cloud, from, to);

                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);

                listView.setAdapter(simpleAdapter);
                listView.setOnItemClickListener(new AddCloudItemClickListener(this));
            }

        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
