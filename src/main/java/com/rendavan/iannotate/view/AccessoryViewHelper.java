/*
 * Shows a toolbar popup and a style-editor popup above the soft keyboard while a typewriter
 * annotation is edited, and shifts the PDF page so the annotation stays visible. The constructor
 * registers a global-layout listener on the parent layout. On each layout pass it measures the
 * keyboard gap, stores one height per orientation in preferences, and rebuilds and shows the
 * toolbar raised by that height. The listener reads typeWriterView, so showAccessoryView must set
 * it before a layout pass runs the listener. Page movement goes through a delayed handler message
 * to adjustReaderView, which passes an offset to the fragment.
 */
package com.rendavan.iannotate.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
import com.rendavan.iannotate.PdfActivity;
import com.rendavan.iannotate.fragment.PdfFragment;
import com.rendavan.iannotate.model.FontType;
import com.rendavan.iannotate.model.OnViewAdjustedListener;
import com.rendavan.iannotate.util.AppLog;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.Utils;

public class AccessoryViewHelper {
	private static final String TAG = AccessoryViewHelper.class.getSimpleName();

	private static boolean typewritercreated = false;
	boolean isKeyBoardVisible = false;
	/**
	 * Static, so the count is shared by every instance; it goes up once per layout pass that sees
	 * a keyboard gap with no external keyboard.
	 */
	private static int counter = 0;
	private RelativeLayout parentLayout;
	TypeWriterPropertyChangeListener onPropertyChangeListener = null;
	/**
	 * Pixels to raise the toolbar from the bottom of the screen: 0 puts it at the very bottom, and
	 * -1 (read from preferences) means no height has been stored yet.
	 */
	int keyboardHeight = 0;
	/**
	 * Set to the toolbar height when a keyboard height is first stored, so that adjustReaderView
	 * adds the toolbar to the next page shift.
	 */
	private int adjustmant = 0;
	/**
	 * Set in updateKeyBoardHeightIfneeded from Build.MANUFACTURER; it changes how adjustReaderView
	 * scales the offset.
	 */
	private boolean isSamsungDevice = false;
	/**
	 * Annotation view height captured in showAccessoryView; updateTypeWriterHeight compares new
	 * heights against it.
	 */
	private int typeWriterHeight;

