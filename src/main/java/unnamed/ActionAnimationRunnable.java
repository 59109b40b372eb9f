/*
 * Runs at the end of an action row's animation to return the row to its idle look and release the
 * adapter.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.view.View;

import fr.dralerix.welcomr.holders.ActionViewHolder;
import fr.dralerix.welcomr.R;

/**
 * Finish animation - revert to inactive state
 */
public final class ActionAnimationRunnable implements Runnable {
    private final ActionViewHolder holder;


    public ActionAnimationRunnable(ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        holder.viewAnimationComplete.setVisibility(View.GONE);
        holder.viewAnimationComplete.setAlpha(0.0f);
        holder.imgAnimation.setImageResource(R.drawable.spinner_idle);
        holder.slider.setProgress(0);
        // -2 marks no row busy, so other rows unlock on their next state update.
        holder.adapter.setStatus(-2);
        ViewPropertyAnimatorCompat viewAnimator = ViewCompat.animate(holder.viewAnimationSuccess).alpha(0.0f).withLayer();
        // ViewAnimationHider runs only after the success overlay's fade to transparent ends.
        viewAnimator.withEndAction(new ViewAnimationHider(holder));
        viewAnimator.start();
    }
}
