/*
 * Hosts a FileBrowserFragment in file_browser_container under a top bar that switches between a
 * title mode and a search mode. onCreate registers two broadcast receivers, and onDestroy
 * unregisters them only when sessionValid is true. Results from launched activities are routed by
 * request code: 100 goes to the fragment, and 200 can carry a "Logout" flag. finish always returns
 * RESULT_OK with resultIntent, which collects the extras of request-200 results.
 * hasCallingActivity together with resultHandlerPresent, which survives recreation through saved
 * state, decides whether the back button shows and whether a logout opens LoginActivity.
 */
package com.rendavan.iannotate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.FileBrowserFragment;
import com.rendavan.iannotate.fragment.SessionItemMarker;
import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.util.IAnnotateUtils;

public class FileBrowserActivity extends BaseActivity
        implements View.OnClickListener, SessionItemMarker
{
    static final String TAG3 = FileBrowserActivity.class.getSimpleName();

    // State and views
    FileBrowserFragment fileBrowserFragment;
    /**
     * Returned with RESULT_OK by finish; extras from request-200 results are merged into it.
     */
    private Intent resultIntent = new Intent();
    View rootView;
    EditText searchEditText;
    View titleText;
    View searchButton;
    View backButton;
    /**
     * Restored from saved state in onCreate and saved in both onSaveInstanceState overloads; this
     * class assigns it nowhere else.
     */
    boolean resultHandlerPresent;
    View browserContainer;
    PopupWindow popupWindow;
    
    // Callbacks
    BroadcastReceiver openInReceiver = new FileBrowserFinishReceiver(this);
    private BroadcastReceiver sessionReceiver = new ImportResultReceiver(this);

    final void dismissPopupWindow()
    {
        // Dismisses only a window that is showing, and any exception from dismiss is logged and
        // swallowed.
        if (popupWindow != null && popupWindow.isShowing())
        {
            try
            {
                popupWindow.dismiss();
            }
            catch (Exception e)
            {
                DebugLog.logException();
            }
        }
    }

    @Override
    public final void onFragmentChanged(Fragment fragment, boolean loaded)
    {
        // A loaded FileBrowserFragment gets this activity as its itemMarker instead of the
        // superclass handling; every other case is delegated to the superclass.
        if (!loaded)
        {
            super.onFragmentChanged(fragment, loaded);
        }
        else if (fragment instanceof FileBrowserFragment)
        {
            FileBrowserFragment filesFrag = ((FileBrowserFragment)fragment);
            filesFrag.itemMarker = this; 
        }
        else
        {
            super.onFragmentChanged(fragment, loaded);
        }
        
        return;
    }

    @Override
    public void finish()
    {
        // The result is set before super.finish so it reaches the caller. Every finish, including
        // Back and logout, returns RESULT_OK.
        setResult(Activity.RESULT_OK, resultIntent);
        super.finish();
    }
    
    @Override
    public final boolean hasCallingActivity()
    {
        // getCallingActivity is non-null only when this activity was started for a result.
        return getCallingActivity() != null;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Result forwarded to the file browser
            case 100 :
                // The fragment can be null if the tag lookup in onCreate found nothing; in that
                // case the result is dropped.
                if (fileBrowserFragment != null)
                    fileBrowserFragment.handleBillingResult(resultCode, data);
                
                break;
                
            // Result that may carry a logout request
            case 200:
                boolean logout = false;
                if (data != null)
                {
                    logout = data.getBooleanExtra("Logout", false);
                    // Copies the result's extras into resultIntent so the caller receives them
                    // when this activity finishes.
                    resultIntent.putExtras(data);
                }

                if (logout)
                {
                    // LoginActivity is started when no caller will get the result, or when
                    // resultHandlerPresent is true; in every case a logout then finishes this
                    // activity.
                    if (!hasCallingActivity() || resultHandlerPresent)
                    {
                        startActivity(new Intent(this, LoginActivity.class));
                    }
                    finish();
                }
                else
                {
                    fileBrowserFragment.refreshAdapter();
                }
                
                break;
               
            default :
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The fragment gets the first chance at Back; if it is missing or returns false, the
        // activity finishes.
        boolean handled = fileBrowserFragment != null &&
                          fileBrowserFragment.onBackPressed2();
        if (!handled)
        {
            finish();
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.file_browser_container :
                finish();
                break;
            case R.id.back_btn :
                // In search mode, Back only leaves search: it hides the keyboard and clears the
                // text, which notifies SearchTextWatcher, then restores the title and the search
                // button.
                if (searchEditText.getVisibility() == View.VISIBLE)
                {
                    IAnnotateUtils.hideKeyboard(this, searchEditText.getWindowToken());
                    searchEditText.setText("");
                    searchEditText.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    // Same rule as in onCreate: the back button stays visible only when a caller
                    // exists and resultHandlerPresent is false.
                    if (!hasCallingActivity() || resultHandlerPresent)
                    {
                        backButton.setVisibility(View.GONE);
                    }
                }
                else
                {
                    finish();
                }
                break;
            case R.id.search_btn :
                // Enters search mode by swapping the title and search button for the back button
                // and the search field, then focusing the field and showing the keyboard.
                titleText.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                searchEditText.getWindowToken();
                IAnnotateUtils.showKeyboard(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (isFinishing())
            return;
        setContentView(R.layout.activity_file_browser);
        // One receiver takes HIDE_BUTTON and ADD_SESSION, the other OPEN_IN; both must be
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter("com.rendavan.android.iannotate.action.HIDE_BUTTON");
        intentFilter.addAction("com.rendavan.android.iannotate.action.ADD_SESSION");
        registerReceiver(sessionReceiver, intentFilter);
        intentFilter = new IntentFilter("com.rendavan.android.iannotate.action.OPEN_IN");
        registerReceiver(openInReceiver, intentFilter);
        rootView = findViewById(R.id.root);
        boolean restore = savedInstanceState != null;
        if (restore)
        {
            resultHandlerPresent = savedInstanceState.getBoolean("state_result_handler_presence", false);
        }

        searchEditText = (EditText) findViewById(R.id.search_etext);
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        titleText = findViewById(R.id.title_text);
        searchButton = findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        browserContainer = findViewById(R.id.file_browser_container);
        browserContainer.setOnClickListener(this);
        findViewById(R.id.top_bar_layout);
        searchButton.setVisibility(View.VISIBLE);

        // The back button shows only when the activity was started for a result and
        // resultHandlerPresent is false.
        if (!hasCallingActivity() || resultHandlerPresent)
        {
            backButton.setVisibility(View.GONE);
        }
        else
        {
            backButton.setVisibility(View.VISIBLE);
        }
        
        // On recreation the fragment manager has already restored the fragment, so it is found by
        // "file_browser_tag" instead of adding a second one.
        if (!restore)
        {
            fileBrowserFragment = new FileBrowserFragment();
            fileBrowserFragment.itemMarker = this;
            getSupportFragmentManager().beginTransaction().add(R.id.file_browser_container, fileBrowserFragment, "file_browser_tag").commitAllowingStateLoss();
        }
        else
        {
            fileBrowserFragment = (FileBrowserFragment) getSupportFragmentManager().findFragmentByTag("file_browser_tag");
        }
    }

    @Override
    protected void onDestroy()
    {
        DebugLog.trace();
        dismissPopupWindow();
        // sessionValid comes from BaseActivity; the receivers are unregistered only when it is
        // true.
        if (sessionValid)
        {
            unregisterReceiver(sessionReceiver);
            unregisterReceiver(openInReceiver);
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        // Both save paths store the same flag, which onCreate reads back.
        outState.putBoolean("state_result_handler_presence", resultHandlerPresent);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("state_result_handler_presence", resultHandlerPresent);
        super.onSaveInstanceState(outState);
    }
    
}
