/*
 * Backs a RecyclerView showing one reservation's details: a header, one operation row, one card
 * per venue in items, and a trailing empty row. getItemViewType maps each position to a type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, subtracting two
 * from the position to index items. The operation row and every card are styled from the
 * Reservation passed at construction, whose status decides borders and whether periods are shown.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.dralerix.welcomr.holders.HeaderViewHolder;
import fr.dralerix.welcomr.holders.LocationViewHolder;
import fr.dralerix.welcomr.holders.OperationViewHolder;
import fr.dralerix.welcomr.R;

import java.util.ArrayList;
import java.util.List;

public final class SlotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the trailing empty row, returned for every position past the last venue.
     */
    private static final int EMPTY_VIEW = -1;
    private static final int HEADER_VIEW = 0;
    /**
     * Offsets for turning a position into an items index; two ONE_OFFSETs skip the header and
     * operation rows.
     */
    private static final int NO_OFFSET = 0;
    private static final int ONE_OFFSET = 1;
    private Callback listener;
    /**
     * Reservation shared by the operation row and all venue cards; its status drives their
     * styling.
     */
    private Reservation schedule;
    /**
     * View type returned for the operation row at position 1 and passed to its holder; it must
     * differ from 0, -1 and 5, which select the header, empty and venue layouts.
     */
    private int operationType;

    public SlotsAdapter(Reservation schedule, int operationType, Callback listener) {
        super();
        this.schedule = schedule;
        this.operationType = operationType;
        this.listener = listener;
    }

    /**
     * Venues shown from position 2 on; the list is public, so callers fill it and must notify the
     * adapter for the RecyclerView to see changes.
     */
    public List<VenueData.Venue> items = new ArrayList<VenueData.Venue>();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            // No bind view holder for empty or header view types
            case HEADER_VIEW:
            case EMPTY_VIEW:
                break;

            case 5:
                LocationViewHolder locationViewHolder = (LocationViewHolder)holder;
                // Position 2 maps to index 0 because the header and operation rows come first.
                VenueData.Venue venue = items.get(position - ONE_OFFSET - ONE_OFFSET);
                Reservation schedule = this.schedule;

                // -------------------------------------------------------------------------------------------
                final VenueData.Address address = venue.getAddress();

                locationViewHolder.nameLocation.setText(venue.getTitle());
                // Two lines, the street, then the postcode and the city in upper case; getCity
                // must not return null.
                locationViewHolder.adresseLocation.setText(String.format("%s\n%s %s", address.getStreet(), address.getPostcode(), address.getCity().toUpperCase()));

                locationViewHolder.gps.setOnClickListener(new LocationClickListener(locationViewHolder, address));

                // One row per section item
                locationViewHolder.contentAccess.removeAllViews();
                // removeAllViews above empties a recycled card first, so rows from an earlier bind
                // do not pile up; each section adds one row per item, titled with the section's
                // name.
                for (VenueData.Section section : venue.getSections()) {
                    for (VenueData.SectionItem sectionItem : section.getItems()) {
                        // The inflater is fetched for each row from the card's context; if the
                        // service is missing, binding stops with a RuntimeException.
                        LayoutInflater inflater = (LayoutInflater)locationViewHolder.itemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        if (inflater == null) throw new RuntimeException("Inflater service not found");

                        // attachToRoot is false so the row gets the container's layout params but
                        // is added only after styling, by addView below.
                        View contentItem = inflater.inflate(R.layout.holder_location_item, locationViewHolder.contentAccess, false);
                        TextView contentView = contentItem.findViewById(R.id.title);
                        TextView informationView = contentItem.findViewById(R.id.details);
                        View border = contentItem.findViewById(R.id.vertical_border);

                        contentView.setText(section.getName());

                        new StringBuilder("Location action ").append(section.getName()).append(" ").append(schedule.getStatus());
                        // Schedule statuses 0 and 2 show the item's period. Status 2 changes the border
                        // colour when isNoReplyCommand returns 1 for the item id. Any other status
                        // hides the period.
                        switch (schedule.getStatus()) {
                            case 0:
                                border.setBackgroundColor(ContextCompat.getColor(locationViewHolder.itemView.getContext(), R.color.border_open));
                                informationView.setText(locationViewHolder.formatPeriod(sectionItem.getStart(), sectionItem.getEnd()));
                                informationView.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                border.setBackgroundColor(ContextCompat.getColor(locationViewHolder.itemView.getContext(), ProtocolCommands.isNoReplyCommand(sectionItem.getId()) == 1 ? R.color.border_command : R.color.border_open));
                                informationView.setText(locationViewHolder.formatPeriod(sectionItem.getStart(), sectionItem.getEnd()));
                                informationView.setVisibility(View.VISIBLE);
                                break;

                            default:
                                border.setBackgroundColor(ContextCompat.getColor(locationViewHolder.itemView.getContext(), R.color.border_neutral));
                                informationView.setVisibility(View.GONE);
                                break;
                        }
                        locationViewHolder.contentAccess.addView(contentItem);
                    }

                }
                // -------------------------------------------------------------------------------------------
                break;

            default:
                OperationViewHolder operationViewHolder = (OperationViewHolder)holder;
                // Any other view type, which is operationType, binds the operation row from the
                // shared reservation, passing null as the second argument.
                operationViewHolder.bindOperation(this.schedule, null);
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {

            case HEADER_VIEW:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_header, parent, false);
                // The header title is always the invitation detail string, and the constructor's
                // listener is passed on to it.
                holder = new HeaderViewHolder(headerView, R.string.invitation_detail_title, listener);

                break;

            case EMPTY_VIEW:
                View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_empty, parent, false);
                holder = new GenericViewHolder(emptyView);

                break;

            case 5:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_location, parent, false);
                holder = new LocationViewHolder(itemView);

                break;

            default:
                View operationItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_operation, parent, false);
                holder = new OperationViewHolder(operationItem, operationType, true);
        }
        return holder;
    }

    @Override
    public final int getItemViewType(int position) {
        // Example with two venues: 0 header, 1 operation, 2 and 3 venues (items 0 and 1), 4 empty,
        // since 4 - 2 = 2 is not below 2.
        if (position == 0) {
            return HEADER_VIEW;
        } else if (position == 1) {
            return operationType;
        } else if (position - ONE_OFFSET - ONE_OFFSET < items.size()) {
            return 5;
        }
        return EMPTY_VIEW;
    }

    @Override
    public final int getItemCount() {
        // Header, operation row, locations and a trailing empty row
        return NO_OFFSET + items.size() + ONE_OFFSET + ONE_OFFSET + ONE_OFFSET;
    }


}
