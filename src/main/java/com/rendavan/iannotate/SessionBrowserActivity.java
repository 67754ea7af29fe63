/*
 * Hosts the session browser fragment full screen under a workspace toolbar, and relays results
 * from activities it started. When the fragment is attached through onFragmentChanged, its
 * session-created listener is set to this activity's listener. A request-code 1 result with data
 * either goes back to the caller or opens PdfActivityV2 with the same extras. A request-code 2
 * result with the Logout flag either goes back to the caller or starts login. In both cases the
 * activity then finishes.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.SessionBrowserFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Activity that hosts the session browser fragment.
 * 
 */
public class SessionBrowserActivity extends BaseActivity {
    private static final String TAG = SessionBrowserActivity.class.getSimpleName();

	SessionBrowserFragment browserFragment;
	int selectedSessionId;
    final SessionBrowserDocumentListener sessionSelectListener =
            new SessionBrowserDocumentListener(this);

    @Override
    public final void onFragmentChanged(Fragment fragment, boolean popFragment) {
        // Only session browser fragments get the listener; any other fragment goes to the base
        // handler.
        if (fragment instanceof SessionBrowserFragment) {
            ((SessionBrowserFragment) fragment).sessionCreatedListener =
                    sessionSelectListener;
        }
        else {
            super.onFragmentChanged(fragment, popFragment);
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (data != null) {
				Intent result = new Intent();
				result.putExtras(data.getExtras());

				// When a caller is waiting, the returned extras become this activity's result;
				// otherwise this activity opens the PDF screen itself with those extras.
				if (hasCallingActivity()) {
					setResult(RESULT_OK, result);
                } else {
					result.setClass(this, PdfActivityV2.class);

					startActivity(result);
				}

				finish();
			}
			// Returns without calling super, even when data is null.
			return;
		case 2:
			if (data != null) {
				if (data.getBooleanExtra("Logout", false)) {
					if (hasCallingActivity()) {
						setResult(RESULT_OK, data);
                    }
					else {
                        IAnnotateUtils.startLoginActivity(this);
					}

					finish();
				}

				// A code 2 result without the Logout flag falls through to the base handler, but a
				// null data returns without reaching it.
				break;
			}
			return;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_session_browser);

        final View header_layout = findViewById(R.id.session_browser_header);
        new WorkspaceToolbar(header_layout).listener = new SessionBrowserToolbarListener(this);

		// On first creation the fragment is added. After recreation the framework has already
		// restored it into the container, so it is looked up instead of being added a second time.
		if (savedInstanceState == null) {
			browserFragment = new SessionBrowserFragment();

			getSupportFragmentManager().beginTransaction().add(R.id.container, browserFragment).commit();
		}
		else {
			// Restores the value that onSaveInstanceState wrote.
			selectedSessionId = savedInstanceState.getInt("selected_session_id");

			browserFragment = (SessionBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("selected_session_id", selectedSessionId);

		super.onSaveInstanceState(outState);
	}

}
