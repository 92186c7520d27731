package com.pelralia.kangtai.widget;

/**
 * Told by DragSortListView when a dragged row is dropped: fromPosition is the adapter position
 * it was taken from, toPosition the adapter position it was dropped on (the pull header excluded).
 */
public interface ItemActionListener {

	void onItemAction(int fromPosition, int toPosition);
}
