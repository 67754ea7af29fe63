/*
 * Inflates the action panel shown for a space selection and sends clicks on its note, typewriter,
 * ink and shape entries to the one shared click listener.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rendavan.android.iannotate.R;

/**
 * <p>
 * A view to present the actions offered on a space selection.
 * </p>
 * 
 */
public final class SpaceSelectionView extends AnnotationActionView {
	
	View noteText;

	View typewriterText;

	View inkText;

	View shapeText;
	
	public SpaceSelectionView(Context context) {
		super(context);
	}

	/**
	 * Initialize views.
	 */
	@Override
	protected final void initViews() {
		super.initViews();
		// Inflated without a parent; the four entries are then looked up in it for bindListeners.
		rootView = (ViewGroup) inflater.inflate(
				R.layout.space_selection_action_view, null);
		noteText = rootView.findViewById(R.id.note_text);
		typewriterText = rootView.findViewById(R.id.typewriter_text);
		inkText = rootView.findViewById(R.id.ink_text);
		shapeText = rootView.findViewById(R.id.shape_text);
	}

	/**
	 * Bind all listeners.
	 */
	@Override
	protected final void bindListeners() {

		// Relies on initViews having filled all four fields first, or setOnClickListener hits
		// null.
		noteText.setOnClickListener(clickListener);

		typewriterText.setOnClickListener(clickListener);
		
		inkText.setOnClickListener(clickListener);

		shapeText.setOnClickListener(clickListener);
		
	}

	
}
