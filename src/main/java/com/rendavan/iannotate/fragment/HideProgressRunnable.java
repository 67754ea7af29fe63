package com.rendavan.iannotate.fragment;

/**
 * When run, asks the server for the fragment's remote connections (fetchRemotes).
 */
final class HideProgressRunnable implements Runnable {

	private final CloudConnectionsFragment2 fragment;

	HideProgressRunnable(CloudConnectionsFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		CloudConnectionsFragment2.fetchRemotes(fragment);
	}

}
