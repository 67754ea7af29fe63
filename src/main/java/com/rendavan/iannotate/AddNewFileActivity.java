/*
 * Popup activity that hosts a CloudConnectionsFragment for importing files into a workspace,
 * titled with that workspace's name. On first creation it copies the launching intent's extras
 * into the fragment's arguments, adds the popup height and width on tablets, and looks up the
 * workspace name from the SessionId extra. On recreation the fragment manager restores the
 * fragment, and only the name is read back from the saved state. Activity results are offered to
 * the CloudAuthHelper first, which fragments reach through getHostActivity.
 */
package com.rendavan.iannotate;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;
import com.rendavan.iannotate.fragment.ActivityHost;
import com.rendavan.iannotate.fragment.CloudConnectionsFragment;
import com.rendavan.iannotate.util.IAnnotateUtils;

public class AddNewFileActivity extends PopupActivity implements ActivityHost
{
	private CloudAuthHelper menuHelper;
	
	private static String WORKSPACE_NAME_KEY = "Workspace_Name";
	
	private String workspaceName;
	
	@Override
	protected final String getPopupTitle()
	{
	    return String.format(getString(R.string.import_to_workspace), workspaceName);
	}
	
	@Override
	protected final int getPopupColor()
	{
		return getResources().getColor(R.color.document_action_modal_title_bar);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Replaces the default close transition with the slide-out animation; it is called right
		// after super.finish() so it applies to this finish.
		overridePendingTransition(R.anim.stay, R.anim.slide_bottom_up);
	}

	@Override
	public final CloudAuthHelper getHostActivity()
	{
		return menuHelper;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The auth helper consumes results that belong to a cloud sign-in; only results it does
		// not claim reach the default handling.
		if(!menuHelper.handleAuthResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class has already decided to finish, no views or fragments are set up.
		if(isFinishing()) { return; }
		setContentView(R.layout.act_add_file);
		menuHelper = new CloudAuthHelper(this);
		
		if(savedInstanceState == null)
		{
			CloudConnectionsFragment cloudFragement = new CloudConnectionsFragment();
			Bundle arguments = new Bundle(getIntent().getExtras());
			if(IAnnotateUtils.isTablet(this)) {
				// Only tablets pass the popup's dimensions, held by PopupActivity, on to the
				// fragment.
				arguments.putInt("DialogHeight", popupHeight);
				arguments.putInt("DialogWidth", popupWidth);
			}
			
			// SessionId defaults to -1 when absent; the found session's name becomes the workspace
			// name used in the title.
			workspaceName = getAppInstance().findSession(arguments.getInt("SessionId", -1)).getName();
			
			cloudFragement.setArguments(arguments);
			// commitAllowingStateLoss lets the add go through even if instance state has already
			// been saved.
			getSupportFragmentManager().beginTransaction()
			        .add(R.id.container, cloudFragement)
			        .commitAllowingStateLoss();
		}
		else
		{
			// The fragment manager restores the fragment itself, so only the name stored by
			// onSaveInstanceState is read back here.
			workspaceName = savedInstanceState.getString(WORKSPACE_NAME_KEY);
		}
		
		SpannableString titleSpan = this.buildTitleSpan();
		
		IAnnotateUtils.setCustomActionBarTitle(this, this.getActionBar(), titleSpan, getPopupColor());	
        getActionBar().setDisplayShowHomeEnabled(false);    		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_cloud, menu);
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem doneMenuItem = menu.findItem(R.id.action_done);
		
		LinearLayout menuLayout = (LinearLayout) doneMenuItem.getActionView();
        
		// The action view can be null, in which case the close label is left as it is.
		if(menuLayout != null)
		{
			TextView btnTitle = (TextView) menuLayout.findViewById(R.id.menu_title_text);
	        btnTitle.setTextColor(getResources().getColor(R.color.white));
	        btnTitle.setText(getString(R.string.close));      
	        btnTitle.setOnClickListener(new FinishOnClickListener(this));
	        
		}
		
        return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the name so that onCreate's recreation branch can rebuild the title without
		// looking up the session again.
		outState.putString(WORKSPACE_NAME_KEY, this.workspaceName);
	    super.onSaveInstanceState(outState);
	}
}
