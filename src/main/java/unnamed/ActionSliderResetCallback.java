package unnamed;

import fr.dralerix.welcomr.holders.ActionViewHolder;

public final class ActionSliderResetCallback implements AnimationCallbacks.ViewRunnable {
    private final ActionViewHolder holder;

    public ActionSliderResetCallback(ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onReset() {
        // Puts the slider back to 0 when the animation resets.
        this.holder.slider.setProgress(0);
    }
}
