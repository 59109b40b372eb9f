/*
 * Redraws one door action row on each device state change. It first styles the end time and border
 * from the status of the operation the row's key belongs to. It then sets the slider and status
 * text from the door's state, and finally locks the row if another row holds the adapter. The last
 * step runs after the door-state step, so it overrides a slider the door state has just enabled.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.view.View;

import fr.dralerix.welcomr.holders.ActionViewHolder;
import fr.dralerix.welcomr.holders.ActionSliderListener;
import fr.dralerix.welcomr.R;

public final class ActionSlotCallback implements DeviceState.StateObserver {
    private final ActionViewHolder holder;

    public ActionSlotCallback(ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onStateChanged(DeviceState.DoorInfo doorInfo) {
        holder.status.setAlpha(1.0f);
        // Get service specific behavior
        Reservation schedule = holder.adapter.connection.getRegistry().getOperations().get(holder.action.item.first.getKeys().get(holder.action.item.second).operationName);
        // The active key at the same index supplies the end time shown for statuses 0 and 2.
        DeviceState.KeyEntry activeKey = holder.action.item.first.getActiveKeys().get(holder.action.item.second);
        // Service statuses 0 and 2 show the end time, and status 2 changes the border when isNoReplyCommand
        // returns 1. Other statuses hide the time.
        switch (schedule.getStatus()) {
            case 0:
                holder.hourAvailable.setText(holder.formatTime(activeKey.endTime));
                holder.hourAvailable.setVisibility(View.VISIBLE);
                holder.border.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.border_open));
                break;

            case 2:
                holder.hourAvailable.setText(holder.formatTime(activeKey.endTime));
                holder.hourAvailable.setVisibility(View.VISIBLE);
                holder.border.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), ProtocolCommands.isNoReplyCommand(holder.action.item.second) == 1 ? R.color.border_command : R.color.border_open));

                break;
            default:
                holder.hourAvailable.setVisibility(View.GONE);
                holder.border.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.border_neutral));
                break;
        }

        switch (doorInfo.state) {

            // Out of range: the slider is disabled with the locked thumb, any running animation is
            // reset and progress returns to 0, so no partial slide stays visible.
            case 4:
                holder.status.setText(holder.itemView.getResources().getString(R.string.action_status_out_of_range));
                holder.slider.setEnabled(false);
                holder.slider.setThumb(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.seekbar_thumb_locked));
                holder.slider.setThumbOffset((int)holder.itemView.getResources().getDimension(R.dimen.seekbat_dragger_offset));
                holder.resetAnimation();
                holder.slider.setProgress(0);
                break;

            default:
                // Keys for which isNoReplyCommand returns 1 get the command wording, others the
                // open wording, in line with the border colours chosen above.
                if (ProtocolCommands.isNoReplyCommand(holder.action.item.second) == 1) {
                    holder.status.setText(holder.itemView.getResources().getString(R.string.action_status_slide_command));
                } else {
                    holder.status.setText(holder.itemView.getResources().getString(R.string.action_status_slide_open));
                }
                holder.slider.setThumb(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.seekbar_thumb_unlocked));
                holder.slider.setEnabled(true);
                holder.slider.setThumbOffset((int)holder.itemView.getResources().getDimension(R.dimen.seekbat_dragger_offset));

                // A fresh slider listener is attached on every update in this branch; the
                // out-of-range branch keeps the previous one, but the slider is disabled there.
                holder.slider.setOnSeekBarChangeListener(new ActionSliderListener(holder));
                break;
        }

        // -2 means no row is busy. While the status is neither -2 nor its position, this row is disabled
        // and dimmed, even when the door allowed it.
        if ((holder.adapter.status != -2) && holder.adapter.status != holder.getAdapterPosition()) {
            // Disable all non active controls
            holder.slider.setEnabled(false);
            // Example: while row 3 is sending (status 3), the row at position 1 is locked at 60%
            // alpha; at status -2 the alpha of 1.0 set at the top stays.
            holder.status.setAlpha(0.6f);
            holder.slider.setThumb(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.seekbar_thumb_locked));
            holder.slider.setThumbOffset((int)holder.itemView.getResources().getDimension(R.dimen.seekbat_dragger_offset));
        }
    }
}
