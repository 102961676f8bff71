/*
 * Feeds a view pager with two fragments built from the same data: position 0 becomes a map
 * fragment and position 1 a list fragment, each given the activity, places list and distance
 * passed to the constructor. The fields are set once, so every fragment the pager creates is
 * handed the same list object and distance.
 */
package com.calrira.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.calrira.android.core.SmartFragmentStatePagerAdapter;
import com.calrira.android.fragments.PlacesListFragment;
import com.calrira.android.fragments.PlacesMapFragment;
import com.calrira.android.interfaces.IPlacesActivity;
import com.calrira.android.server.models.PlaceLite;

import java.util.ArrayList;

// extend the SmartFragmentStatePagerAdapter and use the SmartFragmentStatePagerAdapter adapter instead of
// the built in android supported FragmentStatePagerAdapter
public class PlacesPagerAdapter extends SmartFragmentStatePagerAdapter {
    private final ArrayList<PlaceLite> places;
    private final float locationDistance;
    /**
     * Shared by all instances and matching the two cases in getItem; any position above 1 would
     * reach the null return.
     */
    private static int pageCount = 2;
    private IPlacesActivity activity;

    public PlacesPagerAdapter(IPlacesActivity activity, FragmentManager fragmentManager, ArrayList<PlaceLite> places, float locationDistance) {
        super(fragmentManager);
        this.activity = activity;
        this.places = places;
        this.locationDistance = locationDistance;
    }

    // page 0 shows the map, page 1 the list
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PlacesMapFragment.newInstance(activity, places, locationDistance);
            case 1:
                return PlacesListFragment.newInstance(activity, places, locationDistance);
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come only from the index, e.g. position 1 gives "Page 1".
        return "Page " + position;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
