/*
 * Holds the name and place text views of an action header row. ButterKnife looks both up in the
 * row view when the holder is built.
 */
package fr.dralerix.welcomr.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;

public class ActionHeaderViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.name) public TextView name;
  @BindView(R.id.place) public TextView place;

  public ActionHeaderViewHolder(View view) {
    super(view);
    ButterKnife.bind(this, view);
  }
}
