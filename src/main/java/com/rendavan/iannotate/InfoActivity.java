package com.rendavan.iannotate;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rendavan.android.iannotate.R;

/**
 * The signed-out start screen: the intro pages, then signing in or creating an account. The
 * incoming intent (action, data and extras) is handed on to LoginActivity, whose sign-in opens it.
 * A FINISH_INFO_ACTIVITY broadcast, sent once signed in, closes this screen.
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {
	static final String TAG = InfoActivity.class.getSimpleName();

	private final FinishInfoReceiver finishReceiver = new FinishInfoReceiver(this);
	private boolean receiverRegistered;
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.act_info);
		pager = (ViewPager) findViewById(R.id.info_pager);
		pager.setAdapter(new InfoPagerAdapter(this, getSupportFragmentManager()));
		findViewById(R.id.info_sign_in_button).setOnClickListener(this);
		findViewById(R.id.info_create_account_button).setOnClickListener(this);

		registerReceiver(finishReceiver, new IntentFilter(
				"com.rendavan.android.iannotate.action.FINISH_INFO_ACTIVITY"));
		receiverRegistered = true;
	}

	@Override
	public void onClick(View v) {
		Intent incoming = getIntent();
		Intent intent = new Intent(incoming.getAction(), incoming.getData(), this, LoginActivity.class);
		if (incoming.getExtras() != null) {
			intent.putExtras(incoming.getExtras());
		}
		intent.putExtra(LoginActivity.EXTRA_CREATE_ACCOUNT, v.getId() == R.id.info_create_account_button);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) {
			unregisterReceiver(finishReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}
}
