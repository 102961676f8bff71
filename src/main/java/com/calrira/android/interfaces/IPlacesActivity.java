package com.calrira.android.interfaces;

import com.google.android.gms.maps.model.LatLng;

/**
 * Requests one page of places around a location within a radius, matching a search query.
 */
public interface IPlacesActivity {

    void getPlaces(LatLng location, int pageNumber, float radius, String searchedQuery);

}
