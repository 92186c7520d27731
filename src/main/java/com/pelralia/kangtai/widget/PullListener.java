package com.pelralia.kangtai.widget;

/**
 * Told by PullableListView when the user releases a pull-to-refresh (onRefresh). onLoadMore is
 * for a pull-up at the end of the list, which no list here offers.
 */
public interface PullListener {

	void onRefresh();

	void onLoadMore();
}
