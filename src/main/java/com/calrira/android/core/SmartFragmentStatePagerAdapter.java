/*
 * Extends FragmentPagerAdapter to remember which fragment sits at each position, so callers can
 * reach a live page through getRegisteredFragment.
 */
package com.calrira.android.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public abstract class SmartFragmentStatePagerAdapter extends FragmentPagerAdapter {

	private SparseArray<Fragment> fragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Records whatever super returns, which may be a fragment the FragmentManager already
		// held.
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before super runs, so getRegisteredFragment returns null for pages no longer
        // instantiated.
        fragments.remove(position);
        super.destroyItem(container, position, object);
	}

    public Fragment getRegisteredFragment(int position) {
        return fragments.get(position);
    }
}
