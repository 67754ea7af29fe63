/*
 * Shows an upgrade notice with a tappable link and a start button handled by UpgradeCloseListener;
 * on phones the screen is locked to portrait.
 */
package com.rendavan.iannotate;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.rendavan.android.iannotate.R;

public class UpgradeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate, so the lock applies even when the base class finishes the
    	// activity early.
    	if(!getResources().getBoolean(R.bool.isTab)) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
    	
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.act_upgrade);

        TextView folia_link = (TextView) findViewById(R.id.folia_link_text);
        // Without a LinkMovementMethod, links in the text would not respond to taps.
        folia_link.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.start_btn).setOnClickListener(new UpgradeCloseListener(this));
    }
}