	/**
	 * Runs on every layout pass of the parent, for as long as the helper is registered (from
	 * construction until dismissAccessoryViews).
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {

			Rect r = new Rect();
			parentLayout.getWindowVisibleDisplayFrame(r);

			int screenHeight = parentLayout.getRootView().getHeight();

			// r.bottom is the position above soft keypad or device button.
			// if keypad is shown, the r.bottom is smaller than that before.
			int heightDifference = screenHeight - r.bottom;

			// A gap over 100 px with no hardware keyboard is taken as an on-screen keyboard; e.g.
			// root height 1920 and r.bottom 1100 give 820.
			if (heightDifference > 100 && !isExternalKeyBoard()) {
				// True only on the pass that first writes a height; later passes reuse the stored
				// value.
				if (updateKeyBoardHeightIfneeded(heightDifference)) {
					if (!isExternalKeyBoard()) {
						keyboardHeight = getKeyboardHeight();
					}
					float accesoryview_height = mContext.getResources().getDimension(R.dimen.accesoryview_height);

					adjustmant = (int) accesoryview_height;
				}
			}

			// While dragging, keyboardHeight keeps the 0 set at drag start (onShow), so the bar stays at
			// the bottom.
			if (!isExternalKeyBoard() && !typeWriterView.textListenerMuted)
				keyboardHeight = getKeyboardHeight();

			AppLog.d(TAG, "####TypeWriter onGloballayout keyboardheight " + keyboardHeight);
			// Only rebuilds the toolbar when a stored height exists and the toolbar isn't already
			// showing, so repeated layout passes don't recreate it.
			if (keyboardHeight != -1 && (accessoryPopUpView == null || !accessoryPopUpView.isShowing())) {
				showTypeWriterStyleView();
			}
		}
	};

	Context mContext;
	LayoutInflater inflator;
	PdfFragment currentPdfFragment;
	View accessoryView;
	private TypeWriterView typeWriterView;
	private PopupWindow accessoryPopUpView;
	private PopupWindow stylePopUpView;
	private View styleView;

	public AccessoryViewHelper(Context context, LayoutInflater inflator, RelativeLayout parent, PdfFragment pdfFragment, View styleView) {
		this.mContext = context;
		this.inflator = inflator;
		this.parentLayout = parent;
		this.currentPdfFragment = pdfFragment;
		this.styleView = styleView;
		if (parentLayout != null) {
			checkKeyboardHeight(parentLayout);
		}

	}

	/**
	 * Wires the drag listener, the style editor and a fresh property listener to the annotation,
	 * then prepares the toolbar; with a soft keyboard the first layout pass shows the toolbar.
	 */
	public void showAccessoryView(TypeWriterView typeWriterView, View.OnKeyListener listener) {

		AppLog.d(TAG, "#####showAccessoryView");
		this.typeWriterView = typeWriterView;

		// add dragListener
		typeWriterView.setOnDragListener(onDragListener);
		// set annotation style
		IATypeWriterStyleEditor propertyView = (IATypeWriterStyleEditor) styleView.findViewById(R.id.style_editor);
		typeWriterView.setStyleEditor(propertyView);

		onPropertyChangeListener = new TypeWriterPropertyChangeListener();
		onPropertyChangeListener.typeWriterView = typeWriterView;
		propertyView.setOnStylePropertyChangeListener(onPropertyChangeListener);

		// Taken before any edit, so that updateTypeWriterHeight reports growth from this starting
		// size.
		typeWriterHeight = typeWriterView.getHeight();
		// Held at 0 until the layout listener loads the stored height.
		keyboardHeight = 0;
		isKeyBoardVisible = true;
		// A hardware keyboard causes no layout gap, so a fixed dimension is used and the toolbar
		// is shown at once.
		if (isExternalKeyBoard()) {

			setBoardExternalHeight();
			showTypeWriterStyleView();
		}

		setKeyListener(listener);

		if (styleView != null) {
			IAStyleEditerView styleEditor = (IAStyleEditerView) styleView.findViewById(R.id.style_editor);
			styleEditor.setAlignment(typeWriterView.getAnnotation().quadding);
		}
	}

	private void checkKeyboardHeight(View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	/*
	 * Return keyboard height.
	 */
	protected int getKeyboardHeight() {
		String prefKey = "keyboard height portrait";
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			prefKey = "keyboard height landscape";
		}
		// Returns -1 until updateKeyBoardHeightIfneeded has stored a height for the current
		// orientation.
		return AppPreferences.getInstance(mContext).getIntOrDefault(prefKey, -1);
	}

	/**
	 * Writes the measured height only while the preference for this orientation still holds -1,
	 * and returns true only when it writes; e.g. the first portrait pass stores 820, and later
	 * passes read 820 and return false.
	 */
	protected boolean updateKeyBoardHeightIfneeded(int keyboardHeight) {

		boolean updated = false;

		int maxCount = 2;

		String MANUFACTURER = Build.MANUFACTURER;
		if (MANUFACTURER.toLowerCase().contains("samsung")) {
			maxCount = 2;
			isSamsungDevice = true;
		}

		String prefKey = "keyboard height portrait";
		int currentOrientation = mContext.getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			prefKey = "keyboard height landscape";
		}

		int keyboardHeightAvilable = AppPreferences.getInstance(mContext).getIntOrDefault(prefKey, -1);
		counter++;

