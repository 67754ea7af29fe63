package com.rendavan.iannotate.fragment;

/*package*/ final class DeferredRunnable implements Runnable {
  final CloudConnectionsFragment fragment;

  /*package*/ DeferredRunnable(final CloudConnectionsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Runs fetchRemotes on the held fragment whenever this runnable is executed.
   */
  @Override
  public final void run() {
    CloudConnectionsFragment.fetchRemotes(this.fragment);
  }
}
