/*
 * Drives an action row's slide-to-confirm control. Starting a drag marks this row's adapter
 * position as the adapter status and fades the status label out. Releasing short of the end
 * springs the thumb back and resets the status. Releasing at the end locks the slider, shows
 * completion and runs the row's command on its device. The alpha check at drag start depends on
 * every release fading the label back in, so each drag gates the next one.
 */
package fr.dralerix.welcomr.holders;

import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.widget.SeekBar;

import unnamed.ActionResultCallback;

/**
 * Slider listener: a release below 100 slides back, and a release at exactly 100 fires the
 * request.
 */
public final class ActionSliderListener implements SeekBar.OnSeekBarChangeListener {

  final ActionViewHolder holder;

  public ActionSliderListener(ActionViewHolder holder) {
    this.holder = holder;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    // Alpha 1 means the status label is fully shown, so a drag already in progress does not mark
    // the row again.
    if (holder.status.getAlpha() == 1) {
      holder.adapter.setStatus(holder.getAdapterPosition());
      ViewCompat.animate(holder.status).alpha(0.0F).start();
    }
  }

  @Override public final void onStopTrackingTouch(SeekBar seekBar) {
    // Any release short of 100 animates the thumb back to 0 over 250 ms and clears the active
    // position with -2.
    if (seekBar.getProgress() != 100) {
      // Animating from the current progress makes the thumb travel back from where the finger left
      // it; a release at 70 steps down from 70 to 0 over the 250 ms.
      ValueAnimator slide = ValueAnimator.ofInt(seekBar.getProgress(), 0);
      slide.setDuration(250);
      // Each frame sets the progress programmatically, which reaches onProgressChanged with
      // fromUser false, where nothing happens.
      slide.addUpdateListener((animation) -> seekBar.setProgress((int) animation.getAnimatedValue()));
      slide.start();
      holder.adapter.setStatus(-2);
    } else {
      // Disabled so the request cannot be fired twice while it runs.
      holder.slider.setEnabled(false);
      holder.handleAnimationState(ActionViewHolder.AnimationState.COMPLETE, null);
      holder.itemView.getContext();
      // The row's item pair holds the device and the key number used as opCode; the result
      // callback is given the holder so the outcome can reach this row.
      holder.action.item.first.runCommand(holder.action.item.second, new ActionResultCallback(holder));
    }
    // The status label fades back in on every release.
    ViewCompat.animate(holder.status).alpha(1.0F).start();
  }
}
