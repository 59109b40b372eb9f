package unnamed;

import android.view.View;

import fr.dralerix.welcomr.holders.ActionViewHolder;
import fr.dralerix.welcomr.holders.ActionViewHolder$1;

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
    public final void onSlotChanged(DeviceState.DoorInfo doorInfo) {
        ActionViewHolder holder = this.holder;
        // Full opacity first; the last step dims the row again when another row is active.
        holder.status.setAlpha(1.0f);
        // Get service specific behavior
        Reservation schedule = (Reservation) holder.actionListener.manager.getStatus().getServices().get(((DeviceState.LogEvent)holder.action.items.state.getInputs().get(holder.action.items.position)).message);
        DeviceState.LogEvent stateLog = (DeviceState.LogEvent) holder.action.items.state.getOutputs().get(holder.action.items.position);
        // Service ids 0 and 2 show the end time, and id 2 changes the border when isNoReplyCommand
        // returns 1. Other ids hide the time.
        switch (schedule.getId()) {
            case 0:
                holder.hourAvailable.setText(holder.formatTime(stateLog.endTime));
                holder.hourAvailable.setVisibility(View.VISIBLE);
                holder.border.setBackgroundColor(ColorUtils.getColor(holder.a_3.getContext(), 2131034221));
                break;

            case 2:
                holder.hourAvailable.setText(holder.formatTime(stateLog.endTime));
                holder.hourAvailable.setVisibility(View.VISIBLE);
                holder.border.setBackgroundColor(ColorUtils.getColor(holder.a_3.getContext(), ProtocolCommands.isNoReplyCommand(holder.action.items.position) == 1 ? 2131034251 : 2131034221));

                break;
            default:
                holder.hourAvailable.setVisibility(View.GONE);
                holder.border.setBackgroundColor(ColorUtils.getColor(holder.a_3.getContext(), 2131034169));
                break;
        }

        // Door id 4 locks the slider: disabled, locked thumb, animation reset and progress 0. Any
        // other door re-enables it and attaches a new seek listener.
        switch (doorInfo.doorId) {

            case 4:
                holder.status.setText(holder.a_3.getResources().getString(2131623968));
                holder.slider.setEnabled(false);
                holder.slider.setThumb(ColorUtils.getDrawable(holder.a_3.getContext(), 2131165377));
                holder.slider.setThumbOffset((int)holder.a_3.getResources().getDimension(2131099816));
                holder.resetAnimation();
                holder.slider.setProgress(0);
                break;

            default:
                // The status text depends on whether isNoReplyCommand returns 1 for this position.
                if (ProtocolCommands.isNoReplyCommand(holder.action.items.position) == 1) {
                    holder.status.setText(holder.a_3.getResources().getString(2131623971));
                } else {
                    holder.status.setText(holder.a_3.getResources().getString(2131623970));
                }
                holder.slider.setThumb(ColorUtils.getDrawable(holder.a_3.getContext(), 2131165378));
                holder.slider.setEnabled(true);
                holder.slider.setThumbOffset((int)holder.a_3.getResources().getDimension(2131099816));

                holder.slider.setOnSeekBarChangeListener(new ActionViewHolder$1(holder));
                break;
        }

        // -2 means no row is busy. While the status is neither -2 nor d(), this row is disabled
        // and dimmed, even when the door allowed it.
        if ((holder.actionListener.status != -2) && holder.actionListener.status != holder.d()) {
            // Disable all non active controls
            holder.slider.setEnabled(false);
            holder.status.setAlpha(0.6f);
            holder.slider.setThumb(ColorUtils.getDrawable(holder.a_3.getContext(), 2131165377));
            holder.slider.setThumbOffset((int)holder.a_3.getResources().getDimension(2131099816));
        }
    }
}
