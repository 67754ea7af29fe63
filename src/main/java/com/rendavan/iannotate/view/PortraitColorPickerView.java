/*
 * Builds a style picker panel made of a color palette, a thickness picker and an alpha picker,
 * each wired to its own listener that is handed this view. The constructor runs initLayout, which
 * picks a side-by-side arrangement or a vertical stack, and always creates the palette before the
 * thickness and alpha sections because both read its selected color. setSelectedAnnotation and
 * setSelectedMenu fill the selectedColor, selectedThickness and selectedAlpha fields, choose which
 * sections are visible, and push only non-sentinel values into the child views. Those fields are
 * kept across calls, so a value set by one call stays until a later call overwrites it.
 */
package com.rendavan.iannotate.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.mupdf.Annotation;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.view.ColorPaletteWindow.PaletteOption;
import com.rendavan.iannotate.view.IAColorPalette.PaletteType;

public class PortraitColorPickerView extends LinearLayout {
	private static final String TAG = PortraitColorPickerView.class.getSimpleName();

	LinearLayout thicknessLayout;
	LinearLayout alphaLayout;
	LinearLayout paletteLayout;
	/**
	 * Only created in the side-by-side layout, so it is null in the vertical stack;
	 * setPaletteOption checks it for that reason.
	 */
	LinearLayout dividerView;
	StylePropertyListener stylePropertyListener;
	ThicknessPickerView thicknessView;
	AlphaPalette alphaView;
	private IAColorPalette colorPalette;
	/**
	 * Appended to the preference keys read in setSelectedMenu, so each position keeps its own
	 * saved thickness and alpha.
	 */
	int position;
	/**
	 * Zero means no color chosen; a zero color is never pushed into the child views.
	 */
	private int selectedColor=0;
	/**
	 * -1 means no thickness to apply; the same sentinel holds for selectedAlpha below.
	 */
	private int selectedThickness=-1;
	private int selectedAlpha=-1;
	private boolean compactMode;
	public PortraitColorPickerView(Context context) {
		super(context);
		initLayout();
	}
	
