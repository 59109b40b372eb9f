package unnamed;

import android.view.View;

import fr.dralerix.welcomr.holders.ActionViewHolder;

/**
 * Runnable that hides the holder's success animation view with GONE, which also removes it from
 * layout.
 */
final class ViewAnimationHider implements Runnable
{
	private final ActionViewHolder holder;

	ViewAnimationHider(ActionViewHolder holder)
	{
		this.holder = holder;
	}

	@Override
	public void run()
	{
		holder.viewAnimationSuccess.setVisibility(View.GONE);
	}
}
