/*
 * Base for activities that, on tablets, shrink their window to a fixed popup size taken from
 * dimension resources, dim the screen behind and close on an outside touch. On other devices the
 * window keeps its normal size. Subclasses supply a title and a color, which onCreate puts on the
 * action bar after the window is set up. popupWidth and popupHeight stay 0 unless the tablet
 * branch ran, so subclasses that read them must do so after super.onCreate.
 */
package com.rendavan.iannotate;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Window;
import android.view.WindowManager;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Base class for activities displayed as popups in tablet mode.
 * 
 */
public abstract class PopupActivity extends BaseActivity {

    public int popupWidth, popupHeight;

    /**
     * Gets the activity title.
     * 
     * @return the activity title
     */
	protected abstract String getPopupTitle();
	
	/** Gets the color to use for the activity's action bar title */
	protected abstract int getPopupColor();


    /**
     * Applies the importTitle appearance from the end of the import_to prefix to the end of the
     * title. The title must be at least as long as that prefix, or setSpan throws.
     */
    protected final SpannableString buildTitleSpan() {
        String title = getPopupTitle();

        SpannableString text = new SpannableString(title);
        text.setSpan(new TextAppearanceSpan(this, R.style.importTitle), this.getString(R.string.import_to).length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return text;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before the
        // base onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

		super.onCreate(savedInstanceState);

        // The base class may finish the activity during its onCreate; returning here avoids
        // touching the window and action bar of an activity that is closing.
        if (isFinishing()) {
            // just abort
            return;
        }

        if(getResources().getBoolean(R.bool.isTab)) {
			final Resources res = getResources();

			popupWidth = res.getDimensionPixelSize(R.dimen.popup_activity_width);
            popupHeight = res.getDimensionPixelSize(R.dimen.popup_activity_height);

			// Giving the new activity the appropriate layout parameters
			Window window = getWindow();
            window.setLayout(popupWidth, popupHeight);
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
            wmlp.alpha = 1.0f;
            wmlp.dimAmount=0.5f;
            window.setAttributes(wmlp);
            setFinishOnTouchOutside(true);
		}

		String title = getPopupTitle();

		// A null title leaves the action bar text as it is.
		if (title != null) {
            IAnnotateUtils.setCustomActionBarText(this, getActionBar(), title, getPopupColor());
		}
	}
}
