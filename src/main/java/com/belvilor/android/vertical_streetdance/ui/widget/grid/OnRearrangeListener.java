/*
 * Calls that DraggableGridView makes on its adapter while a drag moves an item and hides its slot.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.grid;

/**
 * Adapter side of DraggableGridView: moves an item while it is dragged and hides the dragged
 * item's slot (-1 shows all).
 */
public interface OnRearrangeListener {
	void reorderItems(int oldIndex, int newIndex);

	void setHideItem(int hidePosition);
}
