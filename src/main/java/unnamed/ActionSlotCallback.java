package unnamed;

import android.support.v4.content.ContextCompat;
import android.view.View;

import fr.dralerix.welcomr.holders.ActionViewHolder;
import fr.dralerix.welcomr.holders.ActionSliderListener;

/**
 * Refreshes an action row when its slot changes: time and border come from the service, the slider
 * from the door state.
 */
public final class ActionSlotCallback implements DeviceState.StateObserver {
    private final ActionViewHolder holder;

    public ActionSlotCallback(ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onStateChanged(DeviceState.DoorInfo doorInfo) {
        ActionViewHolder holder = this.holder;
        // Full opacity first; the last step dims the row again when another row is active.
        holder.status.setAlpha(1.0f);
        // Get service specific behavior
        Reservation schedule = (Reservation) holder.actionListener.host.getStatus().getServices().get(((DeviceState.LogEvent)holder.action.items.first.getInputs().get(holder.action.items.second)).message);
        DeviceState.LogEvent stateLog = (DeviceState.LogEvent) holder.action.items.first.getOutputs().get(holder.action.items.second);
        // Service ids 0 and 2 show the end time, and id 2 changes the border when isNoReplyCommand
        // returns 1. Other ids hide the time.
        switch (schedule.getId()) {
            case 0:
                holder.hourAvailable.setText(holder.formatTime(stateLog.endTime));
                holder.hourAvailable.setVisibility(View.VISIBLE);
                holder.border.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), 2131034221));
                break;

            case 2:
                holder.hourAvailable.setText(holder.formatTime(stateLog.endTime));
                holder.hourAvailable.setVisibility(View.VISIBLE);
                holder.border.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), ProtocolCommands.isNoReplyCommand(holder.action.items.second) == 1 ? 2131034251 : 2131034221));

                break;
            default:
                holder.hourAvailable.setVisibility(View.GONE);
                holder.border.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), 2131034169));
                break;
        }

        // Door id 4 locks the slider: disabled, locked thumb, animation reset and progress 0. Any
        // other door re-enables it and attaches a new seek listener.
        switch (doorInfo.doorId) {

            case 4:
                holder.status.setText(holder.itemView.getResources().getString(2131623968));
                holder.slider.setEnabled(false);
                holder.slider.setThumb(ContextCompat.getDrawable(holder.itemView.getContext(), 2131165377));
                holder.slider.setThumbOffset((int)holder.itemView.getResources().getDimension(2131099816));
                holder.resetAnimation();
                holder.slider.setProgress(0);
                break;

            default:
                // The status text depends on whether isNoReplyCommand returns 1 for this position.
                if (ProtocolCommands.isNoReplyCommand(holder.action.items.second) == 1) {
                    holder.status.setText(holder.itemView.getResources().getString(2131623971));
                } else {
                    holder.status.setText(holder.itemView.getResources().getString(2131623970));
                }
                holder.slider.setThumb(ContextCompat.getDrawable(holder.itemView.getContext(), 2131165378));
                holder.slider.setEnabled(true);
                holder.slider.setThumbOffset((int)holder.itemView.getResources().getDimension(2131099816));

                holder.slider.setOnSeekBarChangeListener(new ActionSliderListener(holder));
                break;
        }

        // -2 means no row is busy. While the status is neither -2 nor its position, this row is disabled
        // and dimmed, even when the door allowed it.
        if ((holder.actionListener.status != -2) && holder.actionListener.status != holder.getAdapterPosition()) {
            // Disable all non active controls
            holder.slider.setEnabled(false);
            holder.status.setAlpha(0.6f);
            holder.slider.setThumb(ContextCompat.getDrawable(holder.itemView.getContext(), 2131165377));
            holder.slider.setThumbOffset((int)holder.itemView.getResources().getDimension(2131099816));
        }
    }
}
