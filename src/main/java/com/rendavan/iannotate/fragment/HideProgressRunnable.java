package com.rendavan.iannotate.fragment;

/**
 * When run, calls the fragment's showProgress.
 */
final class HideProgressRunnable implements Runnable {

	private final CloudConnectionsFragment2 fragment;

	HideProgressRunnable(CloudConnectionsFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.showProgress();
	}

}
