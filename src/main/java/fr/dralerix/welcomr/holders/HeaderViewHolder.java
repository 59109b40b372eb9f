/*
 * Shows a screen header whose title comes from a string resource. A back arrow appears only when a
 * callback is given, and tapping it goes through HeaderClickListener.
 */
package fr.dralerix.welcomr.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;

import unnamed.Callback;
import unnamed.HeaderClickListener;

public class HeaderViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.arrow_back) ImageView arrowBack;
  @BindView(R.id.title) TextView title;

  public HeaderViewHolder(View view, int res, Callback callback) {
    super(view);
    ButterKnife.bind(this, view);

    // With a null callback, the arrow gets no click listener and is hidden, so the header shows
    // only the title.
    arrowBack.setOnClickListener(callback != null ? new HeaderClickListener(callback) : null);
    arrowBack.setVisibility(callback != null ? View.VISIBLE : View.GONE);
    title.setText(res);
  }

  /**
   * The callback must be non-null, since onComplete is called on it directly.
   */
  public static final void invokeBack(Callback callback) {
    callback.onComplete();
  }
}
