package com.rendavan.iannotate.view;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewTreeObserver;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.AppPreferences;
import com.rendavan.iannotate.util.DebugLog;

/**
 * Listener to check for keyboard height
 */
final class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

	/**
	 * Type writer controller instance
	 */
	TypeWriterAccessoryController owner;
	
	KeyboardHeightListener(TypeWriterAccessoryController owner) {
		this.owner=owner;
	}

	/**
	 * Runs on every layout pass. It measures the soft keyboard, saves the first height seen for
	 * each orientation, and shows the style view once a height is known.
	 */
	@Override
	public final void onGlobalLayout() {
		// Root view height minus the visible frame bottom is the covered strip. For example, 1920
		// - 1100 = 820 px. Gaps of 100 px or less are not treated as a keyboard.
		Rect r = new Rect();
		owner.rootLayout.getWindowVisibleDisplayFrame(r);
		// get keyboard height
		int keyboardHeight = owner.rootLayout.getRootView().getHeight()
				- r.bottom;
		// if keyboard height is over 100 px and its not a hardware
		// keyboard
		if (keyboardHeight > 100 && !owner.isHardwareKeyboard()) {
			if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
				owner.adjustPending = true;
			}
			// get height form prefrencs according to orientation
			Configuration mConfiguration = owner.context.getResources()
					.getConfiguration();
			// Portrait and landscape keep separate stored heights. -1 means nothing has been
			// stored for this orientation yet.
			String key = (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "keyboard height landscape"
					: "keyboard height portrait";
			int keyHeight = AppPreferences.getInstance(owner.context)
					.getIntOrDefault(key, -1);
			// The counter is static on TypeWriterAccessoryController and advances on every
			// qualifying pass. Either way, a height is written only when none is stored.
			boolean store = false;

			// save height in preferences if no height is stored yet
			if (++TypeWriterAccessoryController.counter == 2 && keyHeight == -1) {
				store = true;
				AppPreferences.getInstance(owner.context).putInt(key,
						keyboardHeight);
			} else if (keyHeight == -1) {
				store = true;
				AppPreferences.getInstance(owner.context).putInt(key,
						keyboardHeight);
			}

			// store
			if (store) {
				// check for keyboard height
				if (!owner.isHardwareKeyboard()) {
					// get the keyboard height from preferences
					owner.keyboardHeight = owner.getSavedKeyboardHeight();
				}

				// adjustment by the height of the accessory view
				float pad = owner.context.getResources().getDimension(
						R.dimen.accesoryview_height);
				owner.keyboardAdjustment = (int) pad;
			}
		}

		// Unless the typewriter view has locked it, the height is re-read from preferences on
		// every pass.
		if (!owner.isHardwareKeyboard()) {
			if (!owner.typeWriterView.keyboardHeightLocked) {
				// get the keyboard height from preferences
				owner.keyboardHeight = owner.getSavedKeyboardHeight();
			}
		}
		
		new StringBuilder("####TypeWriter onGloballayout keyboardheight ").append(owner.keyboardHeight);
		DebugLog.error();
		
		// show type writer controler after editing the texts
		if (owner.keyboardHeight != -1
				&& (owner.accessoryPopup == null || !owner.accessoryPopup
						.isShowing())) {
			owner.showTypeWriterStyleView();
		}
	}

}
