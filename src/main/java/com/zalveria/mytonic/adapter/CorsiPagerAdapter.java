/*
 * Pages through a fixed list of fragments that the caller supplies, and holds back the pager's
 * choice of primary item until the chosen fragment is attached. When setPrimaryItem gets a
 * fragment that is not yet added, it stores the fragment and its position. finishUpdate then
 * forwards that choice once the transaction has added the fragment.
 */
package com.zalveria.mytonic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class CorsiPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	/**
	 * The fragment waiting to become primary, or null when nothing is pending; it is paired with
	 * pendingPosition.
	 */
	private Object pendingPrimary;
	private int pendingPosition;

	public CorsiPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		if (((Fragment) object).isAdded()) {
			pendingPrimary = null;
			super.setPrimaryItem(container, position, object);
		} else {
			pendingPrimary = object;
			pendingPosition = position;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
		// The pending entry is cleared before it is forwarded, so each deferred selection reaches
		// the superclass at most once.
		if (pendingPrimary != null && ((Fragment) pendingPrimary).isAdded()) {
			Object primary = pendingPrimary;
			pendingPrimary = null;
			super.setPrimaryItem(container, pendingPosition, primary);
		}
	}
}
