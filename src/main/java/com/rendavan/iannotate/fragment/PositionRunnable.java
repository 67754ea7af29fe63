/*
 * Deferred call that passes a position, fixed at construction, to the owner adapter model's
 * onItemSelected when run.
 */
package com.rendavan.iannotate.fragment;

final class PositionRunnable implements Runnable {
    final RenameClickListener2 owner;
    final int position;

    PositionRunnable(RenameClickListener2 owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        this.owner.adapter.model.onItemSelected(this.position);
    }
}
