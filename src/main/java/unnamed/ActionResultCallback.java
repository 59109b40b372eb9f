/*
 * Turns a door command's result into feedback on its action row: a vibration, then the success
 * animation state carrying the outcome.
 */
package unnamed;

import fr.dralerix.welcomr.holders.ActionViewHolder;

public final class ActionResultCallback implements DeviceState.CommandCallback {
    private final ActionViewHolder holder;

    public ActionResultCallback(ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onResult(Coded logRecord) {
        boolean success = logRecord != null && logRecord.getCode() == 5;
        if (success) {
            holder.vibrator.vibrate(250);
        } else {
            // Failure pattern: wait 0 ms, buzz 150, pause 75, buzz 150; -1 means it does not
            // repeat.
            holder.vibrator.vibrate(new long[]{0, 150, 75, 150}, -1);
        }
        holder.handleAnimationState(ActionViewHolder.AnimationState.SUCCESS, success);
    }
}
