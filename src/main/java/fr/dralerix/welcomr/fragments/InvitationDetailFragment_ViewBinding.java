/*
 * Binds InvitationDetailFragment's single RecyclerView when constructed, and releases it in
 * unbind.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class InvitationDetailFragment_ViewBinding implements Unbinder {
  private InvitationDetailFragment target;

  @UiThread
  public InvitationDetailFragment_ViewBinding(InvitationDetailFragment target, View source) {
    this.target = target;

    // Throws if recycler_view is missing from the layout or is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationDetailFragment target = this.target;
    // Only the first unbind succeeds; later calls throw because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
