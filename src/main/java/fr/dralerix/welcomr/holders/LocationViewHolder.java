/*
 * Holds the views of a location row: name, address, access container and GPS. It also formats the
 * reservation period shown for that location.
 */
package fr.dralerix.welcomr.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fr.dralerix.welcomr.R;

import java.text.DateFormat;
import java.util.Date;

import unnamed.DateUtils;

public class LocationViewHolder extends RecyclerView.ViewHolder {

  @BindView(R.id.name_location) public TextView nameLocation;
  @BindView(R.id.addresse_location) public TextView adresseLocation;
  @BindView(R.id.contentAccess) public LinearLayout contentAccess;
  @BindView(R.id.gps) public View gps;

  public LocationViewHolder(View view) {
    super(view);
    ButterKnife.bind(this, view);
  }

  /**
   * Start and end are in seconds. If the period has started, an end on today's date gives the
   * today message with the end time, and any other end gives the current message with end date and
   * time. If it has not started, the single message shows the start date and time. For example, a
   * start an hour ago with an end tonight gives the today message with tonight's time.
   */
  public final String formatPeriod(long start, long end) {
    Date startDate = new Date(start * 1000);
    Date endDate = new Date(end * 1000);
    Date now = new Date();

    Context context = contentAccess.getContext();

    DateFormat d = android.text.format.DateFormat.getDateFormat(context);
    DateFormat t = android.text.format.DateFormat.getTimeFormat(context);

    return startDate.before(now) ? (
        DateUtils.isSameDay(now, endDate) ?
            String.format(context.getString(R.string.reservation_period_today), t.format(endDate)) :
            String.format(context.getString(R.string.reservation_period_current), d.format(endDate),
                t.format(endDate))) : String.format(context.getString(R.string.reservation_period_single),
        d.format(startDate), t.format(startDate));
  }
}
