package com.rendavan.iannotate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.fragment.InternalConnectionsFragment;
import com.rendavan.iannotate.fragment.InternalFileBrowserFragment;
import com.rendavan.iannotate.model.IAnnotateFile;
import com.rendavan.iannotate.util.IAnnotateUtils;

/**
 * Import from device storage (request 3 of the cloud and add-file screens): hosts
 * InternalConnectionsFragment in R.id.container, which opens the device file browser and its
 * search above it on the back stack. The device-storage twin of CloudFileBrowserActivity.
 */
public class InternalConnectionsActivity extends BaseActivity implements InternalFileBrowserFragment.FileSelectListener {
	static final String TAG = InternalConnectionsActivity.class.getSimpleName();

	/** The root view: its window token hides the keyboard, and notifications show at it. */
	public View inputView;
	View notificationTarget;
	private final SessionUpdateSubscriber eventBusSubscriber = new SessionUpdateSubscriber(this);

	public final String getDefaultTitle() {
		return getString(R.string.get_file_from_device);
	}

	/**
	 * Goes back one screen, and closes the import at the first one.
	 */
	public final void loadPreviousScreen() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			IAnnotateUtils.hideKeyboard(this, inputView.getWindowToken());
			getSupportFragmentManager().popBackStack();
			new Handler().post(new TitleUpdater(this));
		} else {
			finish();
		}
	}

	/**
	 * Imports the chosen device files into the workspace named by "SessionId", then goes back to it.
	 */
	@Override
	public void onFileSelect(List<IAnnotateFile> files) {
		DocumentAnnotations session = getAppInstance().getSession(getIntent().getIntExtra("SessionId", -1));
		for (IAnnotateFile file : files)
			if (session != null && session.canAddAnnotation())
				session.importDocument(IAnnotateUtils.createDocumentFromFile(file), 1000);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		loadPreviousScreen();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			loadPreviousScreen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		new Handler().postDelayed(new TitleUpdater(this), 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.act_internal_connections);
		inputView = findViewById(R.id.container);
		notificationTarget = inputView;
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new InternalConnectionsFragment()).commit();
		}
		getActionBar().setTitle(IAnnotateUtils.applyActionBarTitleFont(this, getDefaultTitle()));
		BusProvider.getBus().register(eventBusSubscriber);
	}

	@Override
	protected void onDestroy() {
		if (inputView != null) {
			BusProvider.getBus().unregister(eventBusSubscriber);
		}
		super.onDestroy();
	}
}
