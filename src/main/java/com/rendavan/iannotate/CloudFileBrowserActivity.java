/*
 * Hosts a cloud file browser in a popup for importing files into an annotation session. onCreate
 * resolves the session from the SessionId extra. It passes the intent extras as arguments to a
 * ConnectionFileBrowserFragment placed in R.id.container and registers an event bus subscriber
 * that onDestroy unregisters. When the fragment reports a ready file through onCloudFileReady, the
 * file is converted to a document and imported into that session. Back navigation goes first to
 * the fragment, then to the fragment back stack, and only then closes the activity.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.annotation.DocumentAnnotations;
import com.rendavan.iannotate.eventbus.BusProvider;
import com.rendavan.iannotate.fragment.CallbackFragment;
import com.rendavan.iannotate.fragment.CloudFileListener;
import com.rendavan.iannotate.fragment.ConnectionFileBrowserFragment;
import com.rendavan.iannotate.fragment.SearchMarker;
import com.rendavan.iannotate.model.CloudFile;
import com.rendavan.iannotate.model.IADoc;
import com.rendavan.iannotate.util.IAnnotateUtils;
import com.rendavan.iannotate.util.StorageOption;

public class CloudFileBrowserActivity extends PopupActivity implements View.OnClickListener, SearchMarker,
        CloudFileListener {

    private static final String                logTag             = CloudFileBrowserActivity.class.getSimpleName();

    private TextView                           closeTextView;
    /**
     * Session name used in the popup title; it is set in onCreate, so getPopupTitle relies on
     * onCreate having run.
     */
    private String                             sessionTitle;
    /**
     * Held as a field so the same instance registered in onCreate is the one unregistered in
     * onDestroy.
     */
    private final SessionUpdateReceiver2       eventBusSubscriber = new SessionUpdateReceiver2(this);

    private DocumentAnnotations                session;
    View                                       rootView;

    @Override
    public final void onCloudFileReady(final CloudFile file) {
	Log.e(logTag, "onDownloadFileClick");
	// Converts the cloud entry to an IADoc and hands it to the session's importDocument; session
	// must already have been resolved in onCreate.
	final IADoc doc = IAnnotateUtils.createDocumentFromCloudFile(file);
	session.importDocument(doc, 1000);
    }

    @Override
    protected final String getPopupTitle() {
	// Fills the import_to_workspace string's format placeholder with the session name.
	return String.format(getString(R.string.import_to_workspace), sessionTitle);
    }

    public void dismissPopup(final View view) {
        // Assumes the fragment now in the container is a ConnectionFileBrowserFragment; any other
        // fragment there would fail the cast.
        final ConnectionFileBrowserFragment connectionFileBrowserFragment =
                (ConnectionFileBrowserFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        connectionFileBrowserFragment.dismissPopup();
    }

    @Override
    protected final int getPopupColor() {
        return getResources().getColor(R.color.document_action_modal_title_bar);
    }

    public final void handleBack() {
        final CallbackFragment currentFragment = (CallbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        Log.d(logTag, "CurrentFragment: " + currentFragment);

        final int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        Log.d(logTag, "StackCount: " + stackCount);

        // With back stack entries, hide the keyboard and pop one level; closeTextView is only
        // assigned in onPrepareOptionsMenu, so this path needs the menu to have been prepared.
        // With no entries, finish with RESULT_OK and keep_parent_activity set to true in the
        // result.
        if (stackCount > 0) {
            IAnnotateUtils.hideKeyboard(this, closeTextView.getWindowToken());
            getSupportFragmentManager().popBackStack();
        }
        else {
            final Intent result = new Intent();
            result.putExtra("keep_parent_activity", true);
            setResult(RESULT_OK, result);
            finish();
        }
        
    }


    

    @Override
    public void onBackPressed() {
        final CallbackFragment currentFragment = (CallbackFragment) getSupportFragmentManager().findFragmentById(R.id.container);

        // Pass back to ConnectionFileBrowserFragment so it can handle
        // back presses within the fragment.
        if (currentFragment instanceof ConnectionFileBrowserFragment) {
            // onBackPressed2 returning true ends handling here; only otherwise does the default
            // handling run and close the activity.
            if (((ConnectionFileBrowserFragment) currentFragment).onBackPressed2()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        // Identity check against the close label wired up in onPrepareOptionsMenu.
        if (v == closeTextView) {
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // new Handler() binds to the calling thread's looper, the main thread here, and runs the
        // ActionBarTitleUpdater 200 ms after the configuration change is dispatched.
        new Handler().postDelayed(new ActionBarTitleUpdater(this), 200);

    }
    

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_tab_cloud);

        rootView = findViewById(R.id.root);

        final StorageOption cloudData = (StorageOption) getIntent().getSerializableExtra("CloudData");
        // Copies all intent extras into the fragment arguments and re-puts CloudData, a
        // serializable StorageOption, under the same key.
        final Bundle cloudBundle = new Bundle(getIntent().getExtras());
        cloudBundle.putSerializable("CloudData", cloudData);

        // getInt returns 0 when SessionId is missing, so the extra must be present for the lookup
        // to reach the intended session.
        session = getAppInstance().getSession(cloudBundle.getInt("SessionId"));

        sessionTitle = session.getName();

        // Create the browser fragment and add it to the container
        final ConnectionFileBrowserFragment newFragment = new ConnectionFileBrowserFragment();

        newFragment.setArguments(cloudBundle);

        // commitAllowingStateLoss lets the add go through even if the activity state was already
        // saved, at the cost of that transaction possibly being lost on restore.
        getSupportFragmentManager().beginTransaction().add(R.id.container, newFragment).commitAllowingStateLoss();

        final SpannableString title = buildTitleSpan();
        IAnnotateUtils.setCustomActionBarTitle(this, getActionBar(), title, getPopupColor());

        getActionBar().setDisplayShowHomeEnabled(false);

        BusProvider.getBus().register(this.eventBusSubscriber);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cloud, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (sessionValid) {
            BusProvider.getBus().unregister(this.eventBusSubscriber);
        }

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // The action_done action view is a LinearLayout holding the close label; it is relabeled
        // Close and routed to onClick, which finishes the activity.
        final View view = menu.findItem(R.id.action_done).getActionView();
        if (view != null)
        {
            final LinearLayout doneActionLayout = (LinearLayout) view;
            closeTextView = (TextView) doneActionLayout.findViewById(R.id.menu_title_text);
            closeTextView.setText(getString(R.string.close));
            closeTextView.setOnClickListener(this);
        }
        return true;
    }

    
}
