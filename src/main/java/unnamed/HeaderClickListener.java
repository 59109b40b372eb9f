/*
 * Click listener that hands its stored callback to HeaderViewHolder.invokeBack whenever the view
 * is clicked.
 */
package unnamed;

import android.view.View;

import fr.dralerix.welcomr.holders.HeaderViewHolder;

public final class HeaderClickListener implements View.OnClickListener
{
	private final Callback callback;

	public HeaderClickListener(Callback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onClick(View view)
	{
		HeaderViewHolder.invokeBack(callback);
	}
}
