/*
 * Feeds a RecyclerView from the public items list. Position 0 is always the header with the
 * invitations title, and position n shows items[n-1]. The view type doubles as holder setup:
 * onCreateViewHolder passes it to OperationViewHolder, so one layout serves every status. Items is
 * changed directly by callers, and like any RecyclerView adapter, changes only show after a notify
 * call.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fr.dralerix.welcomr.R;
import fr.dralerix.welcomr.holders.HeaderViewHolder;
import fr.dralerix.welcomr.holders.OperationViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Invitations list: a title row, then one reservation row per item. A row's view type is the
 * reservation id plus one (1 reservation, 2 undefined dates, 3 work place), which the click passes on.
 */
public final class InvitationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_VIEW = 0;

    public final List<Reservation> items = new ArrayList<>();
    private final PairListener<Reservation, Integer> listener;

    public InvitationsAdapter(FragmentHost host, PairListener<Reservation, Integer> listener) {
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        // The extra row is the header, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Adding one keeps every item type above HEADER_VIEW. For example, position 3 reads
        // items.get(2); a status of 2 gives type 3.
        return position == 0 ? HEADER_VIEW : items.get(position - 1).getStatus() + 1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER_VIEW) {
            return new HeaderViewHolder(inflater.inflate(R.layout.holder_header, parent, false), R.string.tab_invitations, null);
        }
        // Every non-zero type reaches this line, and the type goes to the holder unchanged.
        return new OperationViewHolder(inflater.inflate(R.layout.holder_operation, parent, false), viewType, false);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding; its title was set when it was created.
        if (position > 0) {
            ((OperationViewHolder) holder).bindOperation(items.get(position - 1), listener);
        }
    }
}
