package unnamed;

import android.support.v4.util.Pair;

public final class ItemState
{
	public Pair<DeviceState, Integer> items;
	public boolean expanded, selected;

	public ItemState(Pair<DeviceState, Integer> items, boolean expanded)
	{
		this.items = items;
		this.expanded = expanded;
		// New items always start selected; only expansion is set by the caller.
		this.selected = true;
	}
}
