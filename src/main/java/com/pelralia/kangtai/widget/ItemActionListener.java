package com.pelralia.kangtai.widget;

/**
 * Told by DragSortListView when a dragged row is dropped: itemPosition is the adapter position
 * it was taken from, action the adapter position it was dropped on (the pull header excluded).
 */
public interface ItemActionListener {

	void onItemAction(int itemPosition, int action);
}
