/*
 * A tappable horizontal strip with an up-down icon and the current value text. A click on the
 * strip goes to an OptionViewClickListener built with this view. showOptionsDialog lists the
 * options array in an AlertDialog, and row taps there go to an OptionItemClickListener that was
 * also built with this view. changeListener holds the ValueChangeListener registered through
 * setOnOptionChangedListener.
 */
package com.rendavan.iannotate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

public class IAOptionView extends LinearLayout {

	private static final String TAG = IAOptionView.class.getSimpleName();

	ValueChangeListener changeListener = null;

	View.OnClickListener clickListener = new OptionViewClickListener(this); 

	/**
	 * Set each time showOptionsDialog runs, replacing any earlier dialog reference.
	 */
	AlertDialog dialog = null;

	AdapterView.OnItemClickListener itemClickListener = new OptionItemClickListener(this);

	/**
	 * The dialog's adapter is built from this array, so setOptions has to be called before the
	 * dialog is shown.
	 */
	String options[];

	ImageView arrowIcon;

	TextView valueText;

	public IAOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.HORIZONTAL);
		arrowIcon = new ImageView(this.getContext());
		arrowIcon.setImageResource(R.drawable.icon_up_down);
		valueText = new TextView(this.getContext());
		valueText.setText("");
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.CENTER_VERTICAL;
		arrowIcon.setLayoutParams(lp1); 
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp2.gravity = Gravity.CENTER_VERTICAL;
		valueText.setLayoutParams(lp2);
		addView(arrowIcon);
		addView(valueText);
		// The strip wraps its content, fills the parent's height and keeps 5-pixel side margins; a
		// parent that sets its own params later replaces these.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(5, 0, 5, 0);
		setLayoutParams(lp);
		setOnClickListener(clickListener);
	}

	public IAOptionView(Context context) {
		this(context, null);
	}

	/**
	 * Shows the options in a list dialog.
	 */
	static void showOptionsDialog(IAOptionView view) {
		// Inflates R.layout.list, which must contain a ListView with id lv, and fills it with the
		// option strings as simple one-line rows.
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		View listLayout = LayoutInflater.from(view.getContext()).inflate(R.layout.list, null);
		builder.setView(listLayout);
		ListView listView = (ListView) listLayout.findViewById(R.id.lv);
		listView.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, view.options));
		listView.setOnItemClickListener(view.itemClickListener);
		view.dialog = builder.create();
		view.dialog.show();
	}

	public String[] getOptions() {
		return options;
	}

	public void setOnOptionChangedListener(ValueChangeListener listener) {
		changeListener = listener;
	}

	public void setOptions(String[] options) {
		this.options = options;
	}

	/**
	 * Changes only the label shown; the options and the listener stay as they are.
	 */
	public void setText(String text) {
		valueText.setText(text);
	}

}
