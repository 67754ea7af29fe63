/*
 * Hosts a single note editor. onCreate copies the launching intent's note extras and the shared
 * AppState annotation into a new NoteEditFragment. It also registers a receiver for revoke-share,
 * view-only and collaborate broadcasts. Leaving with back first lets the fragment send its note
 * result.
 */
package com.rendavan.iannotate;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.NoteEditFragment;
import com.rendavan.iannotate.model.AppState;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Hosts the note editor fragment.
 */
public class NotesActivity extends BaseActivity{
	
	private static final String TAG6 = NotesActivity.class.getSimpleName();
	
	NoteEditFragment notesFragment;

	BroadcastReceiver receiver = new NotesActionReceiver(this);

	@Override
	public void onBackPressed() {
		NoteEditFragment noteFragment = (NoteEditFragment) getSupportFragmentManager().findFragmentById(
				R.id.container);
		// sendNoteResult runs before super.onBackPressed, so the fragment acts while the activity
		// is still open.
		noteFragment.sendNoteResult();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The early return skips both the layout and the receiver registration.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_notes);
		
		
		IntentFilter filter = new IntentFilter("com.rendavan.android.iannotate.action.REVOKE_SHARE");
		filter.addAction("com.rendavan.android.iannotate.action.ACTION_VIEW_ONLY");
		filter.addAction("com.rendavan.android.iannotate.action.ACTION_COLLABORATE");
		registerReceiver(receiver, filter);
		Intent intent = getIntent();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		notesFragment = new NoteEditFragment();
		notesFragment.annotation = AppState.getInstance().annotation;
		// Missing extras fall back to page 0, index 0, Add_Notes true and Is_New_Note false, and
		// "notes text" may be null.
		Bundle bundle = new Bundle();
		bundle.putString("notes text", intent.getStringExtra("notes text"));
		bundle.putInt("PageNumber", intent.getIntExtra("PageNumber", 0));
		bundle.putInt("Index", intent.getIntExtra("Index", 0));
		bundle.putBoolean("Add_Notes", intent.getBooleanExtra("Add_Notes", true));
		new StringBuilder("Add notes=").append(intent.getBooleanExtra("Add_Notes", false));
		DebugLog.debug();
		bundle.putBoolean("Is_New_Note", intent.getBooleanExtra("Is_New_Note", false));
		notesFragment.setArguments(bundle);

		transaction.add(R.id.container, notesFragment);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onDestroy() {
		if (sessionValid) {
			// Releases the receiver registered in onCreate when sessionValid holds.
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	
	@Override
    public void onPause()
    {
            // Hides the soft keyboard using the container's window token before the activity
            // pauses.
            IAnnotateUtils.hideKeyboard(this, ((FrameLayout)findViewById(R.id.container)).getWindowToken());
            super.onPause();   
    }

}