	public PortraitColorPickerView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, com.rendavan.resources.StyleAttrs.ColorPalatte);
		// Index 0 of the styled attributes sets compact mode; it must be read before initLayout,
		// which uses it to pick the layout. The one-argument constructor leaves it false.
		compactMode = a.getBoolean(0, false);
		a.recycle();
		initLayout();
	}
	
	/**
	 * The palette sits in a horizontal row inside a vertical wrapper added to paletteLayout, and
	 * this view becomes its color selection listener's owner.
	 */
	private void addColorPalette(){
		LinearLayout colorlayout = new LinearLayout(getContext());
		colorlayout.setOrientation(LinearLayout.VERTICAL);
		paletteLayout.addView(colorlayout);
		
		LinearLayout colorLayout = new LinearLayout(getContext());
		colorLayout.setOrientation(LinearLayout.HORIZONTAL);
		colorlayout.addView(colorLayout);
		
		colorPalette = new IAColorPalette(getContext(), PaletteType.TYPE_1);
		colorPalette.setOnColorSelectionListener(new ColorSelectListener2(this));
		colorLayout.addView(colorPalette);
	}
	
	/**
	 * Adds a full-width column holding a thin grey divider and the alpha picker, which starts from
	 * the palette's current color.
	 */
	private void addAlphaSection(ViewGroup parentLayout){

		
		alphaLayout=new LinearLayout(getContext());
		alphaLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.addView(alphaLayout);
		
		// Layout params are read only after addView, when the parent has supplied them; the cast
		// holds because both callers pass a LinearLayout.
		LayoutParams alphaLayoutParam=(LayoutParams) alphaLayout.getLayoutParams();
		alphaLayoutParam.width = LayoutParams.FILL_PARENT;
		
		LinearLayout alphadividerView = new LinearLayout(getContext());
		alphaLayout.addView(alphadividerView);	
		LayoutParams divParam = (LayoutParams) alphadividerView.getLayoutParams();
		divParam.width = LayoutParams.FILL_PARENT;
		divParam.height = 3;
		int padding=5;
		// With padding 5 the divider gets 5 px on the left, top and right and 2*5/5 = 2 px at the
		// bottom, inside a 3 px tall strip.
		alphadividerView.setPadding(padding,padding, padding, 2*padding/5);
		divParam.setMargins(0, padding, 0, padding);
		alphadividerView.setBackgroundColor(getResources().getColor(R.color.actionbar_grey));
		
		alphaView = new AlphaPalette(getContext(), colorPalette.getSelectedColor());
		alphaView.setOnAlphaChangedListener(new AlphaChangeListener(this));
		alphaLayout.addView(alphaView);	
		LayoutParams param=(LayoutParams) alphaView.getLayoutParams();
		param.width= LayoutParams.FILL_PARENT;
	}
	
	/**
	 * Same pattern as the alpha section, except the divider is optional: the side-by-side layout
	 * passes false since a vertical divider already separates the columns.
	 */
	private void addThicknessSection(ViewGroup parentLayout, boolean enableDivider) {
		
		thicknessLayout=new LinearLayout(getContext());
		parentLayout.addView(thicknessLayout);
		thicknessLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams thicknessLayoutParam=(LayoutParams) thicknessLayout
				.getLayoutParams();
		thicknessLayoutParam.width = LayoutParams.FILL_PARENT;

		if(enableDivider){
			LinearLayout thicknessdividerView = new LinearLayout(getContext());
			thicknessLayout.addView(thicknessdividerView);	
			LayoutParams divParam = (LayoutParams) thicknessdividerView.getLayoutParams();
			divParam.width = LayoutParams.FILL_PARENT;
			divParam.height = 2;
			int padding=5;
			thicknessdividerView.setPadding(padding,padding*2/5, padding, 2*padding/5);
			divParam.setMargins(0, padding, 0, padding);
			thicknessdividerView.setBackgroundColor(getResources().getColor(R.color.actionbar_grey));
		}
		// Reads colorPalette, so addColorPalette must have run first.
		thicknessView = new ThicknessPickerView(getContext(), colorPalette.getSelectedColor());
		thicknessView.setOnThicknessChangedListener(new ThicknessChangeListener2(this));

		thicknessLayout.addView(thicknessView);	
		LayoutParams param=(LayoutParams) thicknessView.getLayoutParams();
		param.width=LayoutParams.FILL_PARENT;
	}
	
	/**
	 * Everything is built once here; changing orientation later does not rebuild it.
	 */
	private void initLayout() {
		int orientation = this.getResources().getConfiguration().orientation;
		
		paletteLayout = new LinearLayout(getContext());
		int paddingValue = 10;
		paletteLayout.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
		addView(paletteLayout);
		String deviceType = getResources().getString(R.string.device_type);

			// side by side layout only for non-portrait phones outside compact mode
			if (orientation != Configuration.ORIENTATION_PORTRAIT
					&& !deviceType.equals("tablet") && !compactMode) {

				// Palette, then a 2 px wide vertical divider, then a column with thickness above
				// alpha.
				paletteLayout.setOrientation(LinearLayout.HORIZONTAL);
				addColorPalette();
				
				
				dividerView = new LinearLayout(getContext());
				paletteLayout.addView(dividerView);	
				LayoutParams params = (LayoutParams) dividerView.getLayoutParams();
				params.width = 2;
				params.height = LayoutParams.FILL_PARENT;
				int padding=5;
				dividerView.setPadding(padding,2*padding, padding, 2*padding);
				params.setMargins(2*padding, 0, 2*padding, 2*padding);
				dividerView.setBackgroundColor(getResources().getColor(R.color.actionbar_grey));
				
				LinearLayout thicknessAlphaSectionLayout = new LinearLayout(getContext());
				thicknessAlphaSectionLayout.setOrientation(LinearLayout.VERTICAL);
				paletteLayout.addView(thicknessAlphaSectionLayout);
				
				
				// No horizontal divider here, because dividerView already separates this column
				// from the palette.
				addThicknessSection(thicknessAlphaSectionLayout,false);
				
				addAlphaSection(thicknessAlphaSectionLayout);
				
				
			}else{
				// Vertical stack: palette, thickness with its divider, then alpha.
				paletteLayout.setOrientation(LinearLayout.VERTICAL);
				addColorPalette();
				addThicknessSection(paletteLayout,true);
				addAlphaSection(paletteLayout);
				
			}
	}

	public StylePropertyListener getOnStylePropertyChangeListener() {
		return this.stylePropertyListener;
	}

	public void setOnStylePropertyChangeListener(
			StylePropertyListener stylePropertyListener) {
		this.stylePropertyListener =  stylePropertyListener;
	}

	public void setPaletteOption(PaletteOption option) {
		
		// Options other than Color and ColorThicknessAlpha change no visibility.
		switch(option) {
		case Color:
			thicknessLayout.setVisibility(View.GONE);
			alphaLayout.setVisibility(View.GONE);	
			if (dividerView!=null)
				dividerView.setVisibility(View.GONE);
			break;

		case ColorThicknessAlpha:
			if (dividerView!=null)
				dividerView.setVisibility(View.VISIBLE);
			thicknessLayout.setVisibility(View.VISIBLE);
			alphaLayout.setVisibility(View.VISIBLE);	
			break;

		default:
			break;
		}
		
	}

	public void setPosition(int position) {
		this.position =  position;
		
	}

	/**
	 * Annotation types not listed keep ColorThicknessAlpha and set no new values, so the previous
	 * selections are reapplied.
	 */
	public void setSelectedAnnotation(Annotation annotation) {
		PaletteOption paletteOption = PaletteOption.ColorThicknessAlpha;
		int selectedMenu = 0;
		switch (annotation.type) {

		case HIGHLIGHT:
			paletteOption = PaletteOption.Color;
			selectedColor=annotation.getColor();
			// Highlights get a fixed alpha of 102 rather than the annotation's own alpha.
			selectedAlpha=102;
			break;

		case STRIKEOUT:
			paletteOption = PaletteOption.Color;
			selectedColor=annotation.getColor();
			break;

		case UNDERLINE:
			paletteOption = PaletteOption.Color;
			selectedColor=annotation.getColor();
			break;

		case INK:
			paletteOption = PaletteOption.ColorThicknessAlpha;
			// Only INK passes a nonzero menu id to setThickness; every other type passes 0.
			selectedMenu=103;
			selectedColor=annotation.getColor();
			selectedThickness=annotation.thickness;
			selectedAlpha=annotation.getAlpha();
			break;

		case LINE:
		case SQUARE:
		case CIRCLE:
			selectedColor=annotation.getColor();
			selectedThickness=annotation.thickness;
			selectedAlpha=annotation.getAlpha();
			paletteOption = PaletteOption.ColorThicknessAlpha;
			break;

		case TEXT:
			paletteOption = PaletteOption.Color;
			selectedColor=annotation.getColor();
			break;
			
		default:
			break;
		}
		// Visibility is set before values are pushed, so hidden sections still receive the new
		// color.
		setPaletteOption(paletteOption);
		new StringBuilder("selecting color value=").append(selectedColor);
		DebugLog.e();
		// Color goes to all three children so the thickness and alpha previews show it, e.g. an
		// INK annotation with thickness 8 ends in setThickness(8, 103).
		if(selectedColor!=0){
			colorPalette.setSelectedColor(selectedColor);
			thicknessView.setColor(selectedColor);
			alphaView.setColor(selectedColor);
		}
		if(selectedThickness!=-1)
			thicknessView.setThickness(selectedThickness, selectedMenu);
		if(selectedAlpha!=-1)
			alphaView.setSelectedAlpha(selectedAlpha);
		
	}

	public void setSelectedMenu(int menuId) {
		PaletteOption paletteOption = PaletteOption.ColorThicknessAlpha;
		// The color comes from the menu id, not from saved preferences; only thickness and alpha
		// are read from AppPreferences below.
		selectedColor=IAnnotateUtils.getColorForType(getContext(),menuId);
		switch(menuId) {

		case 105:
			paletteOption = PaletteOption.Color;
			selectedAlpha=102;
			break;

		case 111:
			// Keys carry the position, e.g. position 2 reads "rect thickness2"; a missing key
			// gives -1, so nothing is applied.
			selectedThickness = AppPreferences.getInstance(getContext()).getIntOrDefault("rect thickness"+position, -1);
			selectedAlpha = AppPreferences.getInstance(getContext()).getIntOrDefault("rect alpha"+position, -1);
			paletteOption = PaletteOption.ColorThicknessAlpha;
			break;

		case 112:
			selectedThickness = AppPreferences.getInstance(getContext()).getIntOrDefault("circle thickness"+position, -1);
			selectedAlpha = AppPreferences.getInstance(getContext()).getIntOrDefault("circle alpha"+position, -1);
			paletteOption = PaletteOption.ColorThicknessAlpha;
			break;

		case 106:
			paletteOption = PaletteOption.Color;
			break;

		case 107:
			paletteOption = PaletteOption.Color;
			break;
		case 109:
			paletteOption = PaletteOption.Color;
			break;
		case 110:
			selectedThickness = AppPreferences.getInstance(getContext()).getIntOrDefault("arrow thickness"+position, -1);
			selectedAlpha = AppPreferences.getInstance(getContext()).getIntOrDefault("arrow alpha"+position, -1);
			paletteOption = PaletteOption.ColorThicknessAlpha;
			break;
		case 103:
			// Unlike the shape cases, ink falls back to thickness 12, and case 104 to thickness 6
			// and alpha 255, so those always push a value.
			selectedThickness = AppPreferences.getInstance(getContext()).getIntOrDefault("ink thickness"+position, 12);
			selectedAlpha = AppPreferences.getInstance(getContext()).getIntOrDefault("ink color alpha"+position, -1);
			paletteOption = PaletteOption.ColorThicknessAlpha;
			break;
		case 104:
			selectedThickness = AppPreferences.getInstance(getContext()).getIntOrDefault("zoom ink thickness"+position, 6);
			selectedAlpha = AppPreferences.getInstance(getContext()).getIntOrDefault("zoom ink color alpha"+position, 255);
			paletteOption = PaletteOption.ColorThicknessAlpha;		
			break;	
			
		default:
			break;
		}
		// Cases 105, 106, 107 and 109 hide thickness and alpha; the rest, and unknown ids, show
		// them.
		setPaletteOption(paletteOption);
		new StringBuilder("selecting color value=").append(selectedColor);
		DebugLog.e();
		if(selectedColor!=0){
			colorPalette.setSelectedColor(selectedColor);
			thicknessView.setColor(selectedColor);
			alphaView.setColor(selectedColor);
		}
		// Even without a thickness the picker is still told the menu id, which
		// setSelectedAnnotation does not do.
		if(selectedThickness!=-1)
			thicknessView.setThickness(selectedThickness, menuId);
		else
			thicknessView.setMenuId(menuId);
		if(selectedAlpha!=-1)
			alphaView.setSelectedAlpha(selectedAlpha);
		
	}

}
