/*
 * When run, calls expandSearch(true) on the file browser fragment reached through the
 * ListRefreshRunnable that posted it.
 */
package com.rendavan.iannotate.fragment;

final class DelayedRefreshRunnable implements Runnable {
  final ListRefreshRunnable parent;

  DelayedRefreshRunnable(ListRefreshRunnable parent) {
    super();
    this.parent = parent;
  }

  @Override
  public final void run() {
    this.parent.fragment.expandSearch(true);
  }
}
