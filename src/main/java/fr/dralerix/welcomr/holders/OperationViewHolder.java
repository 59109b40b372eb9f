/*
 * Binds one reservation to a list row whose look depends on an integer view type and a detailed
 * flag, both fixed at construction. The constructor precomputes two sets of layout parameters.
 * bindOperation picks the compact card style or the flat style, then fills date, icon, name,
 * organizer and details by type, and attaches a click listener that carries the reservation. A
 * holder is reused for other reservations, so each handled case sets every view it touches and
 * clears and hides the ones it does not use. limitLines trims long names and descriptions with an
 * ellipsis once they are laid out.
 */
package fr.dralerix.welcomr.holders;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;

import java.text.DateFormat;
import java.util.Date;

import unnamed.DateUtils;
import unnamed.OperationClickListener;
import unnamed.PairListener;
import unnamed.Reservation;
import unnamed.VenueData;

public class OperationViewHolder extends RecyclerView.ViewHolder {

  public final int viewType;
  private final boolean detailed;
  @BindView(R.id.inner_container) RelativeLayout innerLayout;
  @BindView(R.id.icon) ImageView icon;
  @BindView(R.id.name) TextView name;
  @BindView(R.id.organizer) TextView organizer;
  @BindView(R.id.details) TextView details;
  @BindView(R.id.date) TextView date;
  @BindView(R.id.arrow_next) ImageView arrowNext;
  @BindView(R.id.separator) View separator;
  private LinearLayout.LayoutParams defaultLayoutParams;
  private LinearLayout.LayoutParams compactLayoutParams;