		if (counter == maxCount && keyboardHeightAvilable == -1) {
			updated = true;
			AppPreferences.getInstance(mContext).putInt(prefKey, keyboardHeight);
		} else if (keyboardHeightAvilable  == -1) {
			updated = true;
			AppPreferences.getInstance(mContext).putInt(prefKey, keyboardHeight);
		}
		return updated;
	}

	protected void setKeyListener(View.OnKeyListener listener) {
		if (typeWriterView != null) {
			typeWriterView.setKeyListener(listener);
		}
	}

	private void showTypeWriterStyleView() {

		if (typeWriterView.getAnnotation() == null) {
			AppLog.d(TAG, "##Crash showTypeWriterStyleView " + typeWriterView.getAnnotation());
		}
		AppLog.i(TAG, "##Single showTypeWriterStyleView keyboardheight " + keyboardHeight);
		// Both popups are dismissed and rebuilt from a fresh layout each time, so the listeners
		// below attach to new views.
		resetAccessoryView();
		float accesoryview_height = mContext.getResources().getDimension(R.dimen.accesoryview_height);

		accessoryPopUpView.setHeight((int) accesoryview_height);
		int y = keyboardHeight;

		// When the keyboard isn't visible, the toolbar sits at the bottom edge.
		if (!isKeyBoardVisible) {
			y = 0;
		}

		TextView doneAction = (TextView) accessoryView.findViewById(R.id.textView_done);
		TextView deleteAction = (TextView) accessoryView.findViewById(R.id.textView_delete);
		ImageView dividerView = (ImageView) accessoryView.findViewById(R.id.accessoryview_vertical_divider);
		View switchAction;
		// Tablets show the current color in the switch circle and a font-size picker preset from
		// preferences (default 22).
		if (Utils.isTabletDevice(mContext)) {
			switchAction = accessoryView.findViewById(R.id.textView_switch);
			((CircleColorView) switchAction).setCircleColor(Utils.getSelectedColor(mContext, 109));
			((CircleColorView) switchAction).setSelectioColor(Color.WHITE);

			// set font size.
			IAOptionView fontSizeView = (IAOptionView) accessoryView.findViewById(R.id.option_font_size);
			fontSizeView.setOptions(FontType.getFontSizes());
			fontSizeView.setOnOptionChangedListener(fontSizeChangeListener);
			int fontSize = AppPreferences.getInstance(mContext).getIntOrDefault("TypeWriter_Font_size", 22);
			fontSizeView.setText("" + fontSize);

		} else {
			switchAction = (TextView) accessoryView.findViewById(R.id.textView_switch);
		}
		if (typeWriterView != null) {
			// Blocked annotations hide the delete button and its divider.
			if (typeWriterView.isBlocked) {
				deleteAction.setVisibility(View.INVISIBLE);
				dividerView.setVisibility(View.INVISIBLE);
			} else {
				deleteAction.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
			}
		}
		switchAction.setSelected(true);

		// set listeners
		if (switchAction != null) {
			// With a soft keyboard the switch button toggles between keyboard and format menu;
			// with a hardware keyboard the format menu opens straight away.
			if (!isExternalKeyBoard()) {
				switchAction.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switchTypeWriterMode(v);
					}
				});
			} else {
				showFormatMenu(switchAction);
			}
		}

		doneAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveTypeWriter();

			}
		});

		deleteAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Delete first swaps the edit row for a confirm row; cancel swaps back, and only
				// confirm removes the annotation.
				if (!typeWriterView.isBlocked) {

					final View editLayout = accessoryView.findViewById(R.id.edit_layout);
					final View deleteLayout = accessoryView.findViewById(R.id.delete_alert_layout);
					editLayout.setVisibility(View.GONE);
					deleteLayout.setVisibility(View.VISIBLE);

					TextView cancelButton = (TextView) deleteLayout.findViewById(R.id.cancel_textView);
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							editLayout.setVisibility(View.VISIBLE);
							deleteLayout.setVisibility(View.GONE);

						}
					});

					TextView confirmButton = (TextView) deleteLayout.findViewById(R.id.confirm_textView);
					confirmButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							deleteTypewriter();

						}
					});
				}
			}
		});
		// The toolbar is anchored bottom-left and raised y pixels, which puts it just above the
		// keyboard.
		accessoryPopUpView.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.LEFT, 0, y);

		checkAndMovePage(accesoryview_height);
	}

	private void enablePopUpView() {
		// Inflated with no parent; the popups are created non-focusable, so focus stays with the
		// annotation being typed in.
		accessoryView = inflator.inflate(R.layout.accessory_typewriter, null);
		accessoryPopUpView = new PopupWindow(accessoryView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		accessoryPopUpView.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		// The style popup wraps the shared styleView, which keeps its state across rebuilds.
		stylePopUpView = new PopupWindow(styleView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}

	private void resetAccessoryView() {
		if (accessoryPopUpView != null) {
			accessoryPopUpView.dismiss();
		}
		if (stylePopUpView != null) {
			stylePopUpView.dismiss();
		}
		accessoryPopUpView = null;
		stylePopUpView = null;
		enablePopUpView();
	}

	protected void switchTypeWriterMode(View v) {
		float accesoryview_height = mContext.getResources().getDimension(R.dimen.accesoryview_height);

		// In style mode this returns to typing: dragging and style mode are switched off, the
		// editor is hidden, the keyboard is reopened and the toolbar is placed back above it.
		if (!typeWriterView.styleMode) {
			showFormatMenu(v);
		} else {
			typeWriterView.setViewDraggable(false);
			typeWriterView.setInStyleMode(false);
			styleView.setVisibility(View.GONE);
			if (v instanceof TextView) {
				((TextView) v).setText(R.string.formatting);
			}
			Utils.showSoftKeyboard(typeWriterView.getContext(), typeWriterView.getWindowToken());
			accessoryPopUpView.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.LEFT, 0, keyboardHeight);
		}

	}

	private void showFormatMenu(View v) {
		typeWriterView.setInStyleMode(true);
		styleView.setVisibility(View.VISIBLE);

		// The style popup takes the keyboard's height so it fills the space the keyboard used, and
		// the toolbar sits on top of it.
		stylePopUpView.setHeight(keyboardHeight);
		stylePopUpView.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

		if (!accessoryPopUpView.isShowing()) {
			accessoryPopUpView.showAtLocation(parentLayout, Gravity.BOTTOM | Gravity.LEFT, 0, stylePopUpView.getHeight());
		}
		if (v instanceof TextView) {
			((TextView) v).setText(R.string.keyboard);
		}

	}

	private void checkAndMovePage(float accesoryviewHeight) {
		int location[] = new int[2];
		if (typeWriterView != null) {
			typeWriterView.getLocationOnScreen(location);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			// Skipped while keyboardHeight is 0, e.g. during a drag; e.g. screen 1920, keyboard
			// 820, toolbar 100 and view 200 give accessoryTop 1120 and difference 800, so a view
			// top below y 800 starts a move.
			if (keyboardHeight > 0) {

				int accessoryTop = (int) (keyboardHeight + accesoryviewHeight + typeWriterView.getHeight());
				AppLog.d(TAG, "#####height:" + height);
				AppLog.d(TAG, "#####accessoryTop: " + accessoryTop);
				AppLog.d(TAG, "#####location[1]: " + location[1]);

				// Move the page if the typewriter lies below the accessory view
				int difference = height - accessoryTop;
				if (difference < location[1]) {
					moveAfterDelay();
				}
			}
		}
	}

	private void setBoardExternalHeight() {
		keyboardHeight = mContext.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
	}

	private boolean isExternalKeyBoard() {
		boolean externalKeyoard = false;
		// Input device type 1001, or a QWERTY hardware keyboard in the configuration, counts as an
		// external keyboard.
		if (typeWriterView.getInputDeviceType() == 1001) {
			externalKeyoard = true;
		} else if (mContext.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
			externalKeyoard = true;
		}
		return externalKeyoard;
	}

	private void moveAfterDelay() {

		// Wait 100 ms, then adjust the reader view
		Thread t = new Thread() {

			public void run() {
				try {
					sleep(100);

					keyboardHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {

					AppLog.w(TAG, e);
				}
			}
		};
		t.start();
	}

	Handler keyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (currentPdfFragment != null) {
				adjustReaderView();
			}
		}
	};

	/**
	 * Passed to the fragment, which calls it back after an adjustment so the offset is computed
	 * again.
	 */
	OnViewAdjustedListener listener = new OnViewAdjustedListener() {

		@Override
		public void onViewAdjusted() {
			AppLog.e(TAG, "#####onViewAdjusted");
			// move view
			adjustReaderView();
		}

	};
	/**
	 * Works out how far the annotation's bottom reaches below the toolbar's top; e.g. top 1000,
	 * height 200, screen 1920, keyboard 820 and toolbar 100 give 1000+200-(1920-920)=200 px.
	 */
	private void adjustReaderView() {
		int location[] = new int[2];
		int keyboardAvilableLeastPositionY = 0;
		if ( typeWriterView != null && typeWriterView.getParent() != null ) {
			typeWriterView.setIsChanged(false);
			typeWriterView.getLocationOnScreen(location);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			float accesoryview_height = mContext.getResources().getDimension(R.dimen.accesoryview_height);

			// A (0,0) screen position is treated as not yet placed, so the parent's position plus
			// the view's top is used instead.
			if (location[0] == 0 && location[1] == 0) {
				((View) typeWriterView.getParent()).getLocationOnScreen(location);
				location[1] += typeWriterView.getTop();
			}

			AppLog.d(TAG, "####keyboard location x = " + location[0] + "+ Y = " + location[1] + " typewriter left " + typeWriterView.getLeft());
			keyboardAvilableLeastPositionY = (int) (location[1] + typeWriterHeight - (height - (keyboardHeight + accesoryview_height)) );
			AppLog.d(TAG, "##1261 adjustmant " + adjustmant);
			
			
			int currentOrientation = mContext.getResources().getConfiguration().orientation;
			// On devices flagged by isSamsungDevice with a pending adjustment, the offset is
			// doubled (tripled on landscape tablets) and the adjustment is kept; otherwise the
			// pending toolbar height is added once and cleared.
			if ( adjustmant != 0 && isSamsungDevice) {
				if ( !Utils.isTabletDevice(mContext)) {
					keyboardAvilableLeastPositionY *= 2;
				}
				else {
					if ( currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
						// tablet
						keyboardAvilableLeastPositionY *= 3;
					}else {
						keyboardAvilableLeastPositionY *= 2;
					}
				}
			}
			else {
				keyboardAvilableLeastPositionY += adjustmant;
				adjustmant = 0;
			}
			
			
			// The fragment gets the offset whatever its sign, together with the callback listener.
			if (keyboardAvilableLeastPositionY > 0)
				currentPdfFragment.adjustOnKeyBoardVisibility(true, keyboardAvilableLeastPositionY, listener);
			else if (keyboardAvilableLeastPositionY <= 0) {
				currentPdfFragment.adjustOnKeyBoardVisibility(true, keyboardAvilableLeastPositionY, listener);
			}
		}
	}

	private void deleteTypewriter() {
		// The keyboard is hidden before the fragment deletes the annotation's view, while its
		// window token is still available.
		Utils.hideSoftKeyboard(mContext.getApplicationContext(), typeWriterView.getWindowToken());

		currentPdfFragment.deleteAnnotation(typeWriterView);
		dismissAccessoryViews();

	}

	public void saveTypeWriter() {
		int location[] = new int[2];
		typeWriterView.getLocationOnScreen(location);
		// Ends the fragment's action mode and then closes the popups; the annotation itself isn't
		// changed here.
		currentPdfFragment.quitActionMode();
		dismissAccessoryViews();
	}

	public void dismissAccessoryViews() {
		// The listener is removed first, so no later layout pass re-shows the toolbar; it is only
		// added in the constructor, so this helper stops repositioning after this call.
		parentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		Utils.hideSoftKeyboard(mContext.getApplicationContext(), typeWriterView.getWindowToken());

		if (accessoryPopUpView != null) {
			accessoryPopUpView.dismiss();
		}
		if (stylePopUpView != null) {
			stylePopUpView.dismiss();
		}
		((PdfActivity) mContext).resetTypeWriter();

	}

	/**
	 * Mirrors a style change onto the toolbar (color circle, font-size label) and the style
	 * editor, then applies it to the annotation; Color expects an Integer value and FontSize a
	 * String, so any other value type throws ClassCastException.
	 */
	class TypeWriterPropertyChangeListener implements IAStyleEditerView.OnStylePropertyChangeListener {

		public TypeWriterView typeWriterView;

		@Override
		public void onStylePropertyChanged(IAStyleEditerView.Style type, Object value) {
			AppLog.d(TAG, "onStylePropertyChanged");
			if (type == IAStyleEditerView.Style.Color) {
				if (accessoryView != null) {
					View view = accessoryView.findViewById(R.id.textView_switch);
					if (view instanceof CircleColorView) {
						CircleColorView switchAction = (CircleColorView) view;
						int color = (Integer) value;
						switchAction.setCircleColor(color);
					}
				}
			} else if (type == IAStyleEditerView.Style.FontSize) {

				View view = accessoryView.findViewById(R.id.option_font_size);
				if (view != null && view instanceof IAOptionView) {
					String fontSize = (String) value;
					IAOptionView fontsize = (IAOptionView) view;
					fontsize.setText(fontSize);

					if (styleView != null) {
						IAStyleEditerView styleEditor = (IAStyleEditerView) styleView.findViewById(R.id.style_editor);
						styleEditor.setFontSize(fontSize);
					}
				}

			}

			if (typeWriterView != null) {
				typeWriterView.applyStyle(type, value);
			}
		}
	}

	/**
	 * onShow drops the toolbar to the bottom while the annotation is dragged; onHide restores the
	 * stored height and shows the toolbar again if one exists.
	 */
	VisibilityListener onDragListener = new VisibilityListener() {

		@Override
		public void onShow() {
			keyboardHeight = 0;
			showTypeWriterStyleView();
		}

		@Override
		public void onHide() {

			if (!isExternalKeyBoard()) {
				keyboardHeight = getKeyboardHeight();
			}
			AppLog.d(TAG, "####TypeWriter onGloballayout keyboardheight " + keyboardHeight);
			if (keyboardHeight != -1) {
				showTypeWriterStyleView();
			}
		}
	};

	/**
	 * OnFontSizeChangeListener.
	 */
	ValueChangeListener fontSizeChangeListener = new ValueChangeListener() {

		@Override
		public void onValueChanged(Object obj) {
			if (onPropertyChangeListener != null) {
				onPropertyChangeListener.onStylePropertyChanged(IAStyleEditerView.Style.FontSize, obj);
			}
		}
	};

	public interface OnDragListener {

		public void onDragStart();

		public void onDragEnd();

	}

	/**
	 * Passes only the growth to the fragment, e.g. 200 to 260 passes 60, then stores the new
	 * height so the next change is measured from it.
	 */
	public void updateTypeWriterHeight(int height) {
		AppLog.d(TAG, "#####height: " + height);
		AppLog.d(TAG, "#####typeWriterHeight: " + typeWriterHeight);
		int differenceInHeight = height - typeWriterHeight;
		AppLog.d(TAG, "#####differenceInHeight: " + differenceInHeight);
		AppLog.d(TAG, "#####curretnPdfFragment: " + currentPdfFragment);
		if (currentPdfFragment != null) {
			currentPdfFragment.moveViewOnTypeWriterHeightChanged(differenceInHeight, null);
		}
		typeWriterHeight = height;
	}

}
