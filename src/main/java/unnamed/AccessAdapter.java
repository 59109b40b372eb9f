/*
 * Builds the access list from the registry's devices and keeps each action row bound to its
 * device's door state. refresh flattens the devices into rows, holding device headers and
 * ItemState actions, kept alongside items, which holds the actions alone. Adapter position p maps
 * to rows[p - 1] because position 0 is the title. setStatus re-binds the other action rows when
 * the slider marks one as in use. Binding adds the holder's animation callback as a device
 * observer, and re-binding or recycling removes it again.
 */
package unnamed;

import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.holders.ActionHeaderViewHolder;
import fr.dralerix.welcomr.holders.ActionViewHolder;
import fr.dralerix.welcomr.holders.HeaderViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Access list: a title row, then for each device a header row followed by one action row per key
 * the device has both as input and as output.
 */
public final class AccessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from getItemViewType; onCreateViewHolder treats any type other than 0 and 1 as an
     * action row.
     */
    private static final int HEADER_VIEW = 0;
    private static final int DEVICE_VIEW = 1;
    private static final int ACTION_VIEW = 2;

    public final DeviceConnection connection;
    /** Action rows only, in display order. */
    public final List<ItemState> items = new ArrayList<>();
    /** Set by refresh when new action rows were appended to a list that was not empty. */
    public boolean scrollToEnd;
    /** -2 idle, -1 sync running, otherwise the adapter position of the action in use. */
    public int status = -2;

    private final SwipeRefreshLayout swipeRefresh;
    /* Rows after the title: a DeviceState is a device header, an ItemState an action row. */
    private final List<Object> rows = new ArrayList<>();

    public AccessAdapter(FragmentHost host, SwipeRefreshLayout swipeRefresh) {
        this.connection = host.getConnection();
        this.swipeRefresh = swipeRefresh;
    }

    /** Sets the status and re-binds every other action row, so they follow it; the row in use is left alone. */
    public final void setStatus(int status) {
        this.status = status;
        // A pull to refresh would steal the slider's drag.
        swipeRefresh.setEnabled(status < 0);
        // Starts at 1 to skip the title, so position 1 is rows[0].
        for (int position = 1; position < getItemCount(); position++) {
            // The position in use is skipped so the row being dragged is not bound again
            // mid-gesture.
            if (position != status && rows.get(position - 1) instanceof ItemState) {
                notifyItemChanged(position);
            }
        }
    }

    /** Rebuilds the rows from the providers. Known devices keep their place, new ones are appended by name. */
    public final void refresh() {
        // Copies are taken before the lists are cleared; they serve for the previous order, for
        // reusing ItemState objects and for the equality check at the end.
        List<Object> previousRows = new ArrayList<>(rows);
        List<ItemState> previous = new ArrayList<>(items);
        List<String> known = new ArrayList<>();
        for (Object row : previousRows) {
            if (row instanceof DeviceState) {
                // Addresses are lowercased so the known order matches whatever the letter case.
                known.add(((DeviceState) row).getAddress().toLowerCase());
            }
        }
        List<DeviceState> devices = new ArrayList<>(connection.getRegistry().getDevices().values());
        // Known devices keep their previous index, and an unknown one (index -1) sorts after every
        // known one; ties, including two unknown devices, fall back to case-insensitive name
        // order. With known [b, a] and new devices d and c, the order is b, a, c, d.
        Collections.sort(devices, (a, b) -> {
            int ra = known.indexOf(a.getAddress().toLowerCase()), rb = known.indexOf(b.getAddress().toLowerCase());
            if (ra != rb) {
                return ra < 0 ? 1 : rb < 0 ? -1 : ra - rb;
            }
            return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
        });
        rows.clear();
        items.clear();
        for (DeviceState device : devices) {
            // TreeSet gives ascending key order, and retainAll keeps keys present in both maps;
            // keys {1, 2, 5} with active keys {2, 5, 7} give action rows 2 then 5.
            TreeSet<Integer> keys = new TreeSet<>(device.getKeys().keySet());
            keys.retainAll(device.getActiveKeys().keySet());
            // A device with no such key gets no header either.
            if (keys.isEmpty()) {
                continue;
            }
            rows.add(device);
            for (Integer key : keys) {
                // The previous ItemState for the same address and key is reused. When its device
                // is another instance, the pair is repointed at the new one and the item is marked
                // selected so it is bound again.
                ItemState item = findItem(previous, device.getAddress(), key);
                if (item == null) {
                    item = new ItemState(Pair.create(device, key), false);
                } else if (item.item.first != device) {
                    item.item = Pair.create(device, key);
                    item.selected = true;
                }
                items.add(item);
                rows.add(item);
            }
        }
        // With previous actions [x, y] and now [x, y, z] this is true; a first fill from an empty
        // list leaves it false.
        scrollToEnd = !previous.isEmpty() && !items.isEmpty() && !previous.contains(items.get(items.size() - 1));
        // When the lists compare equal, only device headers and items marked selected are re-bound
        // instead of a full reset.
        if (rows.equals(previousRows)) {
            // Same rows: device headers and marked actions are bound again, so a running action keeps its row.
            for (int i = 0; i < rows.size(); i++) {
                if (!(rows.get(i) instanceof ItemState) || ((ItemState) rows.get(i)).selected) {
                    // i + 1 turns a rows index into an adapter position past the title.
                    notifyItemChanged(i + 1);
                }
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search matching the address without regard to case and the key by equals; returns the
     * first match or null.
     */
    private static ItemState findItem(List<ItemState> list, String name, Integer key) {
        for (ItemState item : list) {
            if (item.item.first.getAddress().equalsIgnoreCase(name) && item.item.second.equals(key)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final int getItemCount() {
        // The extra row is the title, so an empty registry still shows it.
        return rows.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW : rows.get(position - 1) instanceof DeviceState ? DEVICE_VIEW : ACTION_VIEW;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case HEADER_VIEW:
                return new HeaderViewHolder(inflater.inflate(R.layout.holder_header, parent, false), R.string.main_title_keys, null);
            case DEVICE_VIEW:
                return new ActionHeaderViewHolder(inflater.inflate(R.layout.holder_action_header, parent, false));
            default:
                return new ActionViewHolder(this, inflater.inflate(R.layout.holder_action, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The title gets its text resource when created, so there is nothing to bind.
        if (position == 0) {
            return;
        }
        Object row = rows.get(position - 1);
        if (row instanceof DeviceState) {
            ActionHeaderViewHolder header = (ActionHeaderViewHolder) holder;
            header.name.setText(((DeviceState) row).getDisplayName());
            header.place.setText(((DeviceState) row).getLocation());
            return;
        }
        ActionViewHolder action = (ActionViewHolder) holder;
        ItemState item = (ItemState) row;
        // A reused holder may still observe the device of its previous row; detaching first stops
        // that device from driving a row that now shows another.
        stopObserving(action);
        action.action = item;
        // Binding clears the mark set by refresh.
        item.selected = false;
        DeviceState device = item.item.first;
        // The row follows the device's door state from now on, starting with the current one.
        device.addObserver(action.animationCallback);
        // Device.setState notifies only on a change, so without this push the row would show
        // nothing until the next change.
        action.animationCallback.onStateChanged(new DeviceState.DoorInfo(device.getAddress(), device.getState(), device.getSignal()));
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ActionViewHolder) {
            stopObserving((ActionViewHolder) holder);
        }
    }

    /**
     * A holder that was never bound has no action and is skipped.
     */
    private static void stopObserving(ActionViewHolder holder) {
        if (holder.action != null) {
            holder.action.item.first.removeObserver(holder.animationCallback);
        }
    }
}
