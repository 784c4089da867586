package com.fenletro.cloud.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments, one a page, in the list's order.
 */
public class SimplePagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public SimplePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The caller's list is used as given, and getCount follows its size.
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
