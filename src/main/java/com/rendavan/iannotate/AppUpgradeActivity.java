/*
 * Upgrade screen shown as a popup with no title bar, with its update button handled by
 * UpdateClickListener. When the screen is left by finishing, finishAffinity also closes the
 * activities below it that share its affinity.
 */
package com.rendavan.iannotate;

import android.os.Bundle;
import android.view.Window;

import com.rendavan.android.iannotate.R;

public class AppUpgradeActivity extends PopupActivity
{
	@Override
	protected final String getPopupTitle()
	{
	    return null;
	}
	
	@Override
	protected final int getPopupColor()
	{
		return 0;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isFinishing()) { return; }
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_app_upgrade);
		
		findViewById(R.id.update_btn).setOnClickListener(new UpdateClickListener(this));
	}
	
	protected void onPause()
	{
		super.onPause();
		if(isFinishing())
		{
			finishAffinity();
		}
	}	
}
