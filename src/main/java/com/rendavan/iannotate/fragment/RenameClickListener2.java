/*
 * Forwards a rename-icon tap, tagged with its row position, to model.onItemSelected. When the host
 * has no selection (-1), it also posts a PositionRunnable to run after this click. A null model
 * skips both steps.
 */
package com.rendavan.iannotate.fragment;

import android.os.Handler;
import android.view.View;

final class RenameClickListener2 implements View.OnClickListener {
	final StorageOptionAdapter adapter;

	RenameClickListener2(StorageOptionAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();
		if (null != adapter.model) {
			adapter.model.onItemSelected(tag);
		}
		if (adapter.host.selectedPosition == -1 && null != adapter.model) {
			Handler handler = new Handler();
			Runnable posRunnable = new PositionRunnable(this, tag);
			handler.post(posRunnable);
		}
	}
}
