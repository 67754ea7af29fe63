package com.rendavan.iannotate.fragment;

/*package*/ final class DeferredRunnable implements Runnable {
  final CloudConnectionsFragment fragment;

  /*package*/ DeferredRunnable(final CloudConnectionsFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * Runs access$3000 on the held fragment whenever this runnable is executed.
   */
  @Override
  public final void run() {
    CloudConnectionsFragment.access$3000(this.fragment);
  }
}
