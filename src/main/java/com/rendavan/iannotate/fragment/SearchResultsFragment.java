/*
 * Shows the search matches for one file, read from the shared SearchUtilData store under the
 * file_path argument. The fragment is retained, so onCreate builds the adapter once and
 * onCreateView only rebinds a new list and status line to it. While resumed it follows search
 * events on the bus to refresh the list and status text. A tap stores the chosen index back in the
 * store and passes a SELECTED event on, either over the bus or through AppState.
 */
package com.rendavan.iannotate.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.BaseActivity;
import com.rendavan.iannotate.SearchResults;
import com.rendavan.iannotate.SearchUtilActivity;
import com.rendavan.iannotate.adapter.SearchResultAdapter;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.eventbus.SearchActionEvent;
import com.rendavan.iannotate.eventbus.SearchActionEvent.Action;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.SearchUtilData;

import java.util.ArrayList;

public class SearchResultsFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = SearchResultsFragment.class
			.getSimpleName();

	private SearchResultAdapter adapter;
	private String filePath;
	/**
	 * -1 means no row is highlighted; the value is mirrored into adapter.selectedPosition.
	 */
	private int selectedPosition = -1;
	/**
	 * Stays true when nothing is stored for this file, so the prompt is shown instead of a match
	 * count.
	 */
	private boolean emptyQuery = true;
	private ListView listView;
	private TextView statusTextView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fr_search_results, null);

		// When the activity is finishing, onCreate returned before creating the adapter, so the
		// bare layout is returned without binding anything.
		if (getActivity().isFinishing()) {
			return rootView;
		}

		listView = (ListView) rootView
				.findViewById(R.id.search_results_listview);

		statusTextView = (TextView) rootView
				.findViewById(R.id.searchResults_textview);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setSelection(selectedPosition);

		// A stored search with zero matches also shows the prompt here; only
		// onSearchCompletedEvent shows the not-found text.
		if (emptyQuery || adapter.getCount() == 0) {
			statusTextView.setText(R.string.enter_a_phrase_to_search);
		} else {
			statusTextView
					.setText(String.format(
							getString(R.string.matches_found),
							adapter.getCount()));
		}

		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getActivity().isFinishing()) {
			return;
		}

		// Retaining the instance keeps the adapter, filePath and selectedPosition across
		// configuration changes, so this setup runs once.
		setRetainInstance(true);

		Bundle args = getArguments();
		if (args != null) {
			filePath = args.getString("file_path");
		}

		// searchData is null when nothing has been searched for this file; the adapter then starts
		// with a null list.
		SearchResults searchData = SearchUtilData.getInstance().getSearchResults(filePath);

		if (searchData != null) {
			selectedPosition = searchData.currentIndex;
			emptyQuery = searchData.query.isEmpty();
		}

		ArrayList searchResults = searchData != null ? searchData.results
				: null;

		adapter = new SearchResultAdapter(getActivity(), searchResults);
		adapter.selectedPosition = selectedPosition;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		getApp().trackEvent("Navigation & Document", "click",
				"Search Result");

		// Storing the tapped index lets a later onCreate restore the same highlight.
		SearchUtilData.getInstance().getSearchResults(filePath).currentIndex = position;
		SearchActionEvent selectedEvent = new SearchActionEvent(Action.SELECTED);
		selectedEvent.text = filePath;

		// On a tablet the event is posted at once and the highlight moves in place; on a phone the
		// event is parked in AppState.payload and the activity finishes with the reverse slide
		// animation.
		if (IAnnotateUtils.isTablet(getActivity())) {
			BusProvider.getBus().post(selectedEvent);
			this.selectedPosition = position;
			adapter.selectedPosition = selectedPosition;
			adapter.notifyDataSetChanged();
		} else {
			AppState.getInstance().payload = selectedEvent;
			SearchUtilActivity searchUtilActivity = (SearchUtilActivity) getActivity();

			// The keyboard is hidden with the activity's search field token before the activity
			// finishes.
			IAnnotateUtils.hideKeyboard(searchUtilActivity,
					searchUtilActivity.searchEditText.getWindowToken());
			getActivity().finish();
			getActivity().overridePendingTransition(
					R.anim.pop_slide_in_left, R.anim.pop_slide_out_right);
		}
	}

	/* Event Handlers */

	@Subscribe
	public void onSearchCompletedEvent(SearchActionEvent event) {

		// A new result set clears the highlight and swaps the adapter's items; the status then
		// shows the match count, or the not-found text when the set is missing or empty.
		if (event.action == Action.COMPLETED) {

			selectedPosition = -1;
			adapter.selectedPosition = selectedPosition;

			SearchResults searchData = SearchUtilData.getInstance().getSearchResults(filePath);

			adapter.setItems(searchData != null ? searchData.results : null);

			if (searchData != null && !searchData.results.isEmpty()) {
				statusTextView.setText(String.format(
						getString(R.string.matches_found), searchData.results.size()));
			} else {
				statusTextView.setText(R.string.match_not_found);
			}
		} else if (event.action == Action.CLEARED) {
			// Clearing empties the list and returns to the prompt text.
			selectedPosition = -1;
			adapter.setItems(null);
			statusTextView.setText(R.string.enter_a_phrase_to_search);
		} else if (event.action == Action.STARTED) {
			// STARTED and STOPPED change only the status line; the list keeps its last items.
			statusTextView.setText(R.string.searching_);
		} else if (event.action == Action.STOPPED) {
			statusTextView.setText(R.string.enter_a_phrase_to_search);
		}
	}

	/* open/close methods */

	@Override
	public void onResume() {

		super.onResume();

		// onCreate leaves the adapter null when it returns early, and then the bus is not used.
		if (adapter != null) {
			BusProvider.getBus().register(this);
		}
	}

	@Override
	public final void onPause() {

		// Mirrors the registration made in onResume.
		if (adapter != null) {
			BusProvider.getBus().unregister(this);
		}

		super.onPause();
	}
}
