/*
 * Serves fragment pages from a caller-owned list, using the list index as the page position and
 * the list size as the page count. Both destroyItem overloads are empty and skip the base
 * behavior, so fragments stay attached after their pages scroll away.
 */
package com.pelralia.kangtai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class PageFragmentAdapter extends FragmentPagerAdapter {
	
	ArrayList fragments;
	
	public PageFragmentAdapter(FragmentManager fm, ArrayList fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment)fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
	
	// Pages are never destroyed.
	@Override
	public void destroyItem(View v, int position, Object obj){}
	

	/**
	 * The ViewGroup overload is emptied as well, so neither version of the callback detaches a
	 * page.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

	}
	
}
