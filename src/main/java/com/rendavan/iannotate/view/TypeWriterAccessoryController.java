/*
 * Manages the popups around an on-page typewriter text box: an accessory bar with done, delete and
 * switch controls, and a style popup hosting styleEditorView at keyboard height. The constructor
 * registers a global layout listener on rootLayout, and dismissPopups removes it, which ends
 * keyboard tracking. attachTypeWriter must run before showTypeWriterStyleView, which creates
 * stylePopup that showStyleKeyboard then shows. keyboardHeight, keyboardAdjustment, adjustPending
 * and typeWriterHeight are shared with the static helpers, which take the controller as an
 * argument and scroll the page so the box stays above the keyboard and bar. Editing ends through
 * finishEditing or deleteTypeWriter, both of which finish in dismissPopups.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.PdfActivityV2;
import com.rendavan.iannotate.fragment.ResetOnCompleteListener;
import com.rendavan.iannotate.fragment.PdfFragment2;
import com.rendavan.iannotate.model.ActionCallback;
import com.rendavan.iannotate.model.FontTables;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

public class TypeWriterAccessoryController {

	Context context;
	LayoutInflater inflater;
	RelativeLayout rootLayout;
	PopupWindow accessoryPopup;
	TypeWriterView typeWriterView;
	private PopupWindow stylePopup;
	View accessoryView,styleEditorView;
	/**
	 * When true the accessory bar is placed keyboardHeight pixels above the bottom;
	 * attachTypeWriter sets it.
	 */
	boolean hasKeyboardOffset = false;
	StyleChangeListener styleEditorListener = null;
	int keyboardHeight = 0;
	/**
	 * Extra scroll added once by adjustForKeyboard and then reset to 0; with adjustPending it
	 * instead switches that method to multiplied scrolling.
	 */
	int keyboardAdjustment = 0;
	
	boolean adjustPending = false;
	static final String TAG =TypeWriterAccessoryController.class.getSimpleName();
	/**
	 * Last known height of the typewriter box; scrollByHeight scrolls by the change from this
	 * value.
	 */
	int typeWriterHeight;
	
	private static boolean loggingEnabled = false;
	static int counter=0;
    //initialize the monitoring listener
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new KeyboardHeightListener(this);
    PdfFragment2 pdfFragment;
	
	Handler     handler          = new UpdateHandler(this);

	ActionCallback scrollListener = new ModelChangeListener(this);
	
	ValueChangeListener optionChangeListener=new FontSizeListener2(this);
	
	VisibilityListener dragListener=new TypeWriterLayoutListener(this);

	/**
	 * The layout listener is only registered when rootLayout is non-null, yet dismissPopups later
	 * uses rootLayout without a check.
	 */
	public TypeWriterAccessoryController(Context context, LayoutInflater inflater, RelativeLayout rootLayout, PdfFragment2 fragment, View styleView) {
		this.context = context;
		this.inflater = inflater;
		this.rootLayout = rootLayout;
		pdfFragment = fragment;
		styleEditorView = styleView;

		//register a keyboard height listener
		if(rootLayout != null)
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		
	}

	final void showTypeWriterStyleView() {

		if(typeWriterView.getAnnotation()==null) {
			new StringBuilder("##Crash showTypeWriterStyleView ").append(typeWriterView.getAnnotation());
			DebugLog.e();
		}
		
		new StringBuilder("##Single showTypeWriterStyleView keyboardheight ").append(keyboardHeight);
		DebugLog.b();
		
		// Both popups are dismissed and rebuilt on every call, so repeated calls do not stack
		// windows.
		if(accessoryPopup!=null){
			accessoryPopup.dismiss();
		}
		if(stylePopup!=null){
			stylePopup.dismiss();
		}
		

		accessoryPopup=null;
		stylePopup=null;

		accessoryView = inflater.inflate(R.layout.accessory_typewriter, null);

		accessoryPopup = new PopupWindow(accessoryView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		accessoryPopup.setOnDismissListener(new DismissListener2(this));

		// The style popup is created here but not shown; showStyleKeyboard shows it.
		stylePopup = new PopupWindow(styleEditorView, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, false);
				
		float height=context.getResources().getDimension(R.dimen.accesoryview_height);
		accessoryPopup.setHeight((int) height);

		// With a keyboard offset the bar sits right above the keyboard, otherwise at the bottom
		// edge.
		int yValue = 0;
		if(!hasKeyboardOffset) {
			yValue = 0;
		} else {
			
			//Set the y offset equal to the keyboard height
			yValue = keyboardHeight;
		}
		
		TextView doneView = (TextView) accessoryView.findViewById(R.id.textView_done);
		TextView deleteView = (TextView) accessoryView.findViewById(R.id.textView_delete);
		ImageView deleteDivider =(ImageView) accessoryView.findViewById(R.id.accessoryview_vertical_divider);
		View deleteSwitchView;
		// On tablets the switch control is a CircleColorView showing the text color, and the bar
		// also offers a font size option wired to optionChangeListener.
		if(IAnnotateUtils.isTablet(context)){
			deleteSwitchView = accessoryView.findViewById(R.id.textView_switch);
			((CircleColorView)deleteSwitchView).setCircleColor(typeWriterView.getTextColor());
			((CircleColorView)deleteSwitchView).setSelectioColor(Color.WHITE);
			IAOptionView fontOption=(IAOptionView) accessoryView.findViewById(R.id.option_font_size);
			fontOption.setOptions(FontTables.getFontSizes());
			fontOption.setOnOptionChangedListener(optionChangeListener);
			fontOption.setText(String.valueOf(typeWriterView.getFontSize()));
		}else
			deleteSwitchView = (TextView) accessoryView.findViewById(R.id.textView_switch);

		// Blocked typewriters hide the delete button and its divider but keep their space, since
		// INVISIBLE is used instead of GONE.
		if(typeWriterView != null) {
			if(typeWriterView.isBlocked){
				deleteView.setVisibility(View.INVISIBLE);
				deleteDivider.setVisibility(View.INVISIBLE);
			}
			else{
				deleteView.setVisibility(View.VISIBLE);
				deleteDivider.setVisibility(View.VISIBLE);
			}
		}
		deleteSwitchView.setSelected(true);

		if(deleteSwitchView != null) {
			// With a software keyboard the style popup waits for a tap on the switch; with a
			// hardware one it is shown at once, so no tap is needed.
			if(!isHardwareKeyboard())
				deleteSwitchView.setOnClickListener(new AccessoryViewClickListener(this));
			else
				//Show the popup immediately in case of hardware keyboard
				showStyleKeyboard(deleteSwitchView);
		}

		doneView.setOnClickListener(new CallbackClickListener(this));
		deleteView.setOnClickListener(new DeleteClickListener(this));

		accessoryPopup.showAtLocation(rootLayout, Gravity.LEFT | Gravity.BOTTOM, 0, yValue);
		
		int[] pos=new int[2];
		if(typeWriterView!=null) {
			typeWriterView.getLocationOnScreen(pos);
			
			DisplayMetrics dm = new DisplayMetrics();
			Activity screen = (Activity)context;
			screen.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen height in pixels; used to find how far down the box may sit before the
			// keyboard and bar cover it.
			int lastY = dm.heightPixels;
			
			//If keyboard is open on the screen
			if (keyboardHeight > 0) {
				int keyboardY = keyboardHeight;
				
				//Get the y value for the accessory view
				int yAccessoryView = (int) (keyboardY + height + typeWriterView.getHeight()); 	
				DebugLog.e();
				
				DebugLog.e();
				new StringBuilder("#####location[1]: ").append(pos[1]);
				DebugLog.e();
				// Runs DelayThread when the box top is below screen height minus keyboard, bar and
				// box heights, e.g. 1920 - (800 + 100 + 200) = 820 and a top at 900.
				if (lastY - yAccessoryView < pos[1]) {
					DelayThread thread = new DelayThread(this);
					thread.run();
				}
			}
		}
	}

	/**
	 * The keyboard is hidden first because the view's window token is only available while it is
	 * still attached; the view is then removed, the annotation deleted with a reset listener, and
	 * the popups dismissed.
	 */
	static void deleteTypeWriter(TypeWriterAccessoryController controller) {
		//hide keyboard
		IAnnotateUtils.hideKeyboard(controller.context.getApplicationContext(), controller.typeWriterView.getWindowToken());
		PdfFragment2 fragment = controller.pdfFragment;
		TypeWriterView view = controller.typeWriterView;
		if(view != null && view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		fragment.readerView.deleteAnnotation(new ResetOnCompleteListener(fragment));
		controller.dismissPopups();
	}
	
	/**
	 * True when the typewriter reports input device type 1001 or the configuration reports a
	 * QWERTY keyboard.
	 */
	final boolean isHardwareKeyboard() {
		return typeWriterView.getInputDeviceType()==1001|| 
				(context.getResources().getConfiguration().keyboard==Configuration.KEYBOARD_QWERTY);
	}

	/**
	 * Scrolls the page so the box clears the keyboard and the bar, and does nothing when there is
	 * no box or it has no parent.
	 */
	static void adjustForKeyboard(TypeWriterAccessoryController controller) {
		int[] pos=new int[2];
		if(controller.typeWriterView != null && controller.typeWriterView.getParent() != null) {
			controller.typeWriterView.setIsChanged(false);
			controller.typeWriterView.getLocationOnScreen(pos);
			
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) controller.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int lastY = dm.heightPixels;
			float height = controller.context.getResources().getDimension(R.dimen.accesoryview_height);
			
			//not laid out yet: take the position from the parent
			if(pos[0] == 0 && pos[1] == 0) {
				((View) controller.typeWriterView.getParent()).getLocationOnScreen(pos);
				// When the view has no screen position yet, its parent's position plus its top
				// offset stands in for it.
				pos[1] += controller.typeWriterView.getTop();
			}
			new StringBuilder("####keyboard location x = ").append(pos[0]).append("+ Y = ").append(pos[1])
					.append(" typewriter left ").append(controller.typeWriterView.getLeft());
			DebugLog.e();
			
			//overlap of the typewriter view with the keyboard and the accessory view
			int overlap = (int) (pos[1] + controller.typeWriterHeight - (lastY - (controller.keyboardHeight + height)));
			new StringBuilder("##1261 adjustmant ").append(controller.keyboardAdjustment);
			DebugLog.e();
			int orientation = controller.context.getResources().getConfiguration().orientation;
			int scrollBy;
			// Overlap is box bottom minus the top of the keyboard and bar, e.g. 1100 + 200 - (1920
			// - (800 + 100)) = 280; a pending adjustment doubles it, or triples it on a tablet in
			// landscape.
			if(controller.keyboardAdjustment != 0 && controller.adjustPending) {
				if(!IAnnotateUtils.isTablet(controller.context))
					scrollBy = overlap * 2;
				else if(orientation == Configuration.ORIENTATION_LANDSCAPE)
					scrollBy = overlap * 3;
				else
					scrollBy = overlap * 2;
			} else {
				// The adjustment is consumed once here, so later layout passes scroll by the
				// overlap alone.
				scrollBy = overlap + controller.keyboardAdjustment;
				controller.keyboardAdjustment = 0;
			}
			// Every result, including zero or negative, goes to scrollPageWithMenu with
			// scrollListener.
			if(scrollBy > 0)
				controller.pdfFragment.scrollPageWithMenu(true, scrollBy, controller.scrollListener);
			else if(scrollBy <= 0)
				controller.pdfFragment.scrollPageWithMenu(true, scrollBy, controller.scrollListener);
		}
	}

	/**
	 * Places the accessory bar again above the keyboard, by the box being typed in (a dismissed
	 * bar stays dismissed). It scrolls nothing, so the layout pass that calls it ends here.
	 */
	final void updateAccessoryLayout() {
		accessoryPopup.update(0, keyboardHeight, -1, -1);
	}

	/**
	 * Keeps separate saved heights for landscape and for every other orientation, returning -1
	 * when none is stored.
	 */
	protected final int getSavedKeyboardHeight() {
		String key;
		if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
			key="keyboard height landscape";
		else
			key="keyboard height portrait";
		return AppPreferences.getInstance(context).getIntOrDefault(key, -1);
	}
	
	/**
	 * Scrolls by the growth of the box, e.g. stored 200 and new 260 scroll 60, and stores the new
	 * height even when there is no fragment to scroll.
	 */
	public final void scrollByHeight(int height) {
		DebugLog.e();
		new StringBuilder("#####typeWriterHeight: ").append(typeWriterHeight);
		DebugLog.e();
		//calculate the amount of scrolling that needs to be done
		int scrollBy = height - typeWriterHeight;
		DebugLog.e();
		new StringBuilder("#####curretnPdfFragment: ").append(pdfFragment);
		DebugLog.e();
		//do the necessary scrolling
		if(pdfFragment!=null)
			pdfFragment.readerView.scrollPageWithDistanceY(scrollBy, null);
		//set the new height
		typeWriterHeight = height;
	}

	
	/**
	 * Needs stylePopup from showTypeWriterStyleView; it is sized to keyboardHeight so it covers
	 * the keyboard's area.
	 */
	final void showStyleKeyboard(View view) {
		typeWriterView.setInStyleMode(true);
		styleEditorView.setVisibility(View.VISIBLE);
		stylePopup.setHeight(keyboardHeight);
		stylePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		
		// The bar is placed above the style popup only when it is not already showing.
		if(!accessoryPopup.isShowing())
			accessoryPopup.showAtLocation(rootLayout, Gravity.LEFT | Gravity.BOTTOM, 0, stylePopup.getHeight());
		
		if(view instanceof TextView)
			((TextView) view).setText(R.string.keyboard);		
	}
	
	/**
	 * Wires drag, style and key handling onto the box and records its starting height; it must run
	 * before the show methods, which read typeWriterView.
	 */
	public final void attachTypeWriter(TypeWriterView view, View.OnKeyListener keyListener) {
		DebugLog.e();
		typeWriterView = view;
		typeWriterView.setOnDragListener(dragListener);
		
		IATypeWriterStyleEditor styleEditor = ((IATypeWriterStyleEditor) styleEditorView.findViewById(R.id.style_editor));
		typeWriterView.setStyleEditor(styleEditor);
		styleEditorListener = new StyleChangeListener(this);
		// The box itself receives style changes from the editor.
		styleEditorListener.styleListener = typeWriterView;
		styleEditor.setOnStylePropertyChangeListener(styleEditorListener);
		
		//get the initial height of the view
		typeWriterHeight = typeWriterView.getHeight();
		
		//get the keyboard height
		
		keyboardHeight = 0;
		
		// keyboardHeight was just reset to 0, so with a software keyboard the bar starts at the
		// bottom until the height is known.
		hasKeyboardOffset = true;

		// A hardware keyboard gets a fixed height from resources and shows the popups at once.
		if(isHardwareKeyboard()) {
			keyboardHeight = context.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
			showTypeWriterStyleView();
		}

		//set key listener on the type writer view
		if(typeWriterView != null)
			typeWriterView.setKeyListener(keyListener);

		//set the alignment in the style editor
		if(styleEditorView != null)
		((IAStyleEditerView)styleEditorView.findViewById(R.id.style_editor)).setAlignment(typeWriterView.annotation.quadding);
		
	}
	
	/**
	 * Callbacks are registered on the fragment again before the popups and keyboard are dismissed.
	 */
	public final void finishEditing() {
		
		int[] pos=new int[2];
		typeWriterView.getLocationOnScreen(pos);
		
		pdfFragment.registerCallbacks(true);
		//remove all pop up window from the display
		dismissPopups();
	}
	
	/**
	 * Removing the layout listener stops keyboard tracking, so a new controller is needed for the
	 * next edit; the context must be a PdfActivityV2.
	 */
	public final void dismissPopups() {
		rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		
		//hide keyboard
		IAnnotateUtils.hideKeyboard(this.context.getApplicationContext(), typeWriterView.getWindowToken());

		//dismiss the accessory popup
		if(accessoryPopup!=null)
			accessoryPopup.dismiss();
		
		//dismiss the style keyboard
		if(stylePopup!=null)
			stylePopup.dismiss();
		
		//out of typewriter mode
		PdfActivityV2 activity = (PdfActivityV2) this.context;
		// Clearing the activity's reference ends typewriter mode for the activity.
		if(activity.typeWriterView != null)
			activity.typeWriterView = null;
	}
}
