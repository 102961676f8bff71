/*
 * Shows the places in a RecyclerView through PlacesListAdapter and passes taps and paging back to
 * the host. The host pushes data in through updateData or redraw; the adapter's pagination
 * callback becomes a getPlaces request on IPlacesActivity for the last searched location, and a
 * tapped row opens its place through PlacesActivity.openPlace. The places list and
 * diffFromLocation are saved with the state and put back into the adapter when the view is
 * recreated.
 */
package com.calrira.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrira.android.R;
import com.calrira.android.activities.PlacesActivity;
import com.calrira.android.adapters.PlacesListAdapter;
import com.calrira.android.core.SavedData;
import com.calrira.android.interfaces.IPlacesActivity;
import com.calrira.android.server.models.PlaceLite;

import java.util.ArrayList;

public class PlacesListFragment extends CalriraFragment implements PlacesListAdapter.PlacesListInterface {

    private PlacesListAdapter placesAdapter;
    private RecyclerView recyclerView;
    private TextView noVenuesView;
    /**
     * The list last handed in; saved with the state and restored in onViewCreated.
     */
    private ArrayList<PlaceLite> places;

    // Used to find the visible position when scrolling to an item in the list
    private LinearLayoutManager layoutManager;
    private IPlacesActivity placesActivity;
    /**
     * Handed to the adapter on each update and saved with the state.
     */
    private float diffFromLocation = 0;

    /**
     * The values go into fields, not arguments, so they last only for this instance; onCreate and
     * onSaveInstanceState cover recreation.
     */
    public static PlacesListFragment newInstance(IPlacesActivity placesActivity, ArrayList<PlaceLite> places, float diffFromLocation) {
        PlacesListFragment fragment = new PlacesListFragment();
        fragment.placesActivity = placesActivity;
        fragment.places = places;
        fragment.diffFromLocation = diffFromLocation;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated from saved state without newInstance, the fragment pages through its host, the
        // places screen.
        if (placesActivity == null) {
            placesActivity = (IPlacesActivity) getActivity();
        }

        // The adapter gets the saved user's unused reservation, or null when no user is saved;
        // redraw and restore refresh it later.
        placesAdapter = new PlacesListAdapter(getContext(), Glide.with(this), SavedData.getUser() != null ? SavedData.getUser().getUnusedReservation() : null, getResources());
        placesAdapter.setPlacesListInterface(this);

        // Kept as a field so goToItemInList can ask for the first fully visible position.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same keys are read back in onViewCreated.
        outState.putParcelableArrayList("PLACES", places);
        outState.putFloat("DIFF_FROM_LOCATION", diffFromLocation);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_places_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(placesAdapter);
        recyclerView.setLayoutManager(layoutManager);
        noVenuesView = (TextView) view.findViewById(R.id.placesList_noVenuesFound);

        // On restore, the saved offset is passed with isFullList false. An empty saved
        // list skips updateData, leaving noVenuesView as the layout sets it.
        if (savedInstanceState != null) {
            places = savedInstanceState.getParcelableArrayList("PLACES");
            diffFromLocation = savedInstanceState.getFloat("DIFF_FROM_LOCATION");

            placesAdapter.setUnusedReservation(SavedData.getUser() != null ? SavedData.getUser().getUnusedReservation() : null);

            if (places != null && places.size() > 0) {
                updateData(places, diffFromLocation, false);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    public void goToItemInList(int position) {
        // -1 and positions past the adapter's last row do nothing.
        if (position == -1 || placesAdapter.getItemCount() <= position) {
            return;
        }

        // Example: first fully visible row 5 and target 40 gives 35, so the list jumps; target 15
        // gives 10, so it scrolls smoothly. With no row fully visible the layout manager returns
        // RecyclerView.NO_POSITION (-1), which enters the distance as is.
        if (Math.abs(position - layoutManager.findFirstCompletelyVisibleItemPosition()) > 20) {
            // Jump instead of smooth scrolling when the target is far away
            recyclerView.scrollToPosition(position);
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void onListItemClickListener(View v, int position, boolean isUpgrade) {
        // The row tapped is the adapter's, whose data redraw leaves as it was.
        if (position < 0 || placesAdapter.getItemCount() <= position) {
            return;
        }

        // A null place or view is ignored; otherwise the host, cast to PlacesActivity, opens the
        // place with source "list".
        PlaceLite place = placesAdapter.getItem(position);
        if (place == null || v == null) {
            return;
        }

        ((PlacesActivity)getActivity()).openPlace(place, "list");
    }


    @Override
    public void onPaginationNext(int page, float distance, String lastPlaceId) {
        // Set by newInstance, or in onCreate after recreation.
        if (placesActivity != null) {
            // Asks the host for the next page around the last searched location.
            placesActivity.getPlaces(SavedData.getLastSearchedLocation(), page, distance, lastPlaceId);
        }
    }

    /**
     * Leaves the adapter's rows as they are; only this fragment's list and the unused reservation
     * change before the redraw. Does nothing before onCreate has made the adapter.
     */
    public void redraw(ArrayList<PlaceLite> places) {
        if (placesAdapter != null) {
            this.places = places;

            placesAdapter.setUnusedReservation(SavedData.getUser() != null ? SavedData.getUser().getUnusedReservation() : null);

            placesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The list and diffFromLocation are kept even without an adapter, but noVenuesView must
     * already be bound, so the view must exist.
     */
    public void updateData(ArrayList<PlaceLite> places, float diffFromLocation, boolean isFullList) {
        this.diffFromLocation = diffFromLocation;

        if (placesAdapter != null) {
            placesAdapter.refreshData(places, diffFromLocation, isFullList);
            placesAdapter.notifyDataSetChanged();
        }
        this.places = places;
        // A null or empty list shows the no-venues message.
        if (this.places == null || this.places.size() == 0) {
            noVenuesView.setVisibility(View.VISIBLE);

        } else {
            noVenuesView.setVisibility(View.GONE);
        }
    }

}
