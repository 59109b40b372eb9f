/*
 * Assigns InvitationsFragment's list and swipe-refresh views from its layout when created, and
 * sets both back to null in unbind.
 */
package fr.dralerix.welcomr.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.dralerix.welcomr.R;

public class InvitationsFragment_ViewBinding implements Unbinder {
  private InvitationsFragment target;

  @UiThread
  public InvitationsFragment_ViewBinding(InvitationsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or has the wrong type, so the layout and the fields
    // must match.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitationsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind call throw above.
    this.target = null;

    target.mRecyclerView = null;
    target.swipeRefresh = null;
  }
}
