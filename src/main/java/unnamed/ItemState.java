/*
 * Holds a device and integer pair plus expanded and selected flags for one list item.
 */
package unnamed;

import android.support.v4.util.Pair;

public final class ItemState
{
	public Pair<DeviceState, Integer> item;
	public boolean expanded, selected;

	public ItemState(Pair<DeviceState, Integer> item, boolean expanded)
	{
		this.item = item;
		this.expanded = expanded;
		// Every new item starts selected, whatever expanded flag it is given.
		this.selected = true;
	}
}