  public OperationViewHolder(View view, int type, boolean detailed) {
    super(view);
    ButterKnife.bind(this, view);
    this.viewType = type;
    this.detailed = detailed;

    final Resources resources = view.getResources();
    LinearLayout.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Default parameters: full width, content height and no margins.
    lp.setMargins(0, 0, 0, 0);
    defaultLayoutParams = new LinearLayout.LayoutParams(lp);

    lp = new LinearLayout.MarginLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // Converts 8 dp to pixels for the compact card's left, top and right margins; at a density of
    // 2.0 this is 16 px. The bottom margin stays 0.
    int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, resources.getDisplayMetrics()));
    lp.setMargins(padding, padding, padding, 0);
    compactLayoutParams = new LinearLayout.LayoutParams(lp);
  }

  /**
   * Waits for the view's layout before it checks the line count. Returning false from onPreDraw
   * after trimming cancels that frame, so the shortened text is laid out and drawn instead.
   */
  private void limitLines(TextView view, int maxLines) {
    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override public final boolean onPreDraw() {
        boolean needEllipses = false;
        Layout l = view.getLayout();
        // While there is no layout, the listener stays registered and the frame draws normally. It
        // is removed as soon as a layout exists, whether or not the text was trimmed.
        if (l != null) {
          int lines = l.getLineCount();
          if (lines >= maxLines) {
            // Cuts at the visible end of the last allowed line, minus two characters to make room
            // for the ellipsis. With maxLines 2 and a second line ending at index 57, characters 0
            // to 54 are kept and followed by the ellipsis.
            int ellipsisStart = l.getLineVisibleEnd(maxLines - 1);
            CharSequence ellipsize = view.getText().subSequence(0, ellipsisStart - 2);
            view.setText(String.format("%s…", ellipsize));
            needEllipses = true;
          }
          view.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        return !needEllipses;
      }
    });
  }

  public final void bindOperation(Reservation reservation, PairListener<Reservation, Integer> listener) {
    // Only non-detailed type 1 rows get the card background, the 8 dp margins and no inner
    // padding. All other rows are flat, with 16 dp inner padding and a visible separator.
    if (viewType == 1 && !detailed) {
      itemView.setBackgroundResource(R.drawable.card_background);
      itemView.setLayoutParams(compactLayoutParams);
      innerLayout.setPadding(0, 0, 0, 0);
      name.setTextColor(itemView.getResources().getColor(R.color.googleNearbyLight));
      date.setTextColor(itemView.getResources().getColor(R.color.googleNearbyMedium));
      separator.setVisibility(View.GONE);
    } else {
      itemView.setBackgroundResource(R.color.asphaltWhite);
      itemView.setLayoutParams(defaultLayoutParams);
      int padding = Math.round(
          TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, itemView.getResources().getDisplayMetrics()));
      innerLayout.setPadding(padding, padding, padding, padding);
      name.setTextColor(itemView.getResources().getColor(R.color.googleGrey));
      date.setTextColor(itemView.getResources().getColor(R.color.googleGrey900));
      separator.setVisibility(View.VISIBLE);
    }

    // Type 2 rows have no date. Other types show the interval, with times in seconds scaled to
    // milliseconds.
    if (viewType == 2) {
      date.setText("");
      date.setVisibility(View.GONE);
    } else {
      Date start = new Date(reservation.getStart() * 1000);
      Date end = new Date(reservation.getEnd() * 1000);
      DateFormat d = android.text.format.DateFormat.getDateFormat(itemView.getContext());
      DateFormat t = android.text.format.DateFormat.getTimeFormat(itemView.getContext());
      // A same-day interval shows the date once, with start and end times. Otherwise both dates
      // and both times are shown.
      date.setText(
          DateUtils.isSameDay(start, end) ?
              String.format(itemView.getContext().getString(R.string.reservation_date_interval_current), d.format(start),
                  t.format(start), t.format(end)) : String.format(
              itemView.getContext().getString(R.string.reservation_date_interval_single), d.format(start),
              t.format(start),
              d.format(end), t.format(end)));
      date.setVisibility(View.VISIBLE);
    }

    switch (viewType) {
      case 1:
      case 3:
        // Type 3 uses the work place icon. Type 1 uses the calendar check icon in the list and the
        // calendar range icon when detailed.
        icon.setImageResource(
            viewType == 3 ? R.drawable.ic_work_place : !detailed ?
                R.drawable.ic_calendar_check_black : R.drawable.ic_calendar_range);
        String invitationName = reservation.getName().trim();
        // A name that is blank after trimming falls back to the not-specified string and is not
        // line-limited.
        if (invitationName.isEmpty()) {
          name.setText(R.string.reservation_not_specified);
        } else {
          name.setText(invitationName);
          limitLines(name, 2);
        }
        String organizerName = reservation.getOrganizer().trim();
        if (organizerName.isEmpty()) {
          // With no organizer, the venue titles are joined with ", " and the last separator is cut
          // off: titles A and B give "A, B, " and then "A, B".
          StringBuilder builder = new StringBuilder();
          for (VenueData.Venue venue : reservation.getVenue().getVenues()) {
            builder.append(venue.getTitle()).append(", ");
          }
          organizer.setText(builder.substring(0, builder.length() - 2));
        } else {
          organizer.setText(String.format(itemView.getContext().getString(R.string.reservation_organizer_not_empty),
              organizerName));
        }
        organizer.setVisibility(View.VISIBLE);
        String description = reservation.getDescription().trim();
        // The description appears only on detailed rows and only when it is not blank, limited to
        // four lines. Otherwise it is cleared and hidden.
        if (detailed && !description.isEmpty()) {
          details.setText(description);
          limitLines(details, 4);
          details.setVisibility(View.VISIBLE);
        } else {
          details.setText("");
          details.setVisibility(View.GONE);
        }
        break;
      case 2:
        // Type 2 marks the reservation as undefined and lists its venues the same way as the
        // organizer fallback.
        icon.setImageResource(R.drawable.ic_help_outline_black);
        name.setText(R.string.reservation_undefined);
        StringBuilder builder = new StringBuilder();
        for (VenueData.Venue venue : reservation.getVenue().getVenues()) {
          builder.append(venue.getTitle()).append(", ");
        }
        organizer.setText(builder.substring(0, builder.length() - 2));
        organizer.setVisibility(View.VISIBLE);
        details.setText("");
        details.setVisibility(View.GONE);
        break;
      case 4:
        // Type 4 shows only the no-conflict message and clears and hides the organizer and
        // details.
        icon.setImageResource(R.drawable.ic_phonelink_erase_black);
        name.setText(R.string.reservation_no_conflict);
        organizer.setText("");
        organizer.setVisibility(View.GONE);
        details.setText("");
        details.setVisibility(View.GONE);
        break;
    }
    // The listener is replaced on each bind, so a click reports the reservation shown at that
    // moment.
    itemView.setOnClickListener(new OperationClickListener(this, listener, reservation));
    // The next arrow shows only in the non-detailed list.
    arrowNext.setVisibility(!detailed ? View.VISIBLE : View.GONE);
  }
}
