package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GenericViewHolder extends RecyclerView.ViewHolder
{
	/*
	This ViewHolder just extends RecyclerView.ViewHolder without any changes
	 */

	public GenericViewHolder(View itemView)
	{
		// Use for rows that need nothing beyond itemView.
		super(itemView);
	}
}
