/*
 * Forwards a click on an operation row to a listener, passing the row's reservation and its
 * holder's view type.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.holders.OperationViewHolder;

public final class OperationClickListener implements View.OnClickListener
{
	private final OperationViewHolder holder;
	private final PairListener           listener;
	private final Reservation reservation;

	public OperationClickListener(OperationViewHolder holder, PairListener listener, Reservation reservation)
	{
		this.holder = holder;
		this.listener = listener;
		this.reservation = reservation;
	}

	@Override
	public void onClick(View view)
	{
		// viewType is read at click time, not at construction; a null listener makes the click do
		// nothing.
		if (listener != null) listener.onValues(reservation, holder.viewType);
	}
}
