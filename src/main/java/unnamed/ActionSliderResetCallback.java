/*
 * Attached as the end listener of an action row's view animation, so the row's slider is reset
 * only after that animation completes, not when it starts.
 */
package unnamed;

import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

import fr.dralerix.welcomr.holders.ActionViewHolder;

public final class ActionSliderResetCallback extends ViewPropertyAnimatorListenerAdapter {
    private final ActionViewHolder holder;

    public ActionSliderResetCallback(ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationEnd(View view) {
        // Puts the slider back to 0 when the fade-in ends.
        this.holder.slider.setProgress(0);
    }
}
