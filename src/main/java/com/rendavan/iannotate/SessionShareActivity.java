/*
 * Popup for sharing a session. It adds a share fragment for the session id from the intent, passes
 * the popup size on tablets, and puts a Close action in the action bar. On finish it joins the
 * names of the entities held by the fragment's session manager into one comma-separated string and
 * stores it on the session's document. It then logs a tracking event and slides out. After a
 * configuration change, ShareTitleRunnable runs 200 ms later.
 */
package com.rendavan.iannotate;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.Entity;
import com.rendavan.iannotate.fragment.SessionShareFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Popup activity that displays a session share dialog.
 * 
 */
public class SessionShareActivity extends PopupActivity {
	int sessionId;
	SessionShareFragment shareFragment;
	
	@Override
	protected final String getPopupTitle() {
		return getString(R.string.share); 
	}
	
	@Override
	protected final int getPopupColor() {
		return getResources().getColor(R.color.session_share_main);
	}

	@Override
    public void finish() {
        if (this.shareFragment != null) {
            IAnnotateUtils.hideKeyboard(this, this.shareFragment.collaboratorInput.getWindowToken());
        }
		// Looks the fragment up in the container rather than using the field, so a fragment
		// restored after recreation is also read.
		SessionShareFragment shareFragment = (SessionShareFragment) getSupportFragmentManager().findFragmentById(R.id.container);

		if (shareFragment != null && shareFragment.sessionManager != null) {
			// Each name is followed by ", " and the last two characters are cut afterwards; for
			// entities A and B this gives "A, B".
			String sharedWithNames = "";

			for (Object entity : shareFragment.sessionManager.entities) {
				Entity e = (Entity) entity;
				sharedWithNames += e.getName() + ", ";
			}

			// Without this guard, substring would run on an empty string and throw when there are
			// no entities.
			if (!sharedWithNames.isEmpty()) {
				sharedWithNames = sharedWithNames.substring(0,
						sharedWithNames.length() - 2);
			}

			// The joined names are passed with the shared_entities name; with no entities the
			// empty string is stored.
			shareFragment.session.document.setProperty(sharedWithNames, "shared_entities");
		}

        getAppInstance().trackEvent("Toolbar", "close", "Share Menu Close");
		super.finish();
		overridePendingTransition(R.anim.stay,
				R.anim.slide_bottom_up);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Schedules ShareTitleRunnable 200 ms later on a handler for the current thread.
		new Handler().postDelayed(new ShareTitleRunnable(this), 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
		
		setContentView(R.layout.activity_session_share);
		// Falls back to -1 when the intent has no SessionId.
		sessionId = getIntent().getIntExtra("SessionId", -1);
		
		shareFragment = new SessionShareFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("SessionId", sessionId);
		
        // popupHeight and popupWidth were computed in super.onCreate, and only when the isTab
        // resource is true.
        if(IAnnotateUtils.isTablet(this)) {
        	bundle.putInt("DialogHeight", popupHeight);
        	bundle.putInt("DialogWidth", popupWidth);
        }
		
		shareFragment.setArguments(bundle);
		
		getSupportFragmentManager().beginTransaction().add(R.id.container, shareFragment).commit();
        getActionBar().setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		MenuItem doneItem = menu.findItem(R.id.action_done);
        // The font is loaded from assets each time the menu is created.
        Typeface montserratLight = Typeface.createFromAsset(getAssets(),
                "font/Montserrat-Regular.ttf");
		LinearLayout actionView = (LinearLayout) doneItem.getActionView();
		TextView closeText = (TextView) actionView
				.findViewById(R.id.menu_done_text);
		
		// The close text is wired up only if the done item's action view contains it.
		if (closeText != null) {
			closeText.setText(getString(R.string.modal_actionbar_close));
            closeText.setTypeface(montserratLight);
			closeText.setOnClickListener(new ShareCloseListener(this));
		}

		return true;
	}

}
